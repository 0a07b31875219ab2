/*
 * Tests VideoPlayerActivity's server list, local playback, subtitles and downloads. Before each
 * test the backend is started and the manifest's providers are installed. An episode is reached
 * either through the detail screen's episode click or through startEpisode, which builds the same
 * extras directly. Results are read from the shadow of the static simpleExoPlayerView, from the
 * subtitle fragments' static RecyclerViews, and from provider rows queried through MovieContract.
 * await drives the looper, delayed tasks included, until the awaited state holds.
 */
package com.elvanex.movie;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elvanex.movie.FetchData.Database.MovieContract;
import com.elvanex.movie.Utils.Utils;
import com.elvanex.movie.View.Activity.DetailNewsActivity;
import com.elvanex.movie.View.Activity.VideoPlayerActivity;
import com.elvanex.movie.View.Fragment.Fragment_Episode;
import com.elvanex.movie.View.Fragment.SubtitleOfflineFragment;
import com.elvanex.movie.View.Fragment.SubtitleOnlineFragment;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void backend() {
        StandIns.start();
        // Providers are needed here because the tests query the episode and download rows through
        // the ContentResolver.
        StartApp.installProviders(context);
    }

    /** Starts the player with the extras the detail screen's episodes pass. */
    private VideoPlayerActivity startEpisode(String alias, String episodeId, String name, String episode, boolean isMovie) {
        Bundle extra = new Bundle();
        extra.putString("movieAlias", alias);
        extra.putString("movie_id", episodeId);
        extra.putString("movie_name", name);
        extra.putString(VideoPlayerActivity.VIDEO_TITLE, episode);
        extra.putBoolean("isMovie", isMovie);
        // The cover comes from backend.url, the same prefix the download row's thumb is checked
        // against.
        extra.putString("cover", System.getProperty("backend.url") + "images/" + alias + ".png");
        extra.putString("imdbid", "tt1000002");
        Intent intent = new Intent(context, VideoPlayerActivity.class).putExtras(extra);
        return Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
    }

    /** Runs the main looper (and its delayed tasks) until what is awaited has arrived. */
    private static void await(Callable<Boolean> done) throws Exception {
        // At most 300 rounds of 10 ms, about three seconds. The assertTrue after the loop fails
        // the test if the state never arrived.
        for (int i = 0; i < 300 && !done.call(); i++) {
            Thread.sleep(10);
            ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        }
        assertTrue(done.call());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The episode's servers as its row holds them. */
    private JSONArray servers(String episodeId) throws Exception {
        // The episode's streaming column holds the servers as a JSON array, so the asserts compare
        // with its sources and do not hardcode URLs.
        Cursor row = context.getContentResolver().query(MovieContract.Episode.CONTENT_URI, new String[]{"streaming"},
                "episode_id = ?", new String[]{episodeId}, null);
        assertTrue(row.moveToFirst());
        JSONArray servers = new JSONArray(row.getString(0));
        row.close();
        return servers;
    }

    @Test
    public void pickedServerPlaysInTheVideoView() throws Exception {
        // Reached as a person reaches it: the detail screen's episode.
        Utils.setLayoutTV(context, 1);
        // Background tasks run inline, so the detail screen's data is loaded before its episode
        // list is clicked.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        DetailNewsActivity detail = Robolectric.buildActivity(DetailNewsActivity.class, new Intent(context, DetailNewsActivity.class)
                .putExtra("alias", "iron-meridian").putExtra("title", "Iron Meridian")).setup().get();
        ShadowLooper.idleMainLooper();
        Fragment_Episode.recyclerViewEpisodes.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent episode = shadowOf(detail).getNextStartedActivity();
        // The player is started with the very intent the episode click produced.
        VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class, episode).setup().get();
        final RecyclerView list = activity.findViewById(R.id.rccStream);
        // The episode has two servers, so two rows.
        await(() -> list.getChildCount() == 2);
        JSONArray servers = servers("iron-meridian-full");
        ShadowVideoView video = shadowOf(VideoPlayerActivity.simpleExoPlayerView);
        // The first server plays without any pick.
        assertEquals(servers.getJSONObject(0).getString("source"), video.getVideoURIString());
        assertEquals("\u25e6 Backup", text(list.getChildAt(1), R.id.stream_name));
        // Row 0 shows the check mark, and the cast button is visible while it plays; after
        // switching to row 1 the button is gone.
        assertEquals("\u2713", text(list.getChildAt(0), R.id.stream_cast_info));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_cast).getVisibility());

        list.getChildAt(1).performClick();
        assertEquals(servers.getJSONObject(1).getString("source"), video.getVideoURIString());
        // Picking a server also starts playback.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_cast).getVisibility());
    }

    @Test
    public void downloadedFilePlaysWithoutDownloadAction() {
        // The extras DownloadActivity passes for a finished episode.
        Bundle extra = new Bundle();
        extra.putString(VideoPlayerActivity.VIDEO_TITLE, "Dry Creek");
        extra.putString("movie_name", "Red Valley");
        extra.putBoolean("isMovie", false);
        // Both the streaming and streaming_cast extras point to the downloaded file, and local is
        // passed as the string "true".
        extra.putString("streaming", "file:///sdcard/Download/Red Valley - Dry Creek.mp4");
        extra.putString("streaming_cast", "file:///sdcard/Download/Red Valley - Dry Creek.mp4");
        extra.putString("movie_id", "red-valley-s2-e1");
        extra.putString("local", "true");
        extra.putString("movieAlias", "red-valley");
        Intent intent = new Intent(context, VideoPlayerActivity.class).putExtras(extra);
        VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();

        assertEquals("file:///sdcard/Download/Red Valley - Dry Creek.mp4", shadowOf(VideoPlayerActivity.simpleExoPlayerView).getVideoURIString());
        // The title is the episode, " ::: ", then the movie name.
        assertEquals("Dry Creek ::: Red Valley", ((TextView) activity.findViewById(R.id.tvTitleVideo)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_download).getVisibility());
    }

    @Test
    public void onlineSubtitleIsFetchedShownSavedAndListedOffline() throws Exception {
        VideoPlayerActivity activity = startEpisode("iron-meridian", "iron-meridian-full", "Iron Meridian", "Iron Meridian", true);
        // A real MediaPlayer is handed to the prepared listener, so the subtitle track is added to
        // a player the test can query at the subtitle-selection step.
        MediaPlayer player = new MediaPlayer();
        shadowOf(VideoPlayerActivity.simpleExoPlayerView).getOnPreparedListener().onPrepared(player);
        activity.findViewById(R.id.btn_subtitle).performClick();
        final RecyclerView online = SubtitleOnlineFragment.rccSubtitle;
        // Two languages are listed first. Clicking English inserts its files below it: 2 rows
        // become 4, with the file at row 1.
        await(() -> online.getChildCount() == 2);
        assertEquals("English", text(online.getChildAt(0), R.id.txtlanguage));
        assertEquals("French", text(online.getChildAt(1), R.id.txtlanguage));
        online.getChildAt(0).performClick();
        await(() -> online.getChildCount() == 4);
        assertEquals("Iron.Meridian.2019.1080p", text(online.getChildAt(1), R.id.languagetype));

        online.getChildAt(1).performClick();
        // getSelectedTrack returns -1 until a timed-text track is selected.
        await(() -> player.getSelectedTrack(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) >= 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvSubtitle).getVisibility());
        // The subtitle is saved under filesDir as 5101.srt, and the "player" preferences remember
        // that name.
        File saved = new File(context.getFilesDir(), "5101.srt");
        Scanner srt = new Scanner(saved, "UTF-8").useDelimiter("\\A");
        assertTrue(srt.next().startsWith("1\n00:00:01,000 --> 00:00:03,000\nWhere does the line end?\n\n2\n"));
        srt.close();
        assertEquals("5101.srt", context.getSharedPreferences("player", Context.MODE_PRIVATE).getString("filename", ""));

        activity.findViewById(R.id.btn_subtitle).performClick();
        final RecyclerView offline = SubtitleOfflineFragment.rccSubtitleOffline;
        // The offline list shows the one saved language. Expanding it adds the saved file with its
        // name and its rating of 8.5.
        await(() -> offline.getChildCount() == 1);
        assertEquals("English", text(offline.getChildAt(0), R.id.txtlanguage));
        offline.getChildAt(0).performClick();
        await(() -> offline.getChildCount() == 2);
        assertEquals("Iron.Meridian.2019.1080p", text(offline.getChildAt(1), R.id.languagetype));
        assertEquals("8.5", text(offline.getChildAt(1), R.id.languagerating));
    }

    @Test
    public void downloadIsEnqueuedAndListed() throws Exception {
        VideoPlayerActivity activity = startEpisode("red-valley", "red-valley-s2-e1", "Red Valley", "Dry Creek", false);
        final RecyclerView list = activity.findViewById(R.id.rccStream);
        // Waits for the server list, because the download takes its URI from the first server, as
        // the last assert checks.
        await(() -> list.getChildCount() == 2);
        activity.findViewById(R.id.btn_download).performClick();

        Cursor row = context.getContentResolver().query(MovieContract.Download.CONTENT_URI,
                new String[]{"id_download", "status", "title", "thumb", "serial_id", "episode_id", "file_path"}, null, null, null);
        // Exactly one download row exists after a single tap.
        assertEquals(1, row.getCount());
        row.moveToFirst();
        // The status is "0" right after the download is enqueued.
        assertEquals("0", row.getString(1));
        // Unlike the player title, the stored title joins episode and movie name with ":::" and no
        // spaces.
        assertEquals("Dry Creek:::Red Valley", row.getString(2));
        assertEquals(System.getProperty("backend.url") + "images/red-valley.png", row.getString(3));
        assertEquals("red-valley", row.getString(4));
        assertEquals("red-valley-s2-e1", row.getString(5));
        assertTrue("the Downloads screen plays and deletes by file_path", row.getString(6).endsWith("/Download/Red Valley - Dry Creek.mp4"));
        ShadowDownloadManager downloads = shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
        // id_download holds the DownloadManager id, so the shadow can return the request that was
        // enqueued.
        DownloadManager.Request request = downloads.getRequest(Long.parseLong(row.getString(0)));
        row.close();
        assertEquals(servers("red-valley-s2-e1").getJSONObject(0).getString("source"), shadowOf(request).getUri().toString());
    }
}
