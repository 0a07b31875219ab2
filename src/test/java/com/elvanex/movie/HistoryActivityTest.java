/*
 * Tests of the history screen against TraktStandIn, which answers the Trakt API calls. Tests sign
 * in with a named token and seed Trakt's history through TraktStandIn.call and local rows through
 * HistoryModel. They then open HistoryActivity and read the tile titles from the movie and show
 * fragments' grids. A refresh ends by starting a new HistoryActivity, which the tests open to see
 * the synced result. Rows in the older MovieDetails table are expected to move into history or
 * bookmarks with Trakt ids from the backend, and a row with history "0" and no "favoured" stays
 * where it is.
 */
package com.elvanex.movie;

import android.app.Activity;
import android.content.Context;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.widget.GridView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elvanex.movie.FetchData.Database.BookmarkModel;
import com.elvanex.movie.FetchData.Database.HistoryModel;
import com.elvanex.movie.FetchData.Database.MovieBaseInfo;
import com.elvanex.movie.FetchData.Database.MovieContract;
import com.elvanex.movie.Utils.Utils;
import com.elvanex.movie.View.Activity.HistoryActivity;
import com.elvanex.movie.View.Fragment.FragmentHistory_Movie;
import com.elvanex.movie.View.Fragment.FragmentHistory_Show;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TraktStandIn.start();
        Utils.setLayoutTV(context, 1);
    }

    /** History as the menu opens it. */
    private static HistoryActivity open(Intent intent) {
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class, intent).setup().get();
        // Idling the main looper after setup lets posted work such as the fragments' loads run
        // before anything is read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private Intent historyIntent() {
        return new Intent(context, HistoryActivity.class).putExtra("title", "History").putExtra("index", "5");
    }

    /** The tiles of a tab, as (title) texts. */
    private static String tab(HistoryActivity activity, Class<? extends Fragment> type) {
        // Returns the first fragment of the given type that has a view, and throws if there is
        // none.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                GridView grid = f.getView().findViewById(R.id.gridview_movie);
                StringBuilder titles = new StringBuilder();
                for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                    // Each tile is built through the adapter's getView with no recycled view, so
                    // off-screen tiles are read too; titles are joined by ", " and an empty grid
                    // gives "".
                    TextView title = grid.getAdapter().getView(i, null, grid).findViewById(R.id.vote_text);
                    titles.append(titles.length() > 0 ? ", " : "").append(title.getText());
                }
                return titles.toString();
            }
        }
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    private static void clickAction(HistoryActivity activity, int id) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The toolbar items use action views, so the click goes to the item's action view.
        toolbar.getMenu().findItem(id).getActionView().performClick();
    }

    /** A row of the older history table, as the older screens wrote it. */
    private static ContentValues oldRow(String id, String isMovie, String title, String history) {
        // poster_path is empty and "favoured" is left out, so the row only counts as watched when
        // history is "1".
        ContentValues row = new ContentValues();
        row.put("id", id);
        row.put("is_movie", isMovie);
        row.put("title", title);
        row.put("poster_path", "");
        row.put("history", history);
        return row;
    }

    private void oldRows(ContentValues... rows) {
        // The backend and providers are set up before the bulk insert into MovieDetails.
        StandIns.start();
        StartApp.installProviders(context);
        context.getContentResolver().bulkInsert(MovieContract.MovieDetails.CONTENT_URI, rows);
    }

    private static int count(String token, String list) throws Exception {
        // Fetches up to 500 entries of page 1 of the user's Trakt history list and counts the JSON
        // array.
        return new JSONArray(TraktStandIn.call("GET", "/sync/history/" + list + "?limit=500&page=1", token, null).body).length();
    }

    @Test
    public void syncFillsBothTabsFromTrakt() {
        String token = TraktStandIn.signIn(context, "sync");
        // Watched on another device.
        TraktStandIn.call("POST", "/sync/history", token, "{\"movies\":[{\"ids\":{\"trakt\":10101},\"watched_at\":\"2024-05-02T20:00:00.000Z\"},"
                + "{\"ids\":{\"trakt\":10102},\"watched_at\":\"2024-05-01T20:00:00.000Z\"}],"
                + "\"shows\":[{\"ids\":{\"trakt\":20202},\"seasons\":[{\"number\":2,\"episodes\":[{\"number\":3}]}]}]}");
        HistoryActivity history = open(historyIntent());
        // Before the refresh the movie tab is empty, because nothing has been stored locally yet.
        assertEquals("", tab(history, FragmentHistory_Movie.class));

        clickAction(history, R.id.refresh_icon);
        // The refresh runs off the main thread and ends by starting a new HistoryActivity.
        TraktStandIn.waitFor(() -> shadowOf(history).peekNextStartedActivity() != null);

        HistoryActivity synced = open(shadowOf(history).getNextStartedActivity());
        // Movies are expected with the later watched_at first: 10101 then 10102, and the show's
        // episode appears as "Red Valley - Season 2".
        assertEquals("The Quiet Harbour, Iron Meridian", tab(synced, FragmentHistory_Movie.class));
        assertEquals("Red Valley - Season 2", tab(synced, FragmentHistory_Show.class));
    }

    @Test
    public void eraseEmptiesTheTabHereAndOnTrakt() throws Exception {
        String token = TraktStandIn.signIn(context, "erase");
        TraktStandIn.call("POST", "/sync/history", token, "{\"movies\":[{\"ids\":{\"trakt\":10103}}],"
                + "\"shows\":[{\"ids\":{\"trakt\":20201},\"seasons\":[{\"number\":1,\"episodes\":[{\"number\":1}]}]}]}");
        // The local rows use the same Trakt ids as the Trakt history seeded above, one movie and
        // one show.
        new HistoryModel(Robolectric.buildActivity(Activity.class).get()).insertMultiHistory(new ArrayList<>(Arrays.asList(
                new MovieBaseInfo("", "0", "10103", "0", "Paper Lanterns", ""),
                new MovieBaseInfo("", "1", "20201", "1", "Night Shift Diaries - Season 1", ""))));
        HistoryActivity history = open(historyIntent());
        assertEquals("Paper Lanterns", tab(history, FragmentHistory_Movie.class));

        clickAction(history, R.id.eraser_icon);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        TraktStandIn.waitFor(() -> tab(history, FragmentHistory_Movie.class).isEmpty());

        // Only the movie tab is erased: Trakt keeps no movies, while the show stays both here and
        // on Trakt.
        assertEquals(0, count(token, "movies"));
        assertEquals("Night Shift Diaries - Season 1", tab(history, FragmentHistory_Show.class));
        assertEquals(1, count(token, "shows"));
    }

    /** Rows of the older history table move into history and bookmarks, with their Trakt ids from the backend. */
    @Test
    public void oldRowsMigrateThroughTheBackend() {
        StandIns.start();
        StartApp.installProviders(context);
        ContentValues watched = new ContentValues();
        watched.put("id", "iron-meridian");
        watched.put("is_movie", "false");
        watched.put("title", "Iron Meridian");
        watched.put("poster_path", "");
        watched.put("history", "1");
        // Copies the watched row so it shares poster_path, then overrides the rest; history "0"
        // with favoured "1" should become a bookmark, not a history entry.
        ContentValues favoured = new ContentValues(watched);
        favoured.put("id", "red-valley");
        favoured.put("is_movie", "true");
        favoured.put("title", "Red Valley");
        favoured.put("history", "0");
        favoured.put("favoured", "1");
        context.getContentResolver().bulkInsert(MovieContract.MovieDetails.CONTENT_URI, new ContentValues[]{watched, favoured});

        HistoryActivity history = open(historyIntent());
        HistoryModel historyModel = new HistoryModel(history);
        // The migration runs in the background, so the test waits for the movie history to hold
        // its row.
        TraktStandIn.waitFor(() -> historyModel.getListHistoryByType("0").getCount() == 1);
        Cursor movie = historyModel.getListHistoryByType("0");
        // 10102 is the id that the Trakt data gives Iron Meridian, as the sync test shows.
        assertEquals("10102", movie.getString(movie.getColumnIndexOrThrow("trakt_id")));
        Cursor show = new BookmarkModel(history).getListBookmarkByType("1");
        assertEquals("20202", show.getString(show.getColumnIndexOrThrow("trakt_id")));
        // After migration the older table is empty.
        assertEquals(0, context.getContentResolver().query(MovieContract.MovieDetails.CONTENT_URI, null, null, null, null).getCount());
    }

    /** Until Trakt's lists arrive, the rows synced before stay. */
    @Test
    public void syncKeepsTheSyncedRowsUntilTraktAnswers() throws Exception {
        TraktStandIn.signIn(context, "keep");
        new HistoryModel(Robolectric.buildActivity(Activity.class).get()).insertMultiHistory(new ArrayList<>(Arrays.asList(
                new MovieBaseInfo("", "0", "10103", "0", "Paper Lanterns", ""),
                new MovieBaseInfo("", "1", "20201", "1", "Night Shift Diaries - Season 1", ""))));
        HistoryActivity history = open(historyIntent());
        SharedPreferences synced = context.getSharedPreferences("lastTraktActivity", 0);

        clickAction(history, R.id.refresh_icon);
        // One answer at a time, up to Trakt's last activity, which sends for the lists.
        for (int tries = 0; synced.getString("lasttrakthis", "").isEmpty(); tries++) {
            assertTrue("timed out", tries < 750);
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(20);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }

        // Once the last-activity value is stored, both earlier local rows must still be present.
        assertEquals(2, new HistoryModel(history).getListHistory().getCount());
        // The sync is then allowed to finish, up to the restart it starts.
        TraktStandIn.waitFor(() -> shadowOf(history).peekNextStartedActivity() != null);
    }

    /** An old row without an id joins the history and leaves the other rows, old and new. */
    @Test
    public void oldRowWithoutIdKeepsTheOtherRows() {
        new HistoryModel(Robolectric.buildActivity(Activity.class).get()).insertMultiHistory(new ArrayList<>(Arrays.asList(
                new MovieBaseInfo("", "0", "10103", "0", "Paper Lanterns", ""))));
        // Red Valley's details were stored when it was opened, and it was not watched.
        oldRows(oldRow(null, "false", "Home Video", "1"), oldRow("iron-meridian", "false", "Iron Meridian", "1"),
                oldRow("red-valley", "true", "Red Valley", "0"));

        HistoryModel historyModel = new HistoryModel(open(historyIntent()));
        // The test waits for at least two entries, then expects exactly three: Paper Lanterns plus
        // Home Video and Iron Meridian from the old rows.
        TraktStandIn.waitFor(() -> historyModel.getListHistoryByType("0").getCount() >= 2);

        assertEquals(3, historyModel.getListHistoryByType("0").getCount());
        Cursor left = context.getContentResolver().query(MovieContract.MovieDetails.CONTENT_URI, null, null, null, null);
        // Only red-valley remains, because it was neither watched nor favoured.
        assertEquals(1, left.getCount());
        left.moveToFirst();
        assertEquals("red-valley", left.getString(left.getColumnIndexOrThrow("id")));
    }

    /** An old row that cannot move leaves the next rows their own Trakt ids. */
    @Test
    public void oldRowThatFailsLeavesTheNextTheirTraktIds() {
        // The first row has a null is_movie and cannot move.
        oldRows(oldRow("paper-lanterns", null, "Paper Lanterns", "1"), oldRow("iron-meridian", "false", "Iron Meridian", "1"));

        HistoryModel historyModel = new HistoryModel(open(historyIntent()));
        TraktStandIn.waitFor(() -> historyModel.getListHistoryByType("0").getCount() == 1);

        Cursor movie = historyModel.getListHistoryByType("0");
        assertEquals("Iron Meridian", movie.getString(movie.getColumnIndexOrThrow("title")));
        // Iron Meridian keeps its own id 10102, so the failed row did not shift the ids of the
        // rows after it.
        assertEquals("10102", movie.getString(movie.getColumnIndexOrThrow("trakt_id")));
    }
}
