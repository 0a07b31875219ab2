/*
 * Checks that the app handles DownloadManager's completion broadcast. Two downloads are enqueued
 * with the shadow DownloadManager, one reported successful and one failed, each with a list row
 * whose id_download is its enqueue id and whose status is "0". After both broadcasts and an idle
 * main looper, the successful row should hold status "1" and its destination file URI, and the
 * failed row status "-1".
 */
package com.elvanex.movie;

import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.elvanex.movie.FetchData.Database.MovieContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadListenerServiceTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Enqueues a download that DownloadManager will report with status, and its list row. */
    private long download(String title, int status) {
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse("http://127.0.0.1/" + title + ".mp4"))
                .setDestinationUri(Uri.fromFile(new File(context.getExternalFilesDir(null), title + ".mp4")));
        long id = dm.enqueue(request);
        // Setting the status on the request's shadow fixes what DownloadManager reports for this
        // id when it is queried.
        shadowOf(request).setStatus(status);
        ContentValues row = new ContentValues();
        // id_download stores the enqueue id as a decimal string, which is how the broadcast's
        // EXTRA_DOWNLOAD_ID is matched to a row.
        row.put("id_download", Long.toString(id));
        row.put("status", "0");
        row.put("title", title);
        row.put("thumb", "");
        context.getContentResolver().insert(MovieContract.Download.CONTENT_URI, row);
        return id;
    }

    private static Intent complete(long id) {
        return new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
    }

    @Test
    public void downloadCompleteMarksTheRowCompleteOrFailed() {
        long done = download("done", DownloadManager.STATUS_SUCCESSFUL);
        long failed = download("failed", DownloadManager.STATUS_FAILED);

        context.sendBroadcast(complete(done));
        context.sendBroadcast(complete(failed));
        // Broadcasts are delivered on the main looper, so it is idled before the rows are read.
        ShadowLooper.idleMainLooper();

        Cursor c = context.getContentResolver().query(MovieContract.Download.CONTENT_URI,
                new String[]{"title", "status", "file_path"}, null, null, "_id ASC");
        c.moveToFirst();
        assertEquals("1", c.getString(1));
        assertEquals(Uri.fromFile(new File(context.getExternalFilesDir(null), "done.mp4")).toString(), c.getString(2));
        c.moveToNext();
        assertEquals("-1", c.getString(1));
        c.close();
    }
}
