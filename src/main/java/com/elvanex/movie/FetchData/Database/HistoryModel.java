/*
 * Keeps a watch history and a bookmark list in local SQLite tables, and moves entries out of an
 * older movie_details table. Most methods take a database from the shared helper, build
 * ContentValues or a where clause from a MovieBaseInfo, and run one insert, delete or query. Rows
 * are matched either by alias or by a trakt_key built from the type, trakt id and season.
 * Migration runs in two steps: a local query collects old ids, then a POST request returns trakt
 * ids. Those ids are paired with the old rows by position, and each row is rewritten as a bookmark
 * or history entry and then removed.
 */
package com.elvanex.movie.FetchData.Database;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elvanex.movie.Data.TraktLocal;
import com.elvanex.movie.R;
import com.elvanex.movie.Utils.Utility;
import com.elvanex.movie.Utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryModel {

    /**
     * Write methods fetch this again from dbHelper before use, so a handle closed by an earlier
     * call is not reused.
     */
    private SQLiteDatabase db;
    /**
     * Static, so each new HistoryModel replaces the helper for every instance.
     */
    public static MovieDBHelper dbHelper;

    public HistoryModel(Activity activity){
        // The application context is passed, so the static helper holds no reference to the
        // activity itself.
        dbHelper = new MovieDBHelper(activity.getApplicationContext());
        db = dbHelper.getWritableDatabase();
    }

    /**
     * Unlike addHistory, nothing is deleted first. Returns true only for a positive row id;
     * SQLiteDatabase.insert gives -1 on failure, and a thrown exception is logged and also gives
     * false.
     */
    public boolean addBookmark(MovieBaseInfo info){
        long newRowId = 0;
        String traktKey = genTraktKey(info);
        ContentValues values = new ContentValues();
        values.put("alias", info.getAlias());
        values.put("trakt_key", traktKey);
        values.put("is_show", info.getTvshow());
        values.put("trakt_id", info.getTrakt());
        values.put("season", info.getSeason());

        values.put("title", info.getTitle());
        values.put("poster", info.getCover());

        try {
            db = dbHelper.getWritableDatabase();
            newRowId = db.insert( "bookmark_film", null, values);
        }catch (Exception e){
            Log.e("Error DB", e.getMessage());
        }
        return newRowId>0;
    }

    /**
     * Earlier rows with the same alias or trakt_key are removed before the insert, so a title
     * keeps one history row carrying its latest time.
     */
    public boolean addHistory(MovieBaseInfo info){
        //xoa truoc khi Insert
        deleteHistory(info);

        long newRowId = 0;
        String traktKey = genTraktKey(info);
        ContentValues values = new ContentValues();
        values.put("alias", info.getAlias());
        values.put("trakt_key", traktKey);
        values.put("is_show", info.getTvshow());
        values.put("trakt_id", info.getTrakt());
        values.put("season", info.getSeason());

        values.put("title", info.getTitle());
        values.put("poster", info.getCover());

        // A supplied time longer than five characters is stored as given; null or shorter values
        // are replaced by the current time.
        if (info.getCreateAt() != null && info.getCreateAt().length() > 5){
            try {
                values.put("create_at", info.getCreateAt());
            } catch (Exception e){

            }
        } else {
            // UTC with milliseconds in a fixed-width layout, so text ordering on create_at matches
            // time order for values written here.
            SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            s.setTimeZone(TimeZone.getTimeZone("UTC"));
            values.put("create_at", s.format(new Date()));
        }

        try {
            db = dbHelper.getWritableDatabase();
            newRowId = db.insert( "history_film", null, values);
            // The handle is closed here; later methods call getWritableDatabase again before they
            // touch db.
            db.close();
        }catch (Exception e){
            Log.e("Error DB", e.getMessage());
        }
        return newRowId>0;
    }

    /**
     * isShow is compared as text with is_show. Returns true only when at least one row went; any
     * exception is swallowed and gives false.
     */
    public boolean deleteAll(String isShow){
        int delete = 0;

        try {
            db = dbHelper.getWritableDatabase();
            delete = db.delete("history_film",
                    "is_show = ?",
                    new String[]{isShow});
        }catch (Exception e){

        }
        return delete>0;
    }

    public boolean deleteHistory(MovieBaseInfo info){
        int delete = 0;

        final String alias = info.getAlias();
        String traktKey = genTraktKey(info);

        String where = "";
        ArrayList<String> whereArgs = new ArrayList<>();
        // Aliases of one character or less are not used for matching.
        if(alias != null && alias.length() > 1){
            where = "alias= ?";
            whereArgs.add(info.getAlias());
        }

        // A trakt id that is not numeric throws NumberFormatException here, outside the try, so
        // the caller receives it.
        if(Integer.parseInt(info.getTrakt()) > 0){
            // Only the alias clause can already be present; "alias= ?" is eight characters, so
            // this check tells whether to join with OR. Example: alias "abc", trakt "42", type
            // "0", season "0" gives "alias= ? OR trakt_key= ?" with args ["abc", "0420"].
            if (where.length() > 5){
                where = where + " OR "+"trakt_key= ?";
            }else{
                where = "trakt_key= ?";
            }
            whereArgs.add(traktKey);
        }
        // With neither an alias nor a trakt id there is no row to match, and nothing is deleted.
        if (where.isEmpty()) {
            return false;
        }
        try {
            db = dbHelper.getWritableDatabase();
            delete = db.delete("history_film",
                    where,
                    whereArgs.toArray(new String[0]));
            db.close();
        }catch (Exception e){
            Log.e("Error DB", e.getMessage());
        }
        return delete>0;
    }

    /**
     * Keeps rows whose trakt_id is 0 and removes the others of one type; isShow is compared with
     * the stored is_show.
     */
    public boolean deleteHistoryLocal(String isShow){
        int delete = 0;

        try {
            db = dbHelper.getWritableDatabase();
            delete = db.delete("history_film",
                    "trakt_id != 0 AND is_show = ?",
                    new String[]{isShow});
        }catch (Exception e){
        }
        return delete>0;
    }

    public void deleteOldHistory(MovieBaseInfo info){
        final String alias = info.getAlias();
        genTraktKey(info);

        // A row without an id is matched by its null id, so the other rows stay.
        String where = "id IS NULL";
        String[] whereArgs = null;
        // In movie_details the alias is stored in the id column.
        if(alias != null){
            where = "id= ?";
            whereArgs = new String[]{info.getAlias()};
        }
        try {
            db = dbHelper.getWritableDatabase();
            db.delete("movie_details",
                    where,
                    whereArgs);
            db.close();
        }catch (Exception e){
            Log.e("Error DB", e.getMessage());
        }
    }

    /**
     * Oldest first. The cursor is left on its first row and is owned by the caller, who must close
     * it.
     */
    public Cursor getListHistorySync() {
        String sqlSelect = "SELECT * FROM " +
                "history_film " +
                "ORDER BY create_at ASC ;";
        Cursor cursor = dbHelper.GetData(sqlSelect);
        cursor.moveToFirst();

        return cursor;
    }

    /**
     * Newest first; the caller closes the cursor.
     */
    public Cursor getListHistory() {
        String sqlSelect = "SELECT * FROM " +
                "history_film " +
                "ORDER BY create_at DESC" +
                " ;";
        Cursor cursor = dbHelper.GetData(sqlSelect);
        cursor.moveToFirst();

        return cursor;
    }

    /**
     * The type is bound as a parameter, so its value is never spliced into the SQL text.
     */
    public Cursor getListHistoryByType(String isttvShow) {
        String sqlSelect = "SELECT * FROM " +
                "history_film " +
                "WHERE is_show = ? " +
                " ORDER BY create_at DESC ;";
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sqlSelect, new String[]{isttvShow});
        cursor.moveToFirst();

        return cursor;
    }

    /**
     * Matches on alias alone; the trakt_key is not consulted.
     */
    public Cursor getHistoryByMovieInfo(MovieBaseInfo info){
        String sqlSelect = "SELECT * FROM " +
                "history_film " +
                "WHERE alias = ? " +
                ";";
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sqlSelect, new String[]{info.getAlias()});
        cursor.moveToFirst();

        return cursor;
    }

    /**
     * Plain concatenation with no separator. Example: type "1", trakt "123", season "2" gives
     * "11232".
     */
    public String genTraktKey(MovieBaseInfo info){
        return info.getTvshow()+info.getTrakt()+info.getSeason();
    }

    /**
     * Same row layout as addHistory, but no matching rows are deleted first, so entries are
     * inserted exactly as given.
     */
    public boolean addHistorySync(MovieBaseInfo info){
        long newRowId = 0;
        String traktKey = genTraktKey(info);
        ContentValues values = new ContentValues();
        values.put("alias", info.getAlias());
        values.put("trakt_key", traktKey);
        values.put("is_show", info.getTvshow());
        values.put("trakt_id", info.getTrakt());
        values.put("season", info.getSeason());

        values.put("title", info.getTitle());
        values.put("poster", info.getCover());

        if (info.getCreateAt() != null && info.getCreateAt().length() > 5){
            try {
                values.put("create_at", info.getCreateAt());
            } catch (Exception e){

            }
        } else {
            SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            s.setTimeZone(TimeZone.getTimeZone("UTC"));
            values.put("create_at", s.format(new Date()));
        }

        try {
            db = dbHelper.getWritableDatabase();
            newRowId = db.insert( "history_film", null, values);
            db.close();
        }catch (Exception e){
            Log.e("Error DB", e.getMessage());
        }
        return newRowId>0;
    }

    /**
     * One compiled statement is reused for every item inside one transaction.
     */
    public boolean insertMultiHistory(ArrayList<MovieBaseInfo> rsList){
        db = dbHelper.getWritableDatabase();
        SQLiteStatement insert = db.compileStatement("INSERT INTO history_film(`alias`,`trakt_key`,`is_show`,`trakt_id`,`season`,`title`,`poster`,`create_at`) VALUES(?,?,?,?,?,?,?,?)");
        long newRowId = 0;

        // If any item throws, setTransactionSuccessful is skipped and endTransaction rolls back
        // every row of this call.
        db.beginTransaction();
        try {
            //Insert
            for (MovieBaseInfo item : rsList) {

                String traktKey = genTraktKey(item);
                String createAt = "";
                if (item.getCreateAt() != null && item.getCreateAt().length() > 5){
                    try {
                        createAt = item.getCreateAt();
                    } catch (Exception e){

                    }
                } else {
                    SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                    s.setTimeZone(TimeZone.getTimeZone("UTC"));
                    createAt = s.format(new Date());
                }

                // Clears the previous item's values before binding. bindString rejects null, so an
                // item with a null field throws and aborts the batch.
                insert.clearBindings();
                insert.bindString(1,item.getAlias());
                insert.bindString(2,traktKey);
                insert.bindString(3,item.getTvshow());
                insert.bindString(4,item.getTrakt());
                insert.bindString(5,item.getSeason());

                insert.bindString(6,item.getTitle());
                insert.bindString(7,item.getCover());
                insert.bindString(8,createAt);

                // Only the last item's row id is kept, so the result reports the final insert; an
                // empty list returns false.
                newRowId = insert.executeInsert();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            insert.close();
        }
        return newRowId > 0;
    }

    /**
     * Rows marked as history or favoured are collected, and their ids are joined with a trailing
     * comma. Example: "ab" and "cd" give "ab,cd,".
     */
    public void mirgateOldDBBookmarkHisotry(final Context context) {
        String sqlSelect = "SELECT * FROM " +
                "movie_details " +
                "WHERE history = 1 OR favoured = 1 ;";
        Cursor cursor = dbHelper.GetData(sqlSelect);
        String alias = "";

        // Rows whose id cannot be read are logged and skipped.
        if (cursor.moveToFirst()) {
            do {
                try {
                    String id = cursor.getString(cursor.getColumnIndexOrThrow("id"));
                    alias = alias + id + ",";
                } catch (Exception e) {
                    Log.e("Error", e.getMessage());
                }
            } while (cursor.moveToNext());
        }
        // Example: "ab,cd," is six characters and is sent; a single "abc," is four and is not.
        if(alias.length() > 5) {
            // The same cursor is handed on, so the response can walk these rows again; it stays
            // open until then.
            getTraktBookmarkLocal(context, alias, cursor);
        }
    }

    /**
     * Sends the joined ids as "malias" and converts each old row once the response arrives on
     * Volley's listener.
     */
    void getTraktBookmarkLocal(final Context context, final String aliasString, final Cursor cursor){
        final String appVer = context.getString(R.string.app_version_b);
        // The address is the base URL from Utils.getUrlDecrypt, then the app version, then
        // "/getTrakt".
        String urlGetTrakt = Utils.getUrlDecrypt(context) + appVer + "/getTrakt";
        StringRequest mStringRequest = new StringRequest(Request.Method.POST, urlGetTrakt, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    ArrayList<TraktLocal> rsList = new ArrayList<>();
                    JSONObject json = new JSONObject(response);
                    JSONArray array = json.getJSONArray("data");

                    // Each entry must carry traktId, show and season; a missing key throws
                    // JSONException, which ends the whole handler before any row is converted.
                    for (int i=0; i<array.length(); i++){

                        JSONObject item = array.getJSONObject(i);
                        boolean is_show = item.getBoolean("show");
                        int season = item.getInt("season");
                        rsList.add(new TraktLocal(item.getInt("traktId"), is_show, season));
                    }

                    // The cursor is rewound, because the first pass in mirgateOldDBBookmarkHisotry
                    // left it past its last row.
                    if (cursor.moveToFirst()) {
                        int location = 0;
                        do {
                            try {
                                String id = cursor.getString(cursor.getColumnIndexOrThrow("id"));
                                String is_movie = cursor.getString(cursor.getColumnIndexOrThrow("is_movie"));
                                String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                                String poster = cursor.getString(cursor.getColumnIndexOrThrow("poster_path"));

                                // The server list is paired with the cursor by position. If it has
                                // fewer entries, get throws and that row is logged and skipped.
                                String trakt = String.valueOf(rsList.get(location).getTraktId());
                                String season = String.valueOf( rsList.get(location).getSeason());

                                MovieBaseInfo item;
                                // A row whose is_movie text contains "true" gets "1" as the second
                                // argument, and any other row gets "0".
                                if(is_movie.contains("true"))
                                    item = new MovieBaseInfo(id, "1" ,trakt ,season, title, poster);
                                else
                                    item = new MovieBaseInfo(id, "0" ,trakt ,season, title, poster);

                                // A row can be both favoured and history, and is then written to
                                // both tables.
                                int favoured = cursor.getInt(cursor.getColumnIndexOrThrow("favoured"));
                                int history = cursor.getInt(cursor.getColumnIndexOrThrow("history"));

                                //Add bookmark
                                if(favoured == 1){
                                    addBookmark(item);
                                }
                                //Add history
                                if(history == 1){
                                    // addHistory closes the database after its insert; the
                                    // deletion that follows reopens it through the helper.
                                    addHistory(item);
                                }
                                //remove the migrated row from the old table
                                deleteOldHistory(item);
                            } catch (Exception e) {
                                // Failures are caught per row, so one bad row does not stop the
                                // rows after it.
                                Log.e("Error", e.getMessage());
                            }
                            // The position advances with every row, so a row that fails leaves the
                            // next rows their own server entries.
                            location++;

                        } while (cursor.moveToNext());
                    }

                } catch (JSONException e) {
                    // A malformed response body leaves every old row in place.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Network or server errors are ignored, so the old rows stay until a later migration
            // attempt.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The ids go as a form parameter in the POST body, still carrying their trailing
                // comma.
                Map<String,String> params = new HashMap<>();
                params.put("malias", aliasString);

                return params;
            }

            @Override
            public Map<String,String> getHeaders() throws AuthFailureError {
                // The user agent is built from the app version string and the device's default
                // user agent.
                String custom_user_agent = "CotoMoviesAndroid/"+context.getString(R.string.app_version_b)+ " - " + Utility.getDefaultUserAgentString(context);
                Map<String,String> headers = new HashMap<>();
                headers.put("User-Agent", custom_user_agent);
                return headers;
            }
        };
        // A new request queue is created for each call.
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        requestQueue.add(mStringRequest);
    }

}
