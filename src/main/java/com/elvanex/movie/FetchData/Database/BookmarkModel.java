/*
 * Stores, updates, deletes and queries rows of the bookmark_film table through a MovieDBHelper.
 * Rows are matched either by alias or by a trakt_key that genTraktKey builds by joining tvshow,
 * trakt id and season. create_at is written as UTC text in yyyy-MM-dd'T'HH:mm:ss.SSS'Z' form, so
 * ORDER BY create_at sorts by time. The query methods return cursors already moved to the first
 * row, and callers own and close them. mirgateBookmark copies favoured rows of movie_details into
 * bookmark_film through addBookmark.
 */
package com.elvanex.movie.FetchData.Database;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;

public class BookmarkModel {
    private SQLiteDatabase db;
    /**
     * Static, so every new BookmarkModel replaces the helper seen by all instances.
     */
    public static MovieDBHelper dbHelper;
    public BookmarkModel(Activity context){
       dbHelper = new MovieDBHelper(context.getApplicationContext());
       db = dbHelper.getWritableDatabase();
    }

    /**
     * SQLiteDatabase.insert returns -1 on failure, so only a positive row id counts as success;
     * errors are logged, not thrown.
     */
    public boolean addBookmark(MovieBaseInfo item){
        boolean result = false;
        String trakt_key = genTraktKey(item);
        ContentValues cv = new ContentValues();
        cv.put("alias",item.getAlias());
        cv.put("trakt_key", trakt_key);
        cv.put("is_show",item.getTvshow());
        cv.put("trakt_id",item.getTrakt());
        cv.put("season",item.getSeason());
        cv.put("title",item.getTitle());
        cv.put("poster",item.getCover());

        // A caller-supplied timestamp longer than 5 characters is kept as is; otherwise the
        // current time in UTC is written.
        if(item.getCreateAt() != null && item.getCreateAt().length() > 5){
            try{
                cv.put("create_at",item.getCreateAt());
            } catch (Exception e){}

        } else {
            SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            s.setTimeZone(TimeZone.getTimeZone("UTC"));
            cv.put("create_at", s.format(new Date()));
        }

        long insertID = 0;
        try {
            db = dbHelper.getWritableDatabase();
            insertID = db.insert("bookmark_film",null,cv);
        } catch (Exception w){
            Log.e("Error DB",w.getMessage());
        }

        if(insertID > 0) { result = true; }
        return result;
    }


    /**
     * Tries the alias match first and returns on the first hit; only when the alias is empty or
     * matched nothing does it fall back to trakt_key for a positive trakt id.
     */
    public boolean updateBookmark(MovieBaseInfo item){
        boolean result = false;

        ContentValues cv = new ContentValues();
        String trakt_key = genTraktKey(item);

        if(item.getAlias() != null && item.getAlias().length() > 0) {

            cv.put("trakt_key", trakt_key);
            cv.put("is_show", item.getTvshow());
            cv.put("trakt_id", item.getTrakt());
            cv.put("season", item.getSeason());
            cv.put("poster", item.getCover());

            if (db.update("bookmark_film", cv, "alias = ?", new String[]{item.getAlias()}) > 0) {
                return true;
            }
        }

        // getTrakt() must hold an integer string, or parseInt throws to the caller.
        if( Integer.parseInt(item.getTrakt()) > 0) {
            // When the alias branch ran, cv still holds its fields and they are written too;
            // otherwise only alias and poster are set on the matched row.
            cv.put("alias", item.getAlias());
            cv.put("poster", item.getCover());

            if (db.update("bookmark_film", cv, "trakt_key = ?", new String[]{trakt_key}) > 0) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Deletes rows matching the alias (at least 2 characters) or, for a positive trakt id, the
     * trakt_key, joined with OR. Values are quoted with sqlEscapeString. With neither, nothing is
     * deleted.
     */
    public boolean deleteBookmark(MovieBaseInfo item){

        boolean result = false;

        String alias = item.getAlias();
        String trakt_key = genTraktKey(item);

        String querry = "";

        if (alias != null && alias.length() > 1) {
            querry = "alias = " + DatabaseUtils.sqlEscapeString(item.getAlias());
        }

        if (Integer.parseInt(item.getTrakt()) > 0) {
            // A length over 5 shows the alias clause is already present; e.g. alias "ab" gives
            // "alias = 'ab'" (12 characters), so the trakt clause is joined with OR.
            if(querry.length() > 5) {
                querry += " OR trakt_key= " + DatabaseUtils.sqlEscapeString(trakt_key);
            } else {
                querry = "trakt_key= " + DatabaseUtils.sqlEscapeString(trakt_key);
            }
        }

        if (querry.isEmpty()) {
            return result;
        }
        try {
            db =dbHelper.getWritableDatabase();
        // No whereArgs are passed because the values were already escaped into the clause.
        Integer deleteCount = db.delete("bookmark_film",querry, null);
        if( deleteCount > 0) {result = true;}
        } catch (Exception e) {
            Log.e("Error DB",e.getMessage());
        }

        return result;
    }

    public Cursor getBookmarkByMovieInfo(MovieBaseInfo item){
        String alias = item.getAlias();
        // A null alias becomes the text "null" through String.valueOf and matches only that
        // literal value.
        String query = "SELECT * FROM bookmark_film WHERE alias = " + DatabaseUtils.sqlEscapeString(String.valueOf(alias)) + " ;";

        Cursor rs = dbHelper.GetData(query);

        if (rs != null) {
            // On an empty result moveToFirst returns false, so callers should check getCount
            // before reading.
            rs.moveToFirst();
        }
        return rs;
    }

    public Cursor getListBookmarkSync(){
        // Ascending order returns the oldest bookmark first, unlike the DESC queries below.
        String query = "SELECT * FROM bookmark_film ORDER BY create_at ASC ;";
        Cursor rs = dbHelper.GetData(query);

        if (rs != null) {
            rs.moveToFirst();
        }
        return rs;
    }

    /**
     * isShow is compared as a bound string argument.
     */
    public boolean deleteBookmarkLocal(String isShow) {
        boolean result = false;

        try {
            db = dbHelper.getWritableDatabase();
            // Rows with trakt_id 0, such as those made by mirgateBookmark, are kept, and so are
            // the rows of the other type.
            Integer deletedRows = db.delete("bookmark_film", "trakt_id != 0 AND is_show = ?", new String[]{isShow});
            if(deletedRows > 0 ) {result = true;}
        } catch (Exception e){
        }

        return result;
    }

    public boolean deleteLogout() {
        boolean result = false;

        try {
            db = dbHelper.getWritableDatabase();
            // An empty where clause makes delete remove every row of the table.
            Integer deletedRows = db.delete("bookmark_film", "", null);
            if(deletedRows > 0 ) {result = true;}
            // The return value is overwritten here, so it depends only on whether history_film had
            // rows.
            deletedRows = db.delete("history_film", "", null);
            result = deletedRows > 0;

        } catch (Exception e){
            Log.e("Error DB",e.getMessage());
        }

        return result;
    }

    /**
     * A single compiled statement is reused for each item inside one transaction; if any insert
     * throws, setTransactionSuccessful is skipped, endTransaction rolls back every insert and the
     * exception reaches the caller. bindString rejects null, so every field must be non-null. The
     * result reflects only the last insert, and an empty list returns false.
     */
    public boolean insertMultiBookmark(ArrayList<MovieBaseInfo> item){
        boolean result = false;
        long insertID = 0;

        db = dbHelper.getWritableDatabase();
        String sql = "INSERT INTO bookmark_film(`alias`,`trakt_key`,`is_show`,`trakt_id`,`season`,`title`,`poster`,`create_at`) VALUES(?,?,?,?,?,?,?,?)";
        SQLiteStatement statement = db.compileStatement(sql);
        db.beginTransaction();


        try {
            for (MovieBaseInfo reduceItem : item) {
                String trakt_key = genTraktKey(reduceItem);

                String create_at = "";

                if (reduceItem.getCreateAt() != null && reduceItem.getCreateAt().length() > 5) {
                    try {
                        create_at = reduceItem.getCreateAt();
                    } catch (Exception e) {
                    }

                } else {
                    SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                    s.setTimeZone(TimeZone.getTimeZone("UTC"));
                    create_at = s.format(new Date());
                }

                statement.clearBindings();
                statement.bindString(1, reduceItem.getAlias());
                statement.bindString(2, trakt_key);
                statement.bindString(3, reduceItem.getTvshow());
                statement.bindString(4, reduceItem.getTrakt());
                statement.bindString(5, reduceItem.getSeason());
                statement.bindString(6, reduceItem.getTitle());
                statement.bindString(7, reduceItem.getCover());
                statement.bindString(8, create_at);

                insertID = statement.executeInsert();
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            statement.close();
        }

        if(insertID > 0) { result = true; }

        return result;
    }


    /**
     * Plain concatenation without separators, e.g. tvshow "1", trakt "123", season "2" gives
     * "11232".
     */
    public String genTraktKey(MovieBaseInfo item){
        return item.getTvshow() + item.getTrakt() + item.getSeason();
    }

    public Cursor getListBookmarkByType(String isShow){
        String query = "SELECT * FROM bookmark_film WHERE is_show = " + DatabaseUtils.sqlEscapeString(String.valueOf(isShow)) + "  ORDER BY create_at DESC ;";

        Cursor rs = dbHelper.GetData(query);

        if (rs != null) {
            rs.moveToFirst();
        }

        // Dumps the full result to the log at error level on every call.
        Log.e("DataBookmark",DatabaseUtils.dumpCursorToString(rs));

        return rs;
    }

    public Cursor getListBookmark(){

        String query = "SELECT * FROM bookmark_film ORDER BY create_at DESC  ;";
        Cursor rs = dbHelper.GetData(query);

        if (rs != null) {
            rs.moveToFirst();
        }
        return rs;
    }

    public void mirgateBookmark(){
        String query = "SELECT * FROM movie_details WHERE favoured = 1 ;";
        Cursor rs = dbHelper.GetData(query);

        if (rs.moveToFirst()) {
            do {
                try {
                String imdbId = rs.getString(rs.getColumnIndexOrThrow("id"));
                String isMovie = rs.getString(rs.getColumnIndexOrThrow("is_movie"));
                String movieTitle = rs.getString(rs.getColumnIndexOrThrow("title"));
                String movieCover = rs.getString(rs.getColumnIndexOrThrow("poster_path"));


                MovieBaseInfo movieBaseInfo;

                // Any is_movie text containing "true" selects "1" as the second constructor
                // argument, everything else "0".
                if(isMovie.contains("true")) {
                     movieBaseInfo = new MovieBaseInfo(imdbId,"1","0","0",movieTitle,movieCover);
                } else {
                    movieBaseInfo = new MovieBaseInfo(imdbId,"0","0","0",movieTitle,movieCover);
                }

                // Each row is inserted on its own; a failing row is logged and the loop moves on
                // to the next.
                addBookmark(movieBaseInfo);
                } catch (Exception e){
                    Log.e("Error",e.getMessage());
                }


            } while (rs.moveToNext());
        }
        rs.close();
    }
}
