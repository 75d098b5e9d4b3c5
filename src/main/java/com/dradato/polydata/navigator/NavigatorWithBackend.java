package com.dradato.polydata.navigator;

import com.dradato.polydata.PolyDataClient;
import com.dradato.polydata.data.Document;
import com.dradato.polydata.data.DocumentList;

/**
 * Navigation over documents loaded through a PolyDataClient
 */
public interface NavigatorWithBackend {

    Document back();

    void clearCachedDocs();

    Document current();

    void downloadNextPage();

    void downloadPreviousPage();

    PolyDataClient getClient();

    String getCurrentKey();

    DocumentList getCurrentPageDocs();

    int getDocumentIndex(String docId);

    DocumentList getIndex();

    int getItemPerPage();

    int getPosition();

    Document next();

    void setCurrentKey(String currentKey);

    void setItemPerPage(int itemPerPage);

    void setPosition(int position);

    void startOver();

    /**
     * Post vote on document, returns the updated document or null on failure
     */
    Document vote(String documentId, int vote, String deviceId);
}
