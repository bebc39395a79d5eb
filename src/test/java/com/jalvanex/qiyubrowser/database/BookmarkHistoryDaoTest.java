/*
 * Robolectric tests for BookmarkHistoryDao, built on the test application's context. They check
 * how page history and search history merge repeated entries, order their rows by the given time,
 * and empty on clear.
 */
package com.jalvanex.qiyubrowser.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalvanex.qiyubrowser.entity.HistoryBean;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BookmarkHistoryDaoTest {

    @Test
    public void historyKeepsOneRowPerUrlNewestFirstAndIgnoresNullUrl() {
        BookmarkHistoryDao dao = new BookmarkHistoryDao(RuntimeEnvironment.getApplication());
        dao.addHistory("http://a.example/", "A", 100);
        dao.addHistory("http://b.example/", "B", 200);
        // Repeating a URL replaces its row: the title becomes A2, and time 300 moves it to the
        // front.
        dao.addHistory("http://a.example/", "A2", 300);
        // A null URL is not stored, so two rows remain.
        dao.addHistory(null, "none", 400);

        List<HistoryBean> history = dao.getHistory();
        assertEquals(2, history.size());
        // Rows come newest first by the third argument, so A2 (300) comes before B (200).
        assertEquals("A2", history.get(0).getTitle());
        assertEquals("http://a.example/", history.get(0).getUrl());
        assertEquals("B", history.get(1).getTitle());

        dao.clearHistory();
        assertTrue(dao.getHistory().isEmpty());
    }

    @Test
    public void searchHistoryIsKeyedByTextAndOnlyItsDateMoves() {
        BookmarkHistoryDao dao = new BookmarkHistoryDao(RuntimeEnvironment.getApplication());
        dao.addSearchHistory("news", "http://s.example/?q=news", 100);
        dao.addSearchHistory("weather", "http://s.example/?q=weather", 200);
        dao.addSearchHistory("news", "http://other.example/", 300);

        List<HistoryBean> searches = dao.getSearchHistory();
        assertEquals(2, searches.size());
        assertEquals("news", searches.get(0).getTitle());
        assertEquals("http://s.example/?q=news", searches.get(0).getUrl());

        dao.clearSearchHistory();
        assertTrue(dao.getSearchHistory().isEmpty());
    }
}
