package com.elvanex.movie;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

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

    /** Starts the screen with the intent the menu builds. */
    private DownloadActivity start() {
        Intent intent = new Intent(context, DownloadActivity.class).putExtra("index", "3");
        return Robolectric.buildActivity(DownloadActivity.class, intent).setup().get();
    }

    /** Runs the main looper until the loader (on its own thread) has delivered what is awaited. */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(10);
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
        row("1", "Episode 1:::Show", "1", "/sdcard/Download/Episode 1:::Show.mp4");
        row("2", "Film", "0", "");
        row("3", "Other film", "-1", "");
        DownloadActivity activity = start();
        final RecyclerView list = activity.findViewById(R.id.recyclerview_dowload_list);
        await(() -> list.getChildCount() == 3);

        View failed = list.getLayoutManager().findViewByPosition(0);
        View downloading = list.getLayoutManager().findViewByPosition(1);
        View complete = list.getLayoutManager().findViewByPosition(2);
        assertEquals("Other film", text(failed, R.id.tvCity));
        assertEquals("Failed", text(failed, R.id.tvCondition));
        assertEquals("Downloading", text(downloading, R.id.tvCondition));
        assertEquals("Show", text(complete, R.id.tvCity));
        assertEquals("Episode 1", text(complete, R.id.episode_name_download));
        assertEquals("Complete", text(complete, R.id.tvCondition));
        assertEquals(View.GONE, failed.findViewById(R.id.download_play).getVisibility());
        assertEquals(View.GONE, downloading.findViewById(R.id.download_play).getVisibility());

        complete.findViewById(R.id.download_play).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("/sdcard/Download/Episode 1:::Show.mp4", play.getStringExtra("streaming"));
        assertEquals("true", play.getStringExtra("local"));
        assertEquals("Episode 1", play.getStringExtra(VideoPlayerActivity.VIDEO_TITLE));
    }

    @Test
    public void deleteAsksThenRemovesRowAndFileOnTv() throws Exception {
        Utils.setLayoutTV(context, 2);
        HomeActivity.isTV = true;
        File file = new File(context.getFilesDir(), "Film.mp4");
        assertTrue(file.createNewFile());
        row("7", "Film", "1", Uri.fromFile(file).toString());
        DownloadActivity activity = start();
        final RecyclerView list = activity.findViewById(R.id.recyclerview_dowload_list);
        await(() -> list.getChildCount() == 1);

        list.getChildAt(0).findViewById(R.id.download_del).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Remove from list?", dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        final TextView empty = activity.findViewById(R.id.empty_download);
        await(() -> empty.getVisibility() == View.VISIBLE && "NO DATA".contentEquals(empty.getText()));
        assertFalse(file.exists());
        Cursor rows = context.getContentResolver().query(MovieContract.Download.CONTENT_URI, null, null, null, null);
        assertEquals(0, rows.getCount());
        rows.close();
    }
}
