package com.elvanex.movie.FetchData.Asynctask;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;

import com.elvanex.movie.FetchData.Database.MovieDBHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills the poster cache a Trakt sync reads (prefs "poster", key "poster_json": a JSON object of
 * trakt_key to poster URL) with the posters the saved rows hold, so that rows downloaded again from
 * Trakt, which carry none, get theirs back.
 */
public class FetchHeader extends AsyncTask<String, Void, Void> {
    private final Context context;

    public FetchHeader(Activity activity) {
        this.context = activity.getApplicationContext();
    }

    @Override
    protected Void doInBackground(String... params) {
        SharedPreferences prefs = context.getSharedPreferences("poster", Context.MODE_PRIVATE);
        JSONObject posters;
        try {
            posters = new JSONObject(prefs.getString("poster_json", ""));
        } catch (JSONException e) {
            posters = new JSONObject();
        }
        Cursor cursor = new MovieDBHelper(context).getReadableDatabase().rawQuery(
                "SELECT trakt_key, poster FROM history_film WHERE trakt_id != 0 AND length(poster) > 5"
                        + " UNION ALL SELECT trakt_key, poster FROM bookmark_film WHERE trakt_id != 0 AND length(poster) > 5", null);
        try {
            while (cursor.moveToNext()) {
                posters.put(cursor.getString(0), cursor.getString(1));
            }
        } catch (JSONException e) {
            return null;
        } finally {
            cursor.close();
        }
        prefs.edit().putString("poster_json", posters.toString()).apply();
        return null;
    }
}
