/*
 * Tests the genres screen through the ListScreens helpers. The grid should list 13 genres with
 * ACTION first, and tapping a genre opens CategoryActivity with the keyword, title, type
 * "category" and index "9". With the backend stopped, the empty view shows the no_data string.
 */
package com.elvanex.movie;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.elvanex.movie.View.Activity.CategoryActivity;
import com.elvanex.movie.View.Activity.GenresActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GenresActivityTest {

    @Test
    public void showsTheCatalogueGenresAndOpensOne() {
        GenresActivity genres = ListScreens.open(GenresActivity.class, false, "index", "2");
        RecyclerView grid = (RecyclerView) genres.findViewById(R.id.gridview_movie);
        assertEquals(13, grid.getAdapter().getItemCount());
        assertEquals("ACTION", ListScreens.title(grid, 0, R.id.tv_genres));

        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(genres).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), intent.getComponent().getClassName());
        // The genre shown as ACTION is expected to give three casings: the label in capitals, the
        // keyword in lower case and the title capitalised.
        assertEquals("action", intent.getStringExtra("keyword"));
        assertEquals("Action", intent.getStringExtra("title"));
        assertEquals("category", intent.getStringExtra("type"));
        assertEquals("9", intent.getStringExtra("index"));
    }

    @Test
    public void saysNoDataWhenTheBackendIsDown() {
        StandIns.start();
        // The backend is started and then stopped before the screen is shown, so its catalogue
        // request fails.
        StandIns.stopBackend();
        GenresActivity genres = ListScreens.show(GenresActivity.class, true, "index", "2");
        assertEquals(genres.getString(R.string.no_data), ((TextView) genres.findViewById(R.id.emptyy)).getText().toString());
    }
}
