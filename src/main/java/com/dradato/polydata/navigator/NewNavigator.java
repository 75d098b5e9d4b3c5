package com.dradato.polydata.navigator;

import com.dradato.polydata.PolyDataClient;
import com.dradato.polydata.data.Document;
import com.dradato.polydata.data.DocumentList;

import java.util.Stack;

/**
 * Navigator which allow to iterate over multiple pages
 */
public class NewNavigator implements NavigatorWithBackend {

    /**
     * Every document loaded since the start or the last step back, in load order. Positions from
     * getPosition and setPosition index into this list, not into the current page.
     */
    protected DocumentList allDocs = new DocumentList();
    protected DocumentList currentPageDocs = new DocumentList();

    /**
     * Index into allDocs. -1 means nothing is shown yet, so the next call to next() loads a page
     * first.
     */
    protected int currentDoc = -1;

    protected String currentKey = null;
    protected String nextKey = null;

    /**
     * Keys of earlier pages, pushed by next() and popped by downloadPreviousPage. A null key is
     * never pushed.
     */
    protected Stack<String> keyHistory = new Stack<>();

    protected String category = null;
    protected String tag = null;

    protected int itemPerPage = 10;

    protected PolyDataClient polyDataClient;

    public NewNavigator(PolyDataClient polyDataClient) {
        this.polyDataClient = polyDataClient;
    }


    @Override
    public Document back() {
        // Stepping back from 0 resets the position to 0 and returns null, so the position never
        // goes below 0.
        currentDoc--;
        Document doc = null;
        if(currentDoc < 0) {
            currentDoc = 0;
        } else {
            doc = allDocs.get(currentDoc);
        }
        return doc;
    }


    @Override
    public void clearCachedDocs() {
        currentPageDocs.getList().clear();
        allDocs.getList().clear();
    }

    @Override
    public Document current() {
        // With nothing cached, asking for the current document loads the first page and moves to
        // its first document.
        if(allDocs.size() == 0)
            return next();
        return allDocs.get(getPosition());
    }

    @Override
    public void downloadNextPage() {
        if(currentPageDocs.size() == 0) {
            next();
        } else {
            // Jumps to the end of the current page, the last one loaded, so that next() crosses
            // into the following page wherever the position was inside it.
            currentDoc = allDocs.size() - 1; // move current doc to last element
            next();
        }
    }


    protected void downloadPage() {
        System.out.println("downloadPage : " + currentKey);
        DocumentList newDocs = polyDataClient.getNewDocs(currentKey, category, tag, itemPerPage);
        // With an empty or null result, allDocs, nextKey and currentPageDocs keep their old
        // values.
        if(newDocs == null || newDocs.size() == 0) {
            return;
        }
        // last document key for next page
        Document lastDoc = newDocs.get(newDocs.size() - 1);
        // The key is inclusive: after the first page the fetched page starts with the document
        // that the page before ended with, so that one is dropped. With 10 items per page, later
        // pages keep 9 documents.
        if(currentKey != null) {
            // not first page
            newDocs.getList().remove(0);
        }
        nextKey = lastDoc.getDate();
        allDocs.add(newDocs);
        currentPageDocs = newDocs;
    }


    @Override
    public void downloadPreviousPage() {
        if(!keyHistory.isEmpty()) { // have previous key
             // With no history left, a null key asks for the first page.
             currentKey = keyHistory.pop();
        } else {
            currentKey = null; // first page
        }
        if(currentPageDocs.size() == 0) {
            downloadPage();
        } else {
            clearCachedDocs();
            downloadPage(); // set current page docs
        }
        // allDocs now holds only the fetched page: move to the first of its documents, so that
        // downloadNextPage fetches the page that follows the one shown.
        currentDoc = allDocs.size() - currentPageDocs.size();
    }


    public String getCategory() {
        return category;
    }


    @Override
    public PolyDataClient getClient() {
        return polyDataClient;
    }

    @Override
    public String getCurrentKey() {
        return currentKey;
    }

    @Override
    public DocumentList getCurrentPageDocs() {
        return currentPageDocs;
    }

    @Override
    public int getDocumentIndex(String docId) {
        int docIndex = -1;
        for(int i = 0; i< allDocs.size(); i++) {
            Document doc = allDocs.get(i);
            // Linear scan that returns the first match, or -1. A null docId throws
            // NullPointerException.
            if(docId.equals(doc.getId())) {
                docIndex = i;
                break;
            }
        }
        return docIndex;

    }


    @Override
    public DocumentList getIndex() {
        return allDocs;
    }

    @Override
    public int getItemPerPage() {
        return itemPerPage;
    }

    @Override
    public int getPosition() {
        return currentDoc;
    }

    public String getTag() {
        return tag;
    }

    @Override
    public Document next() {
        Document result = null;
        try {

            // next page required
            if(currentDoc >= allDocs.size() - 1 || currentDoc == -1) {
                if (currentKey != null) {
                    keyHistory.push(currentKey);
                }
                currentKey = nextKey; // next page

                downloadPage();
            }
            // If the fetch added nothing, the position stays where it is and null is returned.
            if(currentDoc + 1 < allDocs.size()) {
                currentDoc++;
                result = allDocs.get(currentDoc);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Set posts category
     */
    public void setCategory(String category) {
        this.category = category;
    }


    @Override
    public void setCurrentKey(String currentKey) {
        this.currentKey = currentKey;
    }

    @Override
    public void setItemPerPage(int itemPerPage) {
        this.itemPerPage = itemPerPage;
    }

    @Override
    public void setPosition(int position) {
        this.currentDoc = position;
    }

    /**
     * Set posts tag
     */
    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public void startOver() {
        // Puts the navigator back in its initial state, so the next next() fetches with a null
        // key.
        currentDoc = -1;
        currentKey = null;
        nextKey = null;
        keyHistory.clear();
        clearCachedDocs();
    }

    @Override
    public Document vote(String documentId, int voteValue, String deviceId) {
        return polyDataClient.vote(documentId, voteValue, deviceId);
    }

}
