/*
 * Records the outcome of one DownloadManager download in the app's download table. It takes the
 * download ID from the broadcast intent and queries DownloadManager for that single row. It then
 * updates the rows whose id_download matches through the content resolver. A successful download
 * gets status "1" and its local file URI; any other status gets "-1".
 */
package com.elvanex.movie.Listener;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.elvanex.movie.FetchData.Database.MovieContract;

public class DownloadListenerService extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        //check status of the download
        DownloadManager.Query query = new DownloadManager.Query();
        // The status filter lists every status, so the row is found whatever state the download is
        // in; the ID filter below narrows it to one download.
        query.setFilterByStatus(DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING | DownloadManager.STATUS_FAILED | DownloadManager.STATUS_PAUSED |DownloadManager.STATUS_SUCCESSFUL);
        // only look at the download this broadcast is about
        query.setFilterById(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0));
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor c = dm.query(query);
        // If no row matches, no database row is updated, but the cursor is still closed below.
        if(c.moveToFirst() && c.getCount()>0){
            int downloadStatus = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            // The ID is read again from the same extra, with the same default of 0, so it names
            // the download that was queried.
            Long ID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);

            if (downloadStatus == DownloadManager.STATUS_SUCCESSFUL){
                String uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

                ContentValues data =  new ContentValues();
                data.put("status", "1");
                data.put("file_path", uriString);

                Uri uriDownload = MovieContract.Download.buildDownloadUri();
                context.getContentResolver().update(uriDownload, data, "id_download = ? ", new String [] {Long.toString(ID)});
            }
            else {
                // Pending, running, paused and failed downloads all land in this branch, and only
                // the status column is changed.
                ContentValues data =  new ContentValues();
                data.put("status", "-1");
                Uri uriDownload = MovieContract.Download.buildDownloadUri();
                context.getContentResolver().update(uriDownload, data, "id_download = ? ", new String [] {Long.toString(ID)});
            }
        }
        c.close();
        System.out.println("got here");
    }
}
