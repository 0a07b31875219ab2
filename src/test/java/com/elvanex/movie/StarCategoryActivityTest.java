/*
 * Opens StarCategoryActivity with the extras keyword, type, title and index, as the detail
 * screen's star chip does. One test checks the star's films and that tapping a tile opens
 * DetailNewsActivity with that film's alias and title. The other stops the backend before opening
 * the screen and expects a toast.
 */
package com.elvanex.movie;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.elvanex.movie.View.Activity.DetailNewsActivity;
import com.elvanex.movie.View.Activity.StarCategoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StarCategoryActivityTest {

    /** As the detail screen's star chip opens the star's list (keyword = the name, type = the field). */
    @Test
    public void showsTheStarsFilmsAndOpensOne() {
        StarCategoryActivity star = ListScreens.open(StarCategoryActivity.class, false,
                "keyword", "Eli Stone", "type", "star", "title", "Eli Stone", "index", "9");
        RecyclerView grid = (RecyclerView) star.findViewById(R.id.gridview_movie);
        // The backend serves three films for "Eli Stone"; the one at position 1 is "Winter
        // Letters".
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals("Winter Letters", ListScreens.title(grid, 1, R.id.tv_title_item3));

        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = shadowOf(star).getNextStartedActivity();
        assertEquals(DetailNewsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("winter-letters", intent.getStringExtra("alias"));
        assertEquals("Winter Letters", intent.getStringExtra("title"));
    }

    @Test
    public void saysWhenTheListFailsToLoad() {
        // start comes first so there is a backend to stop.
        StandIns.start();
        StandIns.stopBackend();
        // show is used rather than open, because open would call StandIns.start again and restart
        // the stopped backend.
        ListScreens.show(StarCategoryActivity.class, false,
                "keyword", "Eli Stone", "type", "star", "title", "Eli Stone", "index", "9");
        assertNotNull(ShadowToast.getLatestToast());
    }
}
