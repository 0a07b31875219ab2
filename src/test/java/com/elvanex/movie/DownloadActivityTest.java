/*
 * Robolectric tests of the downloads screen. Each test inserts rows through the download content
 * provider, starts DownloadActivity, waits for its list to fill, then drives the views and checks
 * what the screen shows, starts, deletes or loads. Rows carry a status string, and the asserts
 * expect "1", "0" and "-1" to show as Complete, Downloading and Failed. The source tests add a
 * JSON "source" column whose webViewList pages the screen loads one at a time into its WebView.
 * That WebView is driven by hand through its shadow: a page is finished, its script callback is
 * given an answer, and the main looper is advanced to fire the 3-second polls.
 */
package com.elvanex.movie;

import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elvanex.movie.FetchData.Database.MovieContract;
import com.elvanex.movie.Utils.Utils;
import com.elvanex.movie.View.Activity.DownloadActivity;
import com.elvanex.movie.View.Activity.HomeActivity;
import com.elvanex.movie.View.Activity.VideoPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {

    /**
     * The test application, whose content resolver reaches the app's providers through
     * MovieContract URIs.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Inserts one download row; serial_id and episode_id are derived from idDownload so that each
     * row gets its own values, e.g. "7" gives "serial-7" and "episode-7".
     */
    private void row(String idDownload, String title, String status, String filePath) {
        ContentValues row = new ContentValues();
        row.put("id_download", idDownload);
        row.put("title", title);
        row.put("status", status);
        row.put("file_path", filePath);
        row.put("thumb", "");
        row.put("serial_id", "serial-" + idDownload);
        row.put("episode_id", "episode-" + idDownload);
        context.getContentResolver().insert(MovieContract.Download.CONTENT_URI, row);
    }

    /** A row whose file is not found yet, with the host pages that its source lists. */
    private void sourceRow(String idDownload, String... pages) {
        // Status "0" and an empty file_path: the row as it stands before any file exists.
        row(idDownload, "Film " + idDownload, "0", "");
        ContentValues source = new ContentValues();
        // Builds {"data":{"webViewList":[...]}} by joining the pages with "\",\"", so pages a and
        // b give ["a","b"]; with no pages the list holds one empty string.
        source.put("source", "{\"data\":{\"webViewList\":[\"" + String.join("\",\"", pages) + "\"]}}");
        // The source is added by an update keyed on id_download, so the insert above must come
        // first.
        context.getContentResolver().update(MovieContract.Download.CONTENT_URI, source, "id_download = ?", new String[]{idDownload});
    }

    /** Picks the row at position (its retry button) and has the screen fetch that row's sources. */
    private static void fetch(DownloadActivity activity, RecyclerView list, int position) {
        // findViewByPosition returns null for a position that is not laid out, so callers await
        // the list's children before fetching.
        list.getLayoutManager().findViewByPosition(position).findViewById(R.id.download_retry).performClick();
        // Once the click has chosen the row, the screen's fetch step is called directly and the
        // tests then read the first page it loads.
        activity.getStreamingContinute(2);
    }

    /** The page last loaded finishes, and its script answers value. */
    private static void pageAnswers(WebView browser, String value) {
        // onPageFinished is called by hand with the last loaded URL, so the screen treats the page
        // it asked for as loaded.
        shadowOf(browser).getWebViewClient().onPageFinished(browser, shadowOf(browser).getLastLoadedUrl());
        // The screen is expected to have evaluated a script on page finish; its callback receives
        // value as that script's result, and "null" stands for nothing found.
        shadowOf(browser).getLastEvaluatedJavascriptCallback().onReceiveValue(value);
    }

    /** Starts the screen with the intent the menu builds. */
    private DownloadActivity start() {
        Intent intent = new Intent(context, DownloadActivity.class).putExtra("index", "3");
        // setup() runs the activity through create, start, resume and visible, so the list load
        // has begun before the activity is returned.
        return Robolectric.buildActivity(DownloadActivity.class, intent).setup().get();
    }

    /** Runs the main looper until the loader (on its own thread) has delivered what is awaited. */
    private static void await(Callable<Boolean> done) throws Exception {
        // Up to 200 rounds of a 10 ms sleep and a drain of the UI queue, about 2 seconds in total,
        // before the final assert fails the test.
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(10);
            // Draining after each sleep delivers any results the loader thread has posted to the
            // main looper in the meantime.
            ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        }
        assertTrue(done.call());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsRowsWithStatusAndPlaysACompleteOne() throws Exception {
        HomeActivity.isTV = false;
        // The title "Episode 1:::Show" is expected to be split on ":::", with "Show" as the main
        // title and "Episode 1" as the episode name.
        row("1", "Episode 1:::Show", "1", "/sdcard/Download/Episode 1:::Show.mp4");
        row("2", "Film", "0", "");
        row("3", "Other film", "-1", "");
        DownloadActivity activity = start();
        final RecyclerView list = activity.findViewById(R.id.recyclerview_dowload_list);
        await(() -> list.getChildCount() == 3);

        // The asserts expect rows in reverse order of insertion: the "-1" row inserted last sits
        // at position 0.
        View failed = list.getLayoutManager().findViewByPosition(0);
        View downloading = list.getLayoutManager().findViewByPosition(1);
        View complete = list.getLayoutManager().findViewByPosition(2);
        assertEquals("Other film", text(failed, R.id.tvCity));
        assertEquals("Failed", text(failed, R.id.tvCondition));
        assertEquals("Downloading", text(downloading, R.id.tvCondition));
        assertEquals("Show", text(complete, R.id.tvCity));
        assertEquals("Episode 1", text(complete, R.id.episode_name_download));
        assertEquals("Complete", text(complete, R.id.tvCondition));
        // Only the complete row may show a play button; the failed and downloading rows keep it
        // GONE.
        assertEquals(View.GONE, failed.findViewById(R.id.download_play).getVisibility());
        assertEquals(View.GONE, downloading.findViewById(R.id.download_play).getVisibility());

        // Play is expected to start VideoPlayerActivity with the stored path as "streaming", the
        // string "true" as "local", and the episode part of the title.
        complete.findViewById(R.id.download_play).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("/sdcard/Download/Episode 1:::Show.mp4", play.getStringExtra("streaming"));
        assertEquals("true", play.getStringExtra("local"));
        assertEquals("Episode 1", play.getStringExtra(VideoPlayerActivity.VIDEO_TITLE));
    }

    @Test
    public void deleteAsksThenRemovesRowAndFileOnTv() throws Exception {
        // Layout value 2 with isTV true sends the screen down its TV path, the same value that
        // HomeActivityTest uses to get the TV layout.
        Utils.setLayoutTV(context, 2);
        HomeActivity.isTV = true;
        File file = new File(context.getFilesDir(), "Film.mp4");
        assertTrue(file.createNewFile());
        row("7", "Film", "1", Uri.fromFile(file).toString());
        DownloadActivity activity = start();
        final RecyclerView list = activity.findViewById(R.id.recyclerview_dowload_list);
        await(() -> list.getChildCount() == 1);

        // Delete only opens a confirmation dialog; nothing is removed until its positive button is
        // clicked.
        list.getChildAt(0).findViewById(R.id.download_del).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Remove from list?", dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        final TextView empty = activity.findViewById(R.id.empty_download);
        // The empty view must be visible with "NO DATA" once the list reloads with zero rows.
        await(() -> empty.getVisibility() == View.VISIBLE && "NO DATA".contentEquals(empty.getText()));
        // Confirming removes both the file on disk and the provider row.
        assertFalse(file.exists());
        Cursor rows = context.getContentResolver().query(MovieContract.Download.CONTENT_URI, null, null, null, null);
        assertEquals(0, rows.getCount());
        rows.close();
    }

    @Test
    public void deleteRemovesRowsWithoutAFileUriYet() throws Exception {
        HomeActivity.isTV = false;
        File file = new File(context.getFilesDir(), "Star Trek: Film.mp4");
        assertTrue(file.createNewFile());
        // A null file_path is a row that never got a file, and delete must still remove it.
        row("61", "Never started", "0", null);
        // A plain path whose file name holds a colon, so the path must not be split or parsed as a
        // URI scheme.
        row("62", "Star Trek: Film", "-1", file.getPath());
        DownloadActivity activity = start();
        final RecyclerView list = activity.findViewById(R.id.recyclerview_dowload_list);
        await(() -> list.getChildCount() == 2);

        // Deletes whichever row comes first, waits for the list to drop to one, then deletes the
        // other, so both the null-path and plain-path rows pass through delete.
        list.getChildAt(0).findViewById(R.id.download_del).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        await(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.download_del).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        final TextView empty = activity.findViewById(R.id.empty_download);
        await(() -> empty.getVisibility() == View.VISIBLE);
        assertFalse(file.exists());
    }

    @Test
    public void eachRowTriesItsOwnSourcesFromTheFirst() throws Exception {
        HomeActivity.isTV = false;
        // The two rows use different hosts so that the loaded URL shows which row's list was used.
        sourceRow("21", "https://one.example/a", "https://one.example/b");
        sourceRow("22", "https://two.example/a", "https://two.example/b");
        DownloadActivity activity = start();
        final RecyclerView list = activity.findViewById(R.id.recyclerview_dowload_list);
        await(() -> list.getChildCount() == 2);
        WebView browser = activity.findViewById(R.id.browser_download);

        // With reverse order, position 1 is row "21", whose first page must load.
        fetch(activity, list, 1);
        assertEquals("https://one.example/a", shadowOf(browser).getLastLoadedUrl());
        // Choosing the other row starts again from its first page rather than carrying over the
        // previous row's place in its list.
        fetch(activity, list, 0);
        assertEquals("https://two.example/a", shadowOf(browser).getLastLoadedUrl());
    }

    @Test
    public void eachSourceGetsItsOwnSevenPolls() throws Exception {
        HomeActivity.isTV = false;
        sourceRow("31", "https://one.example/a", "https://two.example/a", "https://three.example/a");
        DownloadActivity activity = start();
        final RecyclerView list = activity.findViewById(R.id.recyclerview_dowload_list);
        await(() -> list.getChildCount() == 1);
        WebView browser = activity.findViewById(R.id.browser_download);

        fetch(activity, list, 0);
        // The page has no video src yet: its own check, then seven polls 3 s apart.
        pageAnswers(browser, "null");
        // Each 3-second idle runs one poll that evaluates the script again; answering "null" each
        // time keeps the same page.
        for (int poll = 1; poll <= 7; poll++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            shadowOf(browser).getLastEvaluatedJavascriptCallback().onReceiveValue("null");
        }
        // After the page's own check and seven polls, the screen has moved on to the second
        // source.
        assertEquals("https://two.example/a", shadowOf(browser).getLastLoadedUrl());
        // The second source gets its own count: after its check and one poll it is still loaded,
        // so the count was not carried over from the first.
        pageAnswers(browser, "null");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        shadowOf(browser).getLastEvaluatedJavascriptCallback().onReceiveValue("null");
        assertEquals("https://two.example/a", shadowOf(browser).getLastLoadedUrl());
    }

    @Test
    public void rapidPagesGiveTheirMp4LinkOrTheNextSource() throws Exception {
        HomeActivity.isTV = false;
        sourceRow("41", "https://rapid.example/e/1", "https://rapid.example/e/2");
        DownloadActivity activity = start();
        final RecyclerView list = activity.findViewById(R.id.recyclerview_dowload_list);
        await(() -> list.getChildCount() == 1);
        WebView browser = activity.findViewById(R.id.browser_download);

        fetch(activity, list, 0);
        // The page's HTML as evaluateJavascript answers it: a JSON string.
        pageAnswers(browser, "\"<script>setup({\\\"file\\\":\\\"https:\\\\/\\\\/cdn.example\\\\/trailer.m3u8\\\",\\\"label\\\":\\\"auto\\\"});</script>\"");
        assertEquals("https://rapid.example/e/2", shadowOf(browser).getLastLoadedUrl());
        pageAnswers(browser, "\"<script>var player = null; setup({\\\"file\\\":\\\"https:\\\\/\\\\/cdn.example\\\\/films\\\\/the_film.mp4\\\",\\\"label\\\":\\\"720p\\\"});</script>\"");

        // The row's id_download is expected to now hold the DownloadManager id of the enqueued
        // request, which is used to look that request up.
        Cursor row = context.getContentResolver().query(MovieContract.Download.CONTENT_URI, new String[]{"id_download"}, null, null, null);
        row.moveToFirst();
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(dm).getRequest(Long.parseLong(row.getString(0)));
        row.close();
        assertEquals("https://cdn.example/films/the_film.mp4", shadowOf(request).getUri().toString());
    }
}
