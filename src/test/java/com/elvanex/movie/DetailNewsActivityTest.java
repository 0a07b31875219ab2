/*
 * Robolectric tests of DetailNewsActivity. They cover loading a show with its information,
 * episodes and similar titles, opening a star's list, finding a history entry that lacks an alias
 * by its title, and the empty state for an unknown alias. Each test goes through open, which
 * readies the backend, the layout setting, the task executor and the providers before building the
 * activity. The tests then read the static views of the detail's fragments and the rows written to
 * the history and bookmark tables.
 */
package com.elvanex.movie;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elvanex.movie.FetchData.Database.BookmarkModel;
import com.elvanex.movie.FetchData.Database.HistoryModel;
import com.elvanex.movie.Utils.Utils;
import com.elvanex.movie.View.Activity.DetailNewsActivity;
import com.elvanex.movie.View.Activity.VideoPlayerActivity;
import com.elvanex.movie.View.Fragment.Fragment_Episode;
import com.elvanex.movie.View.Fragment.Fragment_Information;
import com.elvanex.movie.View.Fragment.Fragment_MoreLike;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DetailNewsActivityTest {
    /**
     * The application context, used to build intents and for the shared setup.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** The detail as the lists open it (alias and title), against the stand-in backend. */
    private DetailNewsActivity open(String alias, String title) {
        return open(new Intent(context, DetailNewsActivity.class).putExtra("alias", alias).putExtra("title", title));
    }

    /**
     * The order matters: the backend and providers must be ready before setup() creates the
     * activity, because its fetches start during creation.
     */
    private DetailNewsActivity open(Intent intent) {
        StandIns.start();
        Utils.setLayoutTV(context, 1);
        // Makes AsyncTasks run at once on the calling thread, so their results exist by the time
        // setup returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        StartApp.installProviders(context);
        // setup() takes the activity through create, start and resume, and idling the looper then
        // runs posted callbacks such as fragment updates.
        DetailNewsActivity detail = Robolectric.buildActivity(DetailNewsActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return detail;
    }

    @Test
    public void showsTheFilmWithItsEpisodesAndSimilarTitles() {
        DetailNewsActivity detail = open("night-shift-diaries", "Night Shift Diaries");
        assertEquals("Night Shift Diaries", Fragment_Information.tvTitle.getText().toString());
        assertEquals("A series about night shift diaries.", Fragment_Information.tvDescription.getText().toString());
        // This test reads child 1 of each chip row, while the star test clicks child 0 of lnrStar.
        assertEquals("Ada Lenz", ((TextView) Fragment_Information.lnrStar.getChildAt(1)).getText().toString());
        assertEquals("drama", ((TextView) Fragment_Information.lnrGenres.getChildAt(1)).getText().toString());
        // The show is recorded in history under type "1", the same type its bookmark uses below,
        // while the film in the alias-less test is type "0".
        Cursor history = new HistoryModel(detail).getListHistoryByType("1");
        assertEquals("night-shift-diaries", history.getString(history.getColumnIndexOrThrow("alias")));

        RecyclerView episodes = Fragment_Episode.recyclerViewEpisodes;
        assertEquals(10, episodes.getAdapter().getItemCount());
        // Position 2 is the third episode, so the player gets "Episode 3" and the id
        // "night-shift-diaries-episode-3", with isMovie false.
        episodes.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent player = shadowOf(detail).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("Episode 3", player.getStringExtra(VideoPlayerActivity.VIDEO_TITLE));
        assertEquals("night-shift-diaries-episode-3", player.getStringExtra("movie_id"));
        assertFalse(player.getBooleanExtra("isMovie", true));

        detail.findViewById(R.id.btnBookmark).performClick();
        assertEquals(1, new BookmarkModel(detail).getListBookmarkByType("1").getCount());

        ((ViewPager) detail.findViewById(R.id.viewPagerContent1)).setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        // Page 2 of the pager holds the similar titles, which load once the looper is idled.
        RecyclerView grid = Fragment_MoreLike.rcvMorelike;
        List<String> similar = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            // Binds each position into a fresh holder, so every title is read whether or not its
            // row is laid out.
            RecyclerView.ViewHolder tile = grid.getAdapter().createViewHolder(grid, grid.getAdapter().getItemViewType(i));
            grid.getAdapter().bindViewHolder(tile, i);
            similar.add(((TextView) tile.itemView.findViewById(R.id.tv_title_item3)).getText().toString());
        }
        // The collected list serves as the failure message, and both titles must be present in any
        // order.
        assertTrue(similar.toString(), similar.contains("Laugh Track") && similar.contains("Red Valley"));
    }

    @Test
    public void aStarChipOpensTheStarsList() {
        DetailNewsActivity detail = open("iron-meridian", "Iron Meridian");
        Fragment_Information.lnrStar.getChildAt(0).performClick();
        Intent star = shadowOf(detail).getNextStartedActivity();
        // The star screen gets the star's name as both keyword and title, with type "star".
        assertEquals("com.elvanex.movie.View.Activity.StarCategoryActivity", star.getComponent().getClassName());
        assertEquals("Rex Holm", star.getStringExtra("keyword"));
        assertEquals("star", star.getStringExtra("type"));
        assertEquals("Rex Holm", star.getStringExtra("title"));
    }

    /** A film synced from Trakt comes from the history without its alias: its title finds it. */
    @Test
    public void aTraktRowWithoutAliasIsFoundByItsTitle() {
        // With an empty alias, is_show "0" and a trakt_id, the detail finds the film by its title,
        // and the history entry gains the alias "the-quiet-harbour" while keeping trakt_id
        // "10101".
        DetailNewsActivity detail = open(new Intent(context, DetailNewsActivity.class).putExtra("alias", "")
                .putExtra("title", "The Quiet Harbour").putExtra("is_show", "0").putExtra("trakt_id", "10101")
                .putExtra("season", "0").putExtra("poster", "https://image.example/p.png"));
        assertEquals("A film about the quiet harbour.", Fragment_Information.tvDescription.getText().toString());
        Cursor history = new HistoryModel(detail).getListHistoryByType("0");
        assertEquals("the-quiet-harbour", history.getString(history.getColumnIndexOrThrow("alias")));
        assertEquals("10101", history.getString(history.getColumnIndexOrThrow("trakt_id")));
    }

    @Test
    public void anUnknownAliasShowsTheEmptyState() {
        DetailNewsActivity detail = open("no-such-film", "No Such Film");
        // An alias the backend does not know shows tvEmpty and hides the pager.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tvEmpty).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.viewPagerContent1).getVisibility());
    }
}
