/*
 * Keeps the app's local SQLite store on Android. SQLiteOpenHelper opens the file at schema version
 * 32 and calls onCreate for a new file, or onUpgrade when the stored version is lower. onCreate
 * builds the movie, TV, people, download, subtitle and history tables, then three tables keyed by
 * alias and trakt_key. onUpgrade brings an older file to those tables, with each step in its own
 * try block so a step that throws does not stop the later ones. Other code reads through GetData,
 * which returns a raw Cursor, and writes through QueryData, which runs one statement and drops any
 * error.
 */
package com.elvanex.movie.FetchData.Database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MovieDBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "dbbobby_2.db";
    /**
     * Raising this number makes installed copies run onUpgrade on their next open. Changing
     * DATABASE_NAME instead would open a new empty file, which then goes through onCreate.
     */
    private static final int DATABASE_VERSION = 32;
    private static Context context;
    /**
     * With UNIQUE (alias, trakt_key) ON CONFLICT REPLACE, an insert whose pair already exists
     * deletes the old row and inserts a new one. The row gets a new _id, and create_at is reset to
     * the insert time unless the insert supplies it. Rows with a NULL alias or trakt_key never
     * conflict, because SQLite treats NULLs in a UNIQUE constraint as distinct.
     */
    final String SQL_CREATE__TABLE_BOOKMARK_FILM = "CREATE TABLE bookmark_film ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "alias" + "  TEXT,"
            + "trakt_key" + "  TEXT,"
            + "is_show" + " INTEGER NOT NULL DEFAULT 0,"
            + "trakt_id" + " INTEGER NOT NULL DEFAULT 0,"
            + "season" + " INTEGER NOT NULL DEFAULT 0,"
            + "title" + "  TEXT,"
            + "poster" + "  TEXT,"
            + "create_at" + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP ,"
            + "UNIQUE (alias , trakt_key) ON CONFLICT REPLACE )";
    /**
     * Has the same columns and replace rule as bookmark_film but is a separate table, so the same
     * pair can appear in both.
     */
    final String SQL_CREATE__TABLE_HISTORY_FILM = "CREATE TABLE history_film ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "alias" + "  TEXT,"
            + "trakt_key" + "  TEXT,"
            + "is_show" + " INTEGER NOT NULL DEFAULT 0,"
            + "trakt_id" + " INTEGER NOT NULL DEFAULT 0,"
            + "season" + " INTEGER NOT NULL DEFAULT 0,"
            + "title" + "  TEXT,"
            + "poster" + "  TEXT,"
            + "create_at" + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP ,"
            + "UNIQUE (alias , trakt_key) ON CONFLICT REPLACE )";
    /**
     * Holds one poster per (alias, trakt_key). A later insert for the same pair replaces the
     * stored poster.
     */
    final String SQL_CREATE__TABLE_POSTER_FILM = "CREATE TABLE poster_film ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "alias" + "  TEXT,"
            + "trakt_key" + "  TEXT,"
            + "poster" + "  TEXT,"
            + "create_at" + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP ,"
            + "UNIQUE (alias , trakt_key) ON CONFLICT REPLACE )";
    final String SQL_CREATE__TABLE_SUBTITLE_OFFLINE = "CREATE TABLE subtitleoffline ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "language" + "  TEXT,"
            + "subtitlename" + "  TEXT,"
            + "rating" + "  TEXT,"
            + "subtitleid" + "  TEXT,"
            + "alias" + "  TEXT,"
            + "filename" + "  TEXT,"
            + "idsubfile" + "  TEXT,"
            + "UNIQUE (idsubfile) ON CONFLICT IGNORE)";

    /**
     * Nothing is opened here. The file is opened, and onCreate or onUpgrade runs, on the first
     * getReadableDatabase or getWritableDatabase call, which GetData and QueryData make.
     */
    public MovieDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Lets the caller choose the file name and version. If the version is lower than the one
     * stored in the file, SQLiteOpenHelper calls its default onDowngrade, which throws, because
     * this class does not define one.
     */
    public MovieDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                         int version) {
        super(context, name, factory, version);
    }

    /**
     * Runs the full SQL string with no bound arguments, so any values must already be written into
     * the string. It returns null if opening the database or the query throws, so callers must
     * check for null before moving the cursor. A returned Cursor belongs to the caller, who must
     * close it.
     */
    public Cursor GetData(String Squery_string) {

        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            cursor = db.rawQuery(Squery_string, null);
        } catch (Exception ex) {
            return null;
        }
        return cursor;
    }

    /**
     * Meant for statements that return no rows, such as INSERT, UPDATE, DELETE or CREATE. execSQL
     * runs a single statement. Any exception is swallowed, so the caller cannot tell whether the
     * change was made.
     */
    public void QueryData(String SQuery_string) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(SQuery_string);
        } catch (Exception ex) {
        }

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Numbers such as popularity and vote_average are stored as TEXT, so ORDER BY on them
        // compares strings, and "9.1" sorts after "10.5". Because of UNIQUE (id) ON CONFLICT
        // REPLACE, storing the same id from another page overwrites the row. Its page changes, and
        // favoured, shown and downloaded fall back to 0 unless the insert sets them.
        String CREATE_MOVIES_TABLE = "CREATE TABLE movies ("
                + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "page" + "  TEXT,"
                + "poster_path" + "  TEXT,"
                + "adult" + "  TEXT,"
                + "overview" + "  TEXT,"
                + "release_date" + "  TEXT,"
                + "id" + "  TEXT,"
                + "original_title" + "  TEXT,"
                + "original_language" + "  TEXT,"
                + "title" + "  TEXT,"
                + "backdrop_path" + "  TEXT,"
                + "popularity" + "  TEXT,"
                + "vote_count" + "  TEXT,"
                + "vote_average" + "  TEXT,"
                + "favoured" + " INTEGER NOT NULL DEFAULT 0,"
                + "shown" + " INTEGER NOT NULL DEFAULT 0,"
                + "downloaded" + " INTEGER NOT NULL DEFAULT 0,"
                + "mode" + " TEXT,"
                + "pref_lang" + " TEXT,"
                + "pref_adult" + " TEXT,"
                + "pref_region" + " TEXT,"
                + "is_movie" + "  TEXT,"
                + "UNIQUE (id) ON CONFLICT REPLACE)";

        // Holds one row per id. Saving an id that is already stored replaces the row, including
        // its title and poster_path.
        String CREATE_FAVOURITE_MOVIES_TABLE = "CREATE TABLE favourites_movies ("
                + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "id" + "  TEXT,"
                + "is_movie" + " INTEGER NOT NULL DEFAULT 0,"
                + "traktid" + " INTEGER NOT NULL DEFAULT 0,"
                + "season" + " INTEGER NOT NULL DEFAULT 0,"
                + "title" + "  TEXT,"
                + "poster_path" + "  TEXT,"
                + "UNIQUE (id) ON CONFLICT REPLACE)";

        // Holds one row per (movie_id, id_genres) pair, so the same genre can be linked to many
        // movies, but only once per movie.
        String CREATE_GENRES_TABLE = "CREATE TABLE genres ("
                + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "name" + "  TEXT,"
                + "alias" + "  TEXT,"
                + "image" + "  TEXT,"
                + "id_genres" + "  TEXT,"
                + "movie_id" + "  TEXT ,"
                + "UNIQUE (movie_id , id_genres) ON CONFLICT REPLACE)";

        // Holds one row per (movie_id, server_id) pair. A repeated pair replaces the earlier
        // server_name and is_master.
        String CREATE_SERVERS_TABLE = "CREATE TABLE servers ("
                + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "server_id" + "  TEXT,"
                + "server_name" + "  TEXT,"
                + "is_master" + "  TEXT,"
                + "movie_id" + "  TEXT ,"
                + "UNIQUE (movie_id , server_id) ON CONFLICT REPLACE)";

        // The history column is also added by onUpgrade, for files created before it was part of
        // this statement.
        String CREATE_MOVIE_DETAILS_TABLE = "CREATE TABLE movie_details ("
                + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "id" + "  TEXT,"
                + "imdb_id" + "  TEXT,"
                + "adult" + "  TEXT,"
                + "backdrop_path" + "  TEXT,"
                + "budget" + "  TEXT,"
                + "homepage" + "  TEXT,"
                + "original_language" + "  TEXT,"
                + "original_title" + "  TEXT,"
                + "overview" + "  TEXT,"
                + "popularity" + "  TEXT,"
                + "poster_path" + "  TEXT,"
                + "release_date" + "  TEXT,"
                + "revenue" + "  TEXT,"
                + "runtime" + "  TEXT,"
                + "status" + "  TEXT,"
                + "tagline" + "  TEXT,"
                + "title" + "  TEXT,"
                + "vote_average" + "  TEXT,"
                + "vote_count" + "  TEXT,"
                + "favoured" + " INTEGER NOT NULL DEFAULT 0,"
                + "history" + " INTEGER NOT NULL DEFAULT 0,"
                + "shown" + " INTEGER NOT NULL DEFAULT 0,"
                + "downloaded" + " INTEGER NOT NULL DEFAULT 0,"
                + "is_movie" + "  TEXT,"
                + "traktid" + " INTEGER NOT NULL DEFAULT 0, "
                + "season" + " INTEGER NOT NULL DEFAULT 0, "
                + "UNIQUE (id) ON CONFLICT REPLACE)";

        String CREATE_CREW_TABLE = "CREATE TABLE crew ("
                + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "credit_id" + "  TEXT,"
                + "department" + "  TEXT,"
                + "id" + "  TEXT,"
                + "job" + "  TEXT,"
                + "name" + "  TEXT,"
                + "profile_path" + "  TEXT,"
                + "movie_id" + "  TEXT,"
                + "UNIQUE (credit_id , movie_id) ON CONFLICT REPLACE)";

        String CREATE_PEOPLE_TABLE = "CREATE TABLE people ("
                + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "adult" + "  TEXT,"
                + "biography" + "  TEXT,"
                + "birthday" + "  TEXT,"
                + "deathday" + "  TEXT,"
                + "gender" + "  TEXT,"
                + "homepage" + "  TEXT,"
                + "id" + "  TEXT,"
                + "name" + "  TEXT,"
                + "place_of_birth" + "  TEXT,"
                + "popularity" + "  TEXT,"
                + "profile_path" + "  TEXT,"
                + "UNIQUE (id) ON CONFLICT REPLACE)";

        String CREATE_TV_TABLE = "CREATE TABLE tv ("
                + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "page" + "  TEXT,"
                + "poster_path" + "  TEXT,"
                + "overview" + "  TEXT,"
                + "first_air_date" + "  TEXT,"
                + "id" + "  TEXT,"
                + "original_name" + "  TEXT,"
                + "original_language" + "  TEXT,"
                + "name" + "  TEXT,"
                + "backdrop_path" + "  TEXT,"
                + "popularity" + "  TEXT,"
                + "vote_count" + "  TEXT,"
                + "vote_average" + "  TEXT,"
                + "favoured" + " INTEGER NOT NULL DEFAULT 0,"
                + "shown" + " INTEGER NOT NULL DEFAULT 0,"
                + "downloaded" + " INTEGER NOT NULL DEFAULT 0,"
                + "mode" + " TEXT,"
                + "pref_lang" + " TEXT,"
                + "pref_adult" + " TEXT,"
                + "pref_region" + " TEXT,"
                + "UNIQUE (id) ON CONFLICT REPLACE)";

        String CREATE_FAVOURITE_TV_TABLE = "CREATE TABLE favourites_tv ("
                + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "id" + "  TEXT,"
                + "UNIQUE (id) ON CONFLICT REPLACE)";

        // Holds one row per (episode_id, movie_id) pair. The same episode_id under a different
        // movie_id is a separate row.
        String CREATE_EPISODE_TABLE = "CREATE TABLE episode ("
                + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "episode_id" + "  TEXT,"
                + "episode_image" + "  TEXT,"
                + "episode_name" + "  TEXT,"
                + "server_name" + "  TEXT,"
                + "is_web" + "  TEXT,"
                + "server_alias" + "  TEXT,"
                + "did" + "  TEXT,"
                + "streaming" + "  TEXT,"
                + "movie_id" + "  TEXT,"
                + "imdb" + "  TEXT,"
                + "UNIQUE (episode_id , movie_id) ON CONFLICT REPLACE)";

        // The imdb column is also added in onUpgrade for older files. Re-saving an id_download
        // replaces the whole row, including status and file_path.
        String CREATE_DOWNLOAD_TABLE = "CREATE TABLE download ("
                + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "id_download" + "  TEXT,"
                + "status" + "  TEXT,"
                + "total_bytes" + "  TEXT,"
                + "file_path" + "  TEXT,"
                + "title" + "  TEXT,"
                + "thumb" + "  TEXT,"
                + "serial_id" + "  TEXT,"
                + "source" + "  TEXT,"
                + "episode_alias" + "  TEXT,"
                + "episode_id" + "  TEXT,"
                + "imdb" + "  TEXT,"
                + "UNIQUE (id_download) ON CONFLICT REPLACE)";

        // Only one row can exist per id_old value. Inserting a second row with the same id_old
        // replaces the first, even when id differs.
        String CREATE_SIMILAR_MOVIE_TABLE = "CREATE TABLE similar_movies ("
                + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "id_old" + "  TEXT,"
                + "page" + "  TEXT,"
                + "poster_path" + "  TEXT,"
                + "adult" + "  TEXT,"
                + "overview" + "  TEXT,"
                + "release_date" + "  TEXT,"
                + "id" + "  TEXT,"
                + "original_title" + "  TEXT,"
                + "original_language" + "  TEXT,"
                + "title" + "  TEXT,"
                + "backdrop_path" + "  TEXT,"
                + "popularity" + "  TEXT,"
                + "vote_count" + "  TEXT,"
                + "vote_average" + "  TEXT,"
                + "favoured" + " INTEGER NOT NULL DEFAULT 0,"
                + "shown" + " INTEGER NOT NULL DEFAULT 0,"
                + "downloaded" + " INTEGER NOT NULL DEFAULT 0,"
                + "UNIQUE (id_old) ON CONFLICT REPLACE)";

        // Unlike the other tables, this one uses ON CONFLICT IGNORE. A second insert with an
        // existing idsubfile is dropped without error, and the first row is kept.
        String CREATE__TABLE_SUBTITLE_OFFLINE = "CREATE TABLE subtitleoffline ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "language" + "  TEXT,"
                + "subtitlename" + "  TEXT,"
                + "rating" + "  TEXT,"
                + "subtitleid" + "  TEXT,"
                + "alias" + "  TEXT,"
                + "filename" + "  TEXT,"
                + "idsubfile" + "  TEXT,"
                + "UNIQUE (idsubfile) ON CONFLICT IGNORE)";

        String CREATE_HISTORY_MOVIE_TABLE = "CREATE TABLE history_movies ("
                + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "id" + "  TEXT,"
                + "UNIQUE (id) ON CONFLICT REPLACE)";
        // onCreate runs only for a file that has no schema yet. SQLiteOpenHelper wraps it in a
        // transaction, so a throw here leaves no partial set of tables, and the next open tries
        // again.
        db.execSQL(CREATE_MOVIES_TABLE);
        db.execSQL(CREATE_FAVOURITE_MOVIES_TABLE);
        db.execSQL(CREATE_GENRES_TABLE);
        db.execSQL(CREATE_SERVERS_TABLE);
        db.execSQL(CREATE_MOVIE_DETAILS_TABLE);
        db.execSQL(CREATE_CREW_TABLE);
        db.execSQL(CREATE_PEOPLE_TABLE);
        db.execSQL(CREATE_TV_TABLE);
        db.execSQL(CREATE_FAVOURITE_TV_TABLE);
        db.execSQL(CREATE_EPISODE_TABLE);
        db.execSQL(CREATE_DOWNLOAD_TABLE);
        db.execSQL(CREATE_SIMILAR_MOVIE_TABLE);
        db.execSQL(CREATE__TABLE_SUBTITLE_OFFLINE);
        db.execSQL(CREATE_HISTORY_MOVIE_TABLE);

        //create database trakt
        db.execSQL("DROP TABLE IF EXISTS bookmark_film");
        // On a new file the preceding DROP finds nothing. These CREATE strings are fields, so
        // onUpgrade uses the same schema for the three trakt tables.
        db.execSQL(SQL_CREATE__TABLE_BOOKMARK_FILM);

        db.execSQL("DROP TABLE IF EXISTS history_film");
        db.execSQL(SQL_CREATE__TABLE_HISTORY_FILM);

        db.execSQL("DROP TABLE IF EXISTS poster_film");
        db.execSQL(SQL_CREATE__TABLE_POSTER_FILM);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // SQLiteOpenHelper calls onUpgrade only with newVersion greater than oldVersion, so this
        // holds on those calls. The body never checks which version it starts from. Every step
        // runs on any upgrade, and each relies on its catch to skip work already done.
        if (newVersion > oldVersion) {
            try {
                // On a file that already has the column, ALTER TABLE throws a duplicate-column
                // error, and the empty catch ignores it.
                db.execSQL(
                        "ALTER TABLE movie_details ADD COLUMN " + "history" + " INTEGER NOT NULL DEFAULT 0 ");
            } catch (Exception ex) {

            }
            try {
                db.execSQL(
                        "ALTER TABLE download ADD COLUMN " + "imdb" + " TEXT ");
            } catch (Exception ex) {

            }
            try {
                // Because of this DROP, every upgrade empties subtitleoffline, so stored subtitle
                // rows are lost even when the table already had this schema.
                db.execSQL("DROP TABLE IF EXISTS subtitleoffline");
                db.execSQL("CREATE TABLE subtitleoffline (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT," + "language" + "  TEXT," + "subtitlename" + "  TEXT," + "rating" + "  TEXT," + "subtitleid" + "  TEXT," + "alias" + "  TEXT," + "filename" + "  TEXT," + "idsubfile" + "  TEXT," + "UNIQUE (idsubfile) ON CONFLICT IGNORE)");

            } catch (Exception ex) {

            }
            // These CREATEs have no DROP or IF NOT EXISTS and share one try block. If
            // bookmark_film already exists, its CREATE throws, and the two statements after it in
            // this block are not run.
            try {
                //create database trakt
                db.execSQL(SQL_CREATE__TABLE_BOOKMARK_FILM);

                db.execSQL(SQL_CREATE__TABLE_HISTORY_FILM);

                db.execSQL(SQL_CREATE__TABLE_POSTER_FILM);
            } catch (Exception ex) {

            }
            try {
                // An install from before the history table gets it here; on others it exists and
                // the CREATE throws.
                db.execSQL("CREATE TABLE history_movies (_id INTEGER PRIMARY KEY AUTOINCREMENT,id  TEXT,UNIQUE (id) ON CONFLICT REPLACE)");
            } catch (Exception ex) {

            }
        }
    }
}
