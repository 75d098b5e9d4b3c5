/*
 * Wraps one fixed DocumentList, given at construction, as a navigator with a single page that
 * never changes. Its paging, position and key methods ignore their arguments and do nothing, or
 * return null or zero. Only getCurrentPageDocs exposes the list, and only vote reaches the client.
 */
package com.dradato.polydata.navigator;

import com.dradato.polydata.PolyDataClient;
import com.dradato.polydata.data.Document;
import com.dradato.polydata.data.DocumentList;

/**
 * Navigator which have only single page
 */
public class StaticListNavigator implements NavigatorWithBackend {

    protected PolyDataClient polyDataClient;

    /**
     * The only document data held; it is returned as is by getCurrentPageDocs.
     */
    protected DocumentList documentList;

    public StaticListNavigator(DocumentList documentList, PolyDataClient polyDataClient) {
        this.polyDataClient = polyDataClient;
        this.documentList = documentList;
    }

    @Override
    public Document back() {
        return null;
    }


    @Override
    public void clearCachedDocs() {
        // do nothing
    }

    @Override
    public Document current() {
        return null;
    }

    @Override
    public void downloadNextPage() {
        // do nothing
    }

    @Override
    public void downloadPreviousPage() {
        // do nothing
    }

    @Override
    public PolyDataClient getClient() {
        return polyDataClient;
    }

    @Override
    public String getCurrentKey() {
        return null;
    }

    @Override
    public DocumentList getCurrentPageDocs() {
        return documentList;
    }

    @Override
    public int getDocumentIndex(String docId) {
        // Returns 0 for any id, including one that is not in the list.
        return 0;
    }

    @Override
    public DocumentList getIndex() {
        // Returns null, not documentList, so callers that read the index get no documents from
        // this navigator.
        return null;
    }

    @Override
    public int getItemPerPage() {
        return 0;
    }

    @Override
    public int getPosition() {
        return 0;
    }


    @Override
    public Document next() {
        // do nothing
        return null;
    }

    @Override
    public void setCurrentKey(String currentKey) {
        // do nothing
    }

    @Override
    public void setItemPerPage(int itemPerPage) {

    }

    @Override
    public void setPosition(int position) {
        // do nothing
    }

    @Override
    public void startOver() {
        // do nothing
    }

    @Override
    public Document vote(String documentId, int vote, String deviceId) {
        // Passes straight to the client and returns the client's Document unchanged.
        return polyDataClient.vote(documentId, vote, deviceId);
    }
}
