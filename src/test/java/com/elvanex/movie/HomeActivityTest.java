/*
 * Launches the home screen through StartApp, first in the phone layout and then after switching to
 * the TV layout, and checks the layout-specific views and the catalogue rows. The second test
 * launches once, stops the backend, and opens home again, expecting the same catalogue from the
 * stored copy.
 */
package com.elvanex.movie;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.elvanex.movie.Utils.Utils;
import com.elvanex.movie.View.Activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void startsInPhoneAndTvLayouts() {
        // With no layout set the phone layout is used: isTV is false and the drawer exists.
        Activity phone = StartApp.launch();
        assertFalse(HomeActivity.isTV);
        assertNotNull(phone.findViewById(R.id.drawer_layout));
        assertShowsCatalogue(phone);
        phone.finish();

        // Layout value 2 makes the next launch use the TV layout, which has a menu list and no
        // drawer.
        Utils.setLayoutTV(RuntimeEnvironment.getApplication(), 2);
        Activity tv = StartApp.launch();
        assertTrue(HomeActivity.isTV);
        assertNotNull(tv.findViewById(R.id.recycleMenuProl));
        assertNull(tv.findViewById(R.id.drawer_layout));
        assertShowsCatalogue(tv);
    }

    @Test
    public void showsTheCachedCopyWhenTheBackendIsDown() {
        // The first launch runs while the backend is up, so the catalogue has been fetched before
        // it is stopped.
        StartApp.launch().finish();
        StandIns.stopBackend();
        assertShowsCatalogue(StartApp.open());
    }

    /** What stubs/catalogue.json gives the home: its top picks, its 3 events, the rows' leaders. */
    private static void assertShowsCatalogue(Activity home) {
        RecyclerView topPicks = (RecyclerView) home.findViewById(R.id.rcv_first);
        assertEquals("The Quiet Harbour", title(topPicks, R.id.tv_title_item2));
        // canScrollHorizontally(-1) is true only when the list is scrolled away from its start.
        assertTrue("top picks start in the middle", topPicks.canScrollHorizontally(-1));
        assertEquals(3, ((RecyclerView) home.findViewById(R.id.rcv_second)).getAdapter().getItemCount());
        assertEquals("Iron Meridian", title((RecyclerView) home.findViewById(R.id.rcv_third), R.id.tv_title_item3));
        assertEquals("Deep Current", title((RecyclerView) home.findViewById(R.id.rcv_fourth), R.id.tv_title_item3));
        assertEquals("Last Signal", title((RecyclerView) home.findViewById(R.id.rcv_fifth), R.id.tv_title_item3));
    }

    private static String title(RecyclerView row, int id) {
        // getChildAt(0) is the first attached child, not adapter position 0, which matters for the
        // top picks row that starts in the middle.
        return ((TextView) row.getChildAt(0).findViewById(id)).getText().toString();
    }
}
