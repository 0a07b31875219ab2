/*
 * Launches the app through StartApp and drives its navigation two ways: the phone drawer's menu
 * items by position and, with the TV layout set before launch, the side menu's RecyclerView rows
 * by adapter position. After each tap, assertOpened reads the next started intent from home's
 * shadow and compares it with the two parallel arrays at the same index. Home sits at index 0, so
 * both loops start at 1.
 */
package com.elvanex.movie;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;

import com.elvanex.movie.Utils.Utils;
import com.elvanex.movie.View.Activity.DownloadActivity;
import com.elvanex.movie.View.Activity.GenresActivity;
import com.elvanex.movie.View.Activity.HistoryActivity;
import com.elvanex.movie.View.Activity.SearchActivity;
import com.elvanex.movie.View.Activity.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The phone drawer and the TV side menu open every screen, with the extras the screens read. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    /**
     * The index matches both the drawer's item order and the side menu's row position; indexes 4
     * and 5 both open HistoryActivity and differ only in their title extra.
     */
    private static final Class<?>[] SCREENS = {null, SearchActivity.class, GenresActivity.class,
            DownloadActivity.class, HistoryActivity.class, HistoryActivity.class, SettingActivity.class};
    /**
     * getStringExtra returns null for a missing key, so null here means the intent carries no
     * title at all.
     */
    private static final String[] HISTORY_TITLES = {null, null, null, null, "Bookmarks", "History", null};

    @Test
    public void drawerOpensEachScreen() {
        Activity home = StartApp.launch();
        NavigationView navigationView = (NavigationView) home.findViewById(R.id.nav_view);
        // Tapping home first lets the assertNull check that choosing the current screen starts
        // nothing.
        navigationView.getMenu().performIdentifierAction(R.id.nav_home, 0);
        assertNull("the current screen is not opened again", shadowOf(home).getNextStartedActivity());
        for (int i = 1; i < SCREENS.length; i++) {
            // getItem(i) assumes the drawer items come in the same order as SCREENS.
            navigationView.getMenu().performIdentifierAction(navigationView.getMenu().getItem(i).getItemId(), 0);
            assertOpened(home, i);
        }
    }

    @Test
    public void sideMenuOpensEachScreenOnTv() {
        // Set before launch, so home inflates the TV layout that holds recycleMenuProl.
        Utils.setLayoutTV(RuntimeEnvironment.getApplication(), 2);
        Activity home = StartApp.launch();
        RecyclerView menu = (RecyclerView) home.findViewById(R.id.recycleMenuProl);
        for (int i = 1; i < SCREENS.length; i++) {
            menu.findViewHolderForAdapterPosition(i).itemView.performClick();
            // The looper is idled so that work posted by the click runs before the started intent
            // is read.
            ShadowLooper.idleMainLooper();
            assertOpened(home, i);
        }
    }

    private static void assertOpened(Activity home, int index) {
        // Each call takes the oldest unread started intent, so every tap is checked against only
        // its own intent.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(SCREENS[index].getName(), intent.getComponent().getClassName());
        assertEquals(HISTORY_TITLES[index], intent.getStringExtra("title"));
    }
}
