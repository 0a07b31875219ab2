/*
 * Robolectric tests of CategoryActivity's grid: how a genre, a topic event and Home's "More" fill
 * it, how the next page loads at the bottom and is fetched again after a failure, and the offline
 * panel. Screens open through ListScreens or from a launched Home. The main looper is idled after
 * each scroll so the page request and its callbacks finish before the counts are read.
 */
package com.elvanex.movie;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elvanex.movie.View.Activity.CategoryActivity;
import com.elvanex.movie.View.Activity.DetailNewsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric runs the activities on the JVM, and the test drives the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest {

    /** As GenresActivity opens a genre. */
    @Test
    public void showsTheGenresFilmsAndOpensOne() {
        // The extras are given as key and value pairs; the TV test passes true in place of false
        // and expects the TV menu.
        CategoryActivity category = ListScreens.open(CategoryActivity.class, false,
                "keyword", "drama", "title", "Drama", "type", "category", "index", "9");
        RecyclerView grid = (RecyclerView) category.findViewById(R.id.gridview_movie);
        // The drama genre returns five films, and position 1 is "Northbound".
        assertEquals(5, grid.getAdapter().getItemCount());
        assertEquals("Northbound", ListScreens.title(grid, 1, R.id.tv_title_item3));

        // Clicking a tile starts the detail screen with the film's alias and title, the extras
        // DetailNewsActivity reads.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = shadowOf(category).getNextStartedActivity();
        assertEquals(DetailNewsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("northbound", intent.getStringExtra("alias"));
        assertEquals("Northbound", intent.getStringExtra("title"));
    }

    /** Home's "More" opens the whole list: 24 a page, the next page at the grid's bottom. */
    @Test
    public void loadsTheNextPageAtTheBottom() {
        Activity home = StartApp.launch();
        home.findViewById(R.id.btnPopularMore).performClick();
        // Starts CategoryActivity with the exact intent Home produced, so Home's extras are tested
        // as well.
        CategoryActivity category = ListScreens.start(CategoryActivity.class, shadowOf(home).getNextStartedActivity());
        RecyclerView grid = (RecyclerView) category.findViewById(R.id.gridview_movie);
        assertEquals(24, grid.getAdapter().getItemCount());

        // Scrolling to row 23, the last of positions 0 to 23, and then past it loads the next
        // page: 24 plus 2 gives 26, and the new last row is at 25.
        grid.scrollToPosition(23);
        ShadowLooper.idleMainLooper();
        grid.smoothScrollBy(0, 100);
        ShadowLooper.idleMainLooper();
        assertEquals(26, grid.getAdapter().getItemCount());
        assertEquals("Moss Hill Mystery", ListScreens.title(grid, 25, R.id.tv_title_item3));
    }

    /** A next page that fails says so; the next scroll fetches that page again. */
    @Test
    public void retriesAPageThatFailed() {
        CategoryActivity category = ListScreens.open(CategoryActivity.class, false,
                "keyword", "popular", "title", "Popular", "index", "0");
        RecyclerView grid = (RecyclerView) category.findViewById(R.id.gridview_movie);
        // With the backend down, the page request fails: the count stays 24, the refresh spinner
        // is off and a toast appears.
        StandIns.stopBackend();
        grid.scrollToPosition(23);
        ShadowLooper.idleMainLooper();
        grid.smoothScrollBy(0, 100);
        ShadowLooper.idleMainLooper();
        assertEquals(24, grid.getAdapter().getItemCount());
        assertFalse(((SwipeRefreshLayout) category.findViewById(R.id.refreshmain)).isRefreshing());
        assertNotNull(ShadowToast.getLatestToast());

        // Once the backend runs again, one more scroll requests the same page and reaches the same
        // 26 as a first success.
        StandIns.start();
        grid.smoothScrollBy(0, 100);
        ShadowLooper.idleMainLooper();
        assertEquals(26, grid.getAdapter().getItemCount());
        assertEquals("Moss Hill Mystery", ListScreens.title(grid, 25, R.id.tv_title_item3));
    }

    /** As HomeActivity opens a topic event, on TV. */
    @Test
    public void showsATopicEventsFilmsOnTv() {
        CategoryActivity category = ListScreens.open(CategoryActivity.class, true,
                "keyword", "genre=animation", "title", "Animated Worlds", "index", "0");
        RecyclerView grid = (RecyclerView) category.findViewById(R.id.gridview_movie);
        // Two films match the "genre=animation" keyword, and the TV layout shows its menu row.
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals("Small Giants", ListScreens.title(grid, 1, R.id.tv_title_item3));
        assertEquals(View.VISIBLE, category.findViewById(R.id.lnr_menu_tv).getVisibility());
    }

    @Test
    public void showsTheNoConnectionPanelOffline() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection, so the screen shows the no-connection panel
        // and never sets the grid's adapter.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        CategoryActivity category = ListScreens.open(CategoryActivity.class, false,
                "keyword", "popular", "title", "Popular", "index", "0");
        assertEquals(View.VISIBLE, category.findViewById(R.id.rltNoConnect).getVisibility());
        assertNull(((RecyclerView) category.findViewById(R.id.gridview_movie)).getAdapter());
    }
}
