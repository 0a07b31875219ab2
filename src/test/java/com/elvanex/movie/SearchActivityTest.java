/*
 * Opens SearchActivity through ListScreens with the extra index "1", the way the menu opens it,
 * and checks the grid across queries, paging, empty results, a failed page and TV focus. A query
 * goes through submit, which sets the toolbar SearchView's query with submit set to true and then
 * idles the main looper, so the results are in place before the asserts run. Paging is triggered
 * by scrolling to the last loaded position and then scrolling past it. The counts 24 and 26 are
 * page 1 alone and pages 1 and 2 together, as the backend serves them.
 */
package com.elvanex.movie;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.elvanex.movie.View.Activity.DetailNewsActivity;
import com.elvanex.movie.View.Activity.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /** As the menu opens Search (index 1): a query shows its matches from page 1. */
    @Test
    public void showsAQuerysMatchesAndOpensOne() {
        SearchActivity search = ListScreens.open(SearchActivity.class, false, "index", "1");
        RecyclerView grid = (RecyclerView) search.findViewById(R.id.gridview_movie);
        // Page 1 holds 24 items, so position 23 is its last item in the paging tests.
        assertEquals(24, grid.getAdapter().getItemCount());

        submit(search, "signal");
        grid = (RecyclerView) search.findViewById(R.id.gridview_movie);
        assertEquals(1, grid.getAdapter().getItemCount());
        // The toolbar title is prefixed with "Search: " once a query is submitted.
        assertEquals("Search: signal", ((TextView) search.findViewById(R.id.toolbar_title)).getText().toString());

        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals(DetailNewsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("last-signal", intent.getStringExtra("alias"));
        assertEquals("Last Signal", intent.getStringExtra("title"));
    }

    @Test
    public void loadsTheNextPageAtTheBottom() {
        SearchActivity search = ListScreens.open(SearchActivity.class, false, "index", "1");
        RecyclerView grid = (RecyclerView) search.findViewById(R.id.gridview_movie);
        // 23 is the last index of page 1's 24 items. The smoothScrollBy that follows reaches the
        // bottom, and page 2 loads: 24 + 2 = 26.
        grid.scrollToPosition(23);
        ShadowLooper.idleMainLooper();
        grid.smoothScrollBy(0, 100);
        ShadowLooper.idleMainLooper();
        assertEquals(26, grid.getAdapter().getItemCount());
    }

    @Test
    public void saysNoDataForAQueryWithoutMatches() {
        SearchActivity search = ListScreens.open(SearchActivity.class, false, "index", "1");
        // "zzzz" matches nothing, so the grid is empty and the empty-view text shows instead.
        submit(search, "zzzz");
        TextView empty = (TextView) search.findViewById(R.id.emptyy);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(search.getString(R.string.no_data), empty.getText().toString());
    }

    /** A query without matches, then a scroll: its next page is empty too, and the spinner stops. */
    @Test
    public void stopsTheSpinnerWhenTheNextPageIsEmpty() {
        SearchActivity search = ListScreens.open(SearchActivity.class, false, "index", "1");
        submit(search, "zzzz");
        RecyclerView grid = (RecyclerView) search.findViewById(R.id.gridview_movie);
        // Scrolling the empty grid still fetches the next page, and the assert checks that
        // refreshing ends even though that page is empty too.
        grid.smoothScrollBy(0, 100);
        ShadowLooper.idleMainLooper();
        assertFalse(((SwipeRefreshLayout) search.findViewById(R.id.refreshmain)).isRefreshing());
    }

    /** A next page that fails says so and stops the spinner; the next scroll fetches that page again. */
    @Test
    public void retriesAPageThatFailed() {
        SearchActivity search = ListScreens.open(SearchActivity.class, false, "index", "1");
        RecyclerView grid = (RecyclerView) search.findViewById(R.id.gridview_movie);
        // The backend is stopped only after page 1 has loaded, so only the page 2 request fails.
        StandIns.stopBackend();
        grid.scrollToPosition(23);
        ShadowLooper.idleMainLooper();
        grid.smoothScrollBy(0, 100);
        ShadowLooper.idleMainLooper();
        // Still 24: the failed page adds nothing and is not counted as loaded.
        assertEquals(24, grid.getAdapter().getItemCount());
        assertFalse(((SwipeRefreshLayout) search.findViewById(R.id.refreshmain)).isRefreshing());
        assertNotNull(ShadowToast.getLatestToast());

        // start creates a new backend because the stopped one is no longer alive. One more scroll
        // then fetches page 2 again, and the count goes from 24 to 26.
        StandIns.start();
        grid.smoothScrollBy(0, 100);
        ShadowLooper.idleMainLooper();
        assertEquals(26, grid.getAdapter().getItemCount());
    }

    /** On TV, Up leads from the first row to the search action; a tile reused further down keeps Up in the grid. */
    @Test
    public void upLeavesTheGridOnlyFromTheFirstRowOnTv() {
        SearchActivity search = ListScreens.open(SearchActivity.class, true, "index", "1");
        RecyclerView grid = (RecyclerView) search.findViewById(R.id.gridview_movie);
        // Position 1 lies in the first row, so its next-Up target is the toolbar's search action.
        RecyclerView.ViewHolder tile = grid.findViewHolderForAdapterPosition(1);
        tile.itemView.requestFocus();
        assertEquals(R.id.action_search, tile.itemView.getNextFocusUpId());

        // Focus moves away first, so the next requestFocus on tile is a real change of focus after
        // the rebind.
        grid.findViewHolderForAdapterPosition(0).itemView.requestFocus();
        // Binding the same holder to position 11 imitates a tile recycled further down. Its Up
        // target must then point back into the grid.
        grid.getAdapter().bindViewHolder(tile, 11);
        tile.itemView.requestFocus();
        assertNotEquals(R.id.action_search, tile.itemView.getNextFocusUpId());
    }

    private static void submit(SearchActivity search, String query) {
        Toolbar toolbar = (Toolbar) search.findViewById(R.id.toolbar);
        SearchView searchView = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // The second argument true submits the query, as pressing search would.
        searchView.setQuery(query, true);
        ShadowLooper.idleMainLooper();
    }
}
