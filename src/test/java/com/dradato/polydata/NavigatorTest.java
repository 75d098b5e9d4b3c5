/*
 * Runs two navigators over the app's test documents, which, as the assertions show, come in id
 * order 34 down to 1. NewNavigator loads pages keyed by the date of the previous page's last
 * document and keeps a running index of the loaded documents. StaticListNavigator wraps a fixed
 * list and gives the same answers whatever is called.
 */
package com.dradato.polydata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.braverex.shmgall2.AppTestBase;
import com.dradato.polydata.data.DocumentList;
import com.dradato.polydata.navigator.NewNavigator;
import com.dradato.polydata.navigator.StaticListNavigator;

import org.junit.Test;

import java.util.Arrays;

public class NavigatorTest extends AppTestBase {

    /**
     * Page keys are dates of fixture documents, so expected keys are read from the fixture rather
     * than written out.
     */
    private String date(String id) {
        return doc(id).getDate();
    }

    @Test
    public void newNavigatorPagesThroughTheNewestDocs() {
        NewNavigator navigator = app.getNewNavigator();
        assertEquals("34", navigator.current().getId());
        assertEquals(0, navigator.getPosition());
        // The first page holds ten documents, 34 through 25, loaded with no key.
        assertEquals(10, navigator.getCurrentPageDocs().size());
        assertEquals("33", navigator.next().getId());
        assertEquals("34", navigator.back().getId());
        assertNull(navigator.back());
        assertEquals(0, navigator.getPosition());

        navigator.next();
        navigator.downloadNextPage();
        // Document 25 ended the first page, so its date becomes the key and the next page starts
        // at 24. The index grows to 10 + 9 = 19, which puts 24 at position 10.
        assertEquals(9, navigator.getCurrentPageDocs().size());
        assertEquals(date("25"), navigator.getCurrentKey());
        assertEquals("24", navigator.current().getId());
        assertEquals(19, navigator.getIndex().size());
        assertEquals(9, navigator.getDocumentIndex("25"));
        assertEquals(10, navigator.getDocumentIndex("24"));
        assertEquals(-1, navigator.getDocumentIndex("999"));

        navigator.downloadNextPage();
        assertEquals(date("16"), navigator.getCurrentKey());
        assertEquals("15", navigator.current().getId());
        assertEquals(9, navigator.getCurrentPageDocs().size());

        // The last page holds only the six documents left, 6 through 1.
        navigator.downloadNextPage();
        assertEquals(6, navigator.getCurrentPageDocs().size());
        assertEquals("6", navigator.current().getId());
        assertEquals("1", navigator.getCurrentPageDocs().get(5).getId());

        // startOver empties the index, so the first next() reloads the first page and returns its
        // head, 34, instead of advancing.
        navigator.startOver();
        assertEquals(0, navigator.getIndex().size());
        assertEquals("34", navigator.next().getId());
        assertNull(navigator.getCurrentKey());
        assertEquals(10, navigator.getIndex().size());
    }

    @Test
    public void previousPageTakesTheLastKeyOrTheFirstPageAndNextGoesOnFromIt() {
        NewNavigator navigator = app.getNewNavigator();
        navigator.next();
        // On the first page there is no earlier key, so going back reloads that page with a null
        // key.
        navigator.downloadPreviousPage();
        assertNull(navigator.getCurrentKey());
        assertEquals(10, navigator.getIndex().size());
        assertEquals(0, navigator.getDocumentIndex("34"));
        assertEquals("34", navigator.getCurrentPageDocs().get(0).getId());
        navigator.downloadNextPage();
        assertEquals("24", navigator.getCurrentPageDocs().get(0).getId());

        navigator.startOver();
        navigator.next();
        navigator.downloadNextPage();
        navigator.downloadNextPage();
        // Going back from the third page (key is the date of 16) returns to the key dated at 25.
        // The index is replaced by that page's nine documents alone, so 24 sits at 0.
        navigator.downloadPreviousPage();
        assertEquals(date("25"), navigator.getCurrentKey());
        assertEquals(9, navigator.getCurrentPageDocs().size());
        assertEquals("24", navigator.getCurrentPageDocs().get(0).getId());
        assertEquals(9, navigator.getIndex().size());
        assertEquals(0, navigator.getDocumentIndex("24"));
        // Paging forward then resumes from the reloaded page.
        navigator.downloadNextPage();
        assertEquals(date("16"), navigator.getCurrentKey());
        assertEquals("15", navigator.getCurrentPageDocs().get(0).getId());
    }

    @Test
    public void staticListNavigatorGivesFixedAnswers() {
        DocumentList list = new DocumentList(Arrays.asList(doc("3"), doc("7")));
        StaticListNavigator navigator = new StaticListNavigator(list, app.getPolyDataClient());
        // Neither call changes the static navigator. Every lookup gives null or 0, and the page is
        // the list passed in.
        navigator.downloadNextPage();
        navigator.startOver();
        assertNull(navigator.next());
        assertNull(navigator.back());
        assertNull(navigator.current());
        assertNull(navigator.getIndex());
        assertNull(navigator.getCurrentKey());
        assertEquals(0, navigator.getDocumentIndex("7"));
        assertEquals(0, navigator.getDocumentIndex("999"));
        assertEquals(0, navigator.getPosition());
        assertSame(list, navigator.getCurrentPageDocs());
        assertEquals(2, list.size());
    }
}
