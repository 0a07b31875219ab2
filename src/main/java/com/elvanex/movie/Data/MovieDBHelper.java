/*
 * Creates and opens the app's local SQLite store and gives the rest of the program two raw-SQL
 * entry points, one for statements and one for queries. SQLiteOpenHelper opens the file lazily on
 * the first getWritableDatabase or getReadableDatabase call. On that call it runs onCreate when
 * the file does not exist yet, or onUpgrade when the stored version is lower than the one passed
 * to the constructor. onCreate builds the full current schema in one pass. onUpgrade patches older
 * files step by step, so the two must stay in step whenever a table or column changes.
 */
package com.elvanex.movie.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MovieDBHelper extends SQLiteOpenHelper {
    /**
     * Name of the database file on the device; changing it makes the helper open a new, empty file
     * rather than migrate the existing one.
     */
    private static final String DATABASE_NAME = "dbbobby_2.db";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file. Raising it makes
     * existing installs run onUpgrade, while fresh installs only run onCreate, so any column added
     * in onCreate must also be reachable through onUpgrade.
     */
    private static final int DATABASE_VERSION = 19;


    /**
     * Lets the caller choose the file name and version. A version other than DATABASE_VERSION
     * still goes through the same onCreate and onUpgrade below.
     */
    public MovieDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Default constructor used with the fixed file name and schema version above.
     */
    public MovieDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }


    /**
     * Runs a statement that returns no rows (INSERT, UPDATE, DELETE, DDL). Every exception,
     * including one from opening the database, is caught here and not reported, so callers cannot
     * tell whether the statement ran.
     */
    public void QueryData(String sSql) {
        try {
            // Opening here may trigger onCreate or onUpgrade the first time any method touches the
            // database.
            SQLiteDatabase database = getWritableDatabase();
            database.execSQL(sSql);
        } catch (Exception e) {
        }
    }

    /**
     * Returns a cursor over the rows of the given query, or null if opening or running it throws,
     * so callers must check for null. The caller owns the returned cursor and has to close it. The
     * SQL is passed with no bind arguments, so any values must already be written into the string.
     */
    public Cursor GetData(String sSql) {
        try {
            SQLiteDatabase database = getReadableDatabase();
            // rawQuery with null selectionArgs means the SQL may contain no ? placeholders.
            return database.rawQuery(sSql, null);
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Runs only when the database file does not exist yet, and builds every table at its newest
     * shape. The history column and the download imdb column are therefore already present here
     * and need no upgrade.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // ON CONFLICT REPLACE on id means inserting a second row with id "550" deletes the first
        // and inserts a new one. The new row gets a fresh _id, and favoured, shown and downloaded
        // fall back to 0 unless the insert supplies them.
        final String CREATE_TABLE_MOVIES = "CREATE TABLE movies (_id INTEGER PRIMARY KEY AUTOINCREMENT,page  TEXT,poster_path  TEXT,adult  TEXT,overview  TEXT,release_date  TEXT,id  TEXT,original_title  TEXT,original_language  TEXT,title  TEXT,backdrop_path  TEXT,popularity  TEXT,vote_count  TEXT,vote_average  TEXT,favoured INTEGER NOT NULL DEFAULT 0,shown INTEGER NOT NULL DEFAULT 0,downloaded INTEGER NOT NULL DEFAULT 0,mode TEXT,pref_lang TEXT,pref_adult TEXT,pref_region TEXT,is_movie  TEXT,UNIQUE (id) ON CONFLICT REPLACE)";
        sqLiteDatabase.execSQL(CREATE_TABLE_MOVIES);


        // Holds only ids. It is a separate table from the favoured flag on movies, so the two are
        // not linked by the schema.
        final String CREATE_TABLE_MOVIEFAVOURED = "CREATE TABLE favourites_movies (_id INTEGER PRIMARY KEY AUTOINCREMENT,id  TEXT,UNIQUE (id) ON CONFLICT REPLACE)";
        sqLiteDatabase.execSQL(CREATE_TABLE_MOVIEFAVOURED);

        // Uniqueness is on the pair (movie_id, id), so the same video id stored under two
        // different movie_id values stays as two rows.
        final String CREATE_TABLE_VIDEOS = "CREATE TABLE videos (_id INTEGER PRIMARY KEY AUTOINCREMENT,id  TEXT,key  TEXT,name  TEXT,site  TEXT,size  TEXT,type  TEXT,movie_id  TEXT ,UNIQUE (movie_id , id) ON CONFLICT REPLACE)";
        sqLiteDatabase.execSQL(CREATE_TABLE_VIDEOS);

        // This table has no UNIQUE constraint, so inserting the same review twice leaves two rows.
        final String CREATE_TABLE_REVIEWS = "CREATE TABLE reviews (_id INTEGER PRIMARY KEY AUTOINCREMENT,page  TEXT,total_page  TEXT,total_results  TEXT,id_reviews  TEXT,author  TEXT ,content  TEXT,url  TEXT,movie_id  TEXT )";
        sqLiteDatabase.execSQL(CREATE_TABLE_REVIEWS);


        // Keyed by (movie_id, id_genres). Re-saving a movie's genres replaces matching rows but
        // does not remove genres absent from the new list.
        final String CREATE_TABLE_GENRES = "CREATE TABLE genres (_id INTEGER PRIMARY KEY AUTOINCREMENT,name  TEXT,alias  TEXT,image  TEXT,id_genres  TEXT,movie_id  TEXT ,UNIQUE (movie_id , id_genres) ON CONFLICT REPLACE)";
        sqLiteDatabase.execSQL(CREATE_TABLE_GENRES);

        final String CREATE_TABLE_SERVERS = "CREATE TABLE servers (_id INTEGER PRIMARY KEY AUTOINCREMENT,server_id  TEXT,server_name  TEXT,is_master  TEXT,movie_id  TEXT ,UNIQUE (movie_id , server_id) ON CONFLICT REPLACE)";
        sqLiteDatabase.execSQL(CREATE_TABLE_SERVERS);


        // Includes the history flag, which older files receive through the ALTER TABLE in
        // onUpgrade.
        final String CREATE_TABLE_MOVIES_DETAILS = "CREATE TABLE movie_details (_id INTEGER PRIMARY KEY AUTOINCREMENT,id  TEXT,imdb_id  TEXT,adult  TEXT,backdrop_path  TEXT,budget  TEXT,homepage  TEXT,original_language  TEXT,original_title  TEXT,overview  TEXT,popularity  TEXT,poster_path  TEXT,release_date  TEXT,revenue  TEXT,runtime  TEXT,status  TEXT,tagline  TEXT,title  TEXT,vote_average  TEXT,vote_count  TEXT,favoured INTEGER NOT NULL DEFAULT 0,history INTEGER NOT NULL DEFAULT 0,shown INTEGER NOT NULL DEFAULT 0,downloaded INTEGER NOT NULL DEFAULT 0,is_movie  TEXT,UNIQUE (id) ON CONFLICT REPLACE)";
        sqLiteDatabase.execSQL(CREATE_TABLE_MOVIES_DETAILS);


        // Cast rows are unique per (movie_id, cast_id). Crew rows below use (credit_id, movie_id)
        // instead.
        final String CREATE_TABLE_CAST = "CREATE TABLE cast (_id INTEGER PRIMARY KEY AUTOINCREMENT,cast_id  TEXT,character  TEXT,credit_id  TEXT,id  TEXT,name  TEXT,order_cast  TEXT,profile_path  TEXT,movie_id  TEXT,UNIQUE (movie_id , cast_id) ON CONFLICT REPLACE)";
        sqLiteDatabase.execSQL(CREATE_TABLE_CAST);


        final String CREATE_TABLE_CREW = "CREATE TABLE crew (_id INTEGER PRIMARY KEY AUTOINCREMENT,credit_id  TEXT,department  TEXT,id  TEXT,job  TEXT,name  TEXT,profile_path  TEXT,movie_id  TEXT,UNIQUE (credit_id , movie_id) ON CONFLICT REPLACE)";
        sqLiteDatabase.execSQL(CREATE_TABLE_CREW);


        // Uniqueness is on id_old alone, so at most one row per id_old value is kept. A later
        // insert with the same id_old replaces the earlier row whatever its id.
        final String CREATE_TABLE_SIMILAR_MOVIES = "CREATE TABLE similar_movies (_id INTEGER PRIMARY KEY AUTOINCREMENT,id_old  TEXT,page  TEXT,poster_path  TEXT,adult  TEXT,overview  TEXT,release_date  TEXT,id  TEXT,original_title  TEXT,original_language  TEXT,title  TEXT,backdrop_path  TEXT,popularity  TEXT,vote_count  TEXT,vote_average  TEXT,favoured INTEGER NOT NULL DEFAULT 0,shown INTEGER NOT NULL DEFAULT 0,downloaded INTEGER NOT NULL DEFAULT 0,UNIQUE (id_old) ON CONFLICT REPLACE)";
        sqLiteDatabase.execSQL(CREATE_TABLE_SIMILAR_MOVIES);

        final String CREATE_TABLE_PEOPLE = "CREATE TABLE people (_id INTEGER PRIMARY KEY AUTOINCREMENT,adult  TEXT,biography  TEXT,birthday  TEXT,deathday  TEXT,gender  TEXT,homepage  TEXT,id  TEXT,name  TEXT,place_of_birth  TEXT,popularity  TEXT,profile_path  TEXT,UNIQUE (id) ON CONFLICT REPLACE)";
        sqLiteDatabase.execSQL(CREATE_TABLE_PEOPLE);


        final String CREATE_TABLE_TV = "CREATE TABLE tv (_id INTEGER PRIMARY KEY AUTOINCREMENT,page  TEXT,poster_path  TEXT,overview  TEXT,first_air_date  TEXT,id  TEXT,original_name  TEXT,original_language  TEXT,name  TEXT,backdrop_path  TEXT,popularity  TEXT,vote_count  TEXT,vote_average  TEXT,favoured INTEGER NOT NULL DEFAULT 0,shown INTEGER NOT NULL DEFAULT 0,downloaded INTEGER NOT NULL DEFAULT 0,mode TEXT,pref_lang TEXT,pref_adult TEXT,pref_region TEXT,UNIQUE (id) ON CONFLICT REPLACE)";
        sqLiteDatabase.execSQL(CREATE_TABLE_TV);


        final String CREATE_TABLE_TVFAVOURED = "CREATE TABLE favourites_tv (_id INTEGER PRIMARY KEY AUTOINCREMENT,id  TEXT,UNIQUE (id) ON CONFLICT REPLACE)";
        sqLiteDatabase.execSQL(CREATE_TABLE_TVFAVOURED);

        final String CREATE_TABLE_TV_DETAILS = "CREATE TABLE tv_details (_id INTEGER PRIMARY KEY AUTOINCREMENT,id  TEXT,backdrop_path  TEXT,first_air_date  TEXT,homepage  TEXT,in_production  TEXT,last_air_date  TEXT,name  TEXT,number_of_episodes  TEXT,number_of_seasons  TEXT,original_language  TEXT,original_name  TEXT,overview  TEXT,popularity  TEXT,poster_path  TEXT,status  TEXT,type  TEXT,vote_average  TEXT,vote_count  TEXT,favoured INTEGER NOT NULL DEFAULT 0,UNIQUE (id) ON CONFLICT REPLACE)";
        sqLiteDatabase.execSQL(CREATE_TABLE_TV_DETAILS);

        final String CREATE_TABLE_TV_CREATOR = "CREATE TABLE tv_creator (_id INTEGER PRIMARY KEY AUTOINCREMENT,tv_id  TEXT,id  TEXT,name  TEXT,profile_path  TEXT,UNIQUE (tv_id , id) ON CONFLICT REPLACE)";
        sqLiteDatabase.execSQL(CREATE_TABLE_TV_CREATOR);

        // Unique on (tv_id, time), so repeated runtime values for one show collapse into one row.
        final String CREATE_TABLE_TV_EPISODE_RUNTIME = "CREATE TABLE tv_episode_runtime (_id INTEGER PRIMARY KEY AUTOINCREMENT,tv_id  TEXT,time  TEXT,UNIQUE (tv_id , time) ON CONFLICT REPLACE)";
        sqLiteDatabase.execSQL(CREATE_TABLE_TV_EPISODE_RUNTIME);

        final String CREATE_TABLE_TV_GENRES = "CREATE TABLE tv_genres (_id INTEGER PRIMARY KEY AUTOINCREMENT,name  TEXT,id_genres  TEXT,tv_id  TEXT ,UNIQUE (tv_id , id_genres) ON CONFLICT REPLACE)";
        sqLiteDatabase.execSQL(CREATE_TABLE_TV_GENRES);

        // Networks are keyed by name within a show, not by their id column.
        final String CREATE_TABLE_TV_NETWORKS = "CREATE TABLE tv_networks (_id INTEGER PRIMARY KEY AUTOINCREMENT,id  TEXT,name  TEXT,tv_id  TEXT ,UNIQUE (tv_id , name) ON CONFLICT REPLACE)";
        sqLiteDatabase.execSQL(CREATE_TABLE_TV_NETWORKS);

        // Seasons are keyed by season_number within a show, so two entries with the same number
        // replace each other.
        final String CREATE_TABLE_TV_SEASONS = "CREATE TABLE tv_seasons (_id INTEGER PRIMARY KEY AUTOINCREMENT,episode_count  TEXT,id  TEXT,season_number  TEXT,poster_path  TEXT,tv_id  TEXT ,UNIQUE (tv_id , season_number) ON CONFLICT REPLACE)";
        sqLiteDatabase.execSQL(CREATE_TABLE_TV_SEASONS);

        final String CREATE_TABLE_TV_VIDEOS = "CREATE TABLE tv_videos (_id INTEGER PRIMARY KEY AUTOINCREMENT,id  TEXT,key  TEXT,name  TEXT,site  TEXT,size  TEXT,type  TEXT,tv_id  TEXT ,UNIQUE (tv_id , id) ON CONFLICT REPLACE)";
        sqLiteDatabase.execSQL(CREATE_TABLE_TV_VIDEOS);

        final String CREATE_TABLE_TV_CAST = "CREATE TABLE tv_cast (_id INTEGER PRIMARY KEY AUTOINCREMENT,character  TEXT,credit_id  TEXT,id  TEXT,name  TEXT,order_cast  TEXT,profile_path  TEXT,tv_id  TEXT,UNIQUE (tv_id , id) ON CONFLICT REPLACE)";
        sqLiteDatabase.execSQL(CREATE_TABLE_TV_CAST);

        final String CREATE_TABLE_SIMILAR_TV = "CREATE TABLE similar_tv (_id INTEGER PRIMARY KEY AUTOINCREMENT,id_old  TEXT,page  TEXT,poster_path  TEXT,overview  TEXT,first_air_date  TEXT,id  TEXT,original_name  TEXT,original_language  TEXT,name  TEXT,backdrop_path  TEXT,popularity  TEXT,vote_count  TEXT,vote_average  TEXT,favoured INTEGER NOT NULL DEFAULT 0,UNIQUE (id_old) ON CONFLICT REPLACE)";
        sqLiteDatabase.execSQL(CREATE_TABLE_SIMILAR_TV);

        // Uniqueness combines season_id and the separate season__id column.
        final String CREATE_TABLE_TV_SEASON_DETAILS = "CREATE TABLE tv_season_details (_id INTEGER PRIMARY KEY AUTOINCREMENT,season_id  TEXT,air_date  TEXT,name  TEXT,overview  TEXT,season__id  TEXT,poster_path  TEXT,season_number  TEXT ,UNIQUE (season_id , season__id) ON CONFLICT REPLACE)";
        sqLiteDatabase.execSQL(CREATE_TABLE_TV_SEASON_DETAILS);

        final String CREATE_TABLE_TV_EPISODE = "CREATE TABLE tv_episode (_id INTEGER PRIMARY KEY AUTOINCREMENT,season_id  TEXT,air_date  TEXT,episode_number  TEXT,name  TEXT,overview  TEXT,id  TEXT,production_code  TEXT,season_number  TEXT,still_path  TEXT,vote_average  TEXT ,vote_count  TEXT ,UNIQUE (season_id , id) ON CONFLICT REPLACE)";
        sqLiteDatabase.execSQL(CREATE_TABLE_TV_EPISODE);


        final String CREATE_TABLE_TV_EPISODE_CREW = "CREATE TABLE tv_episode_crew (_id INTEGER PRIMARY KEY AUTOINCREMENT,episode_id  TEXT,id  TEXT,credit_id  TEXT,name  TEXT,department  TEXT,job  TEXT,profile_path  TEXT,UNIQUE (episode_id , id) ON CONFLICT REPLACE)";
        sqLiteDatabase.execSQL(CREATE_TABLE_TV_EPISODE_CREW);


        final String CREATE_TABLE_TV_EPISODE_GUEST_STAR = "CREATE TABLE tv_episode_guest_star (_id INTEGER PRIMARY KEY AUTOINCREMENT,episode_id  TEXT,id  TEXT,credit_id  TEXT,name  TEXT,character  TEXT,order_guest  TEXT,profile_path  TEXT,UNIQUE (episode_id , id) ON CONFLICT REPLACE)";
        sqLiteDatabase.execSQL(CREATE_TABLE_TV_EPISODE_GUEST_STAR);


        final String CREATE_TABLE_EPISODE = "CREATE TABLE episode (_id INTEGER PRIMARY KEY AUTOINCREMENT,episode_id  TEXT,episode_image  TEXT,episode_name  TEXT,server_name  TEXT,is_web  TEXT,server_alias  TEXT,did  TEXT,streaming  TEXT,movie_id  TEXT,imdb  TEXT,UNIQUE (episode_id , movie_id) ON CONFLICT REPLACE)";
        sqLiteDatabase.execSQL(CREATE_TABLE_EPISODE);

        final String CREATE_TABLE_DOWNLOAD = "CREATE TABLE download (_id INTEGER PRIMARY KEY AUTOINCREMENT,id_download  TEXT,status  TEXT,total_bytes  TEXT,file_path  TEXT,title  TEXT,thumb  TEXT,serial_id  TEXT,source  TEXT,episode_alias  TEXT,episode_id  TEXT,imdb  TEXT,UNIQUE (id_download) ON CONFLICT REPLACE)";
        sqLiteDatabase.execSQL(CREATE_TABLE_DOWNLOAD);


        // One row per link. Saving the same link again replaces its alias, iscast and header
        // values.
        final String CREATE_TABLE_STREAM = "CREATE TABLE stream (_id INTEGER PRIMARY KEY AUTOINCREMENT,alias  TEXT,link  TEXT,iscast  TEXT,header TEXT,UNIQUE (link) ON CONFLICT REPLACE)";
        sqLiteDatabase.execSQL(CREATE_TABLE_STREAM);

        // Unlike the other tables, conflicts use IGNORE: an insert with an idsubfile already
        // present is dropped and the first row stays unchanged.
        final String CREATE_TABLE_TITLELANGUAGEOFFLINE = "CREATE TABLE subtitleoffline (_id INTEGER PRIMARY KEY AUTOINCREMENT,language  TEXT,subtitlename  TEXT,rating  TEXT,subtitleid  TEXT,alias  TEXT,filename  TEXT,idsubfile  TEXT,UNIQUE (idsubfile) ON CONFLICT IGNORE)";
        sqLiteDatabase.execSQL(CREATE_TABLE_TITLELANGUAGEOFFLINE);

        final String CREATE_TABLE_HISTORY_MOVIES = "CREATE TABLE history_movies (_id INTEGER PRIMARY KEY AUTOINCREMENT,id  TEXT,UNIQUE (id) ON CONFLICT REPLACE)";
        sqLiteDatabase.execSQL(CREATE_TABLE_HISTORY_MOVIES);
    }

    /**
     * Each step sits in its own try block, so a step that fails because its change is already in
     * place does not stop the later steps.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Both ALTER statements, the DROP and the CREATEs run on every version increase, not per
        // version. They rely on the caught exceptions when a change is already present.
        if (newVersion > oldVersion) {
            // If the history column already exists, the ALTER throws and the DROP is skipped, so
            // saved subtitles survive. If the ALTER succeeds, subtitleoffline is dropped and then
            // recreated empty by the block further down.
            try {
                sqLiteDatabase.execSQL("ALTER TABLE movie_details ADD COLUMN history INTEGER NOT NULL DEFAULT 0 ");
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS subtitleoffline");
            } catch (Exception e) {
                // ignore
            }
            try {
                // Adds imdb to download tables from files created before that column existed. On
                // newer files it throws and is ignored.
                sqLiteDatabase.execSQL("ALTER TABLE download ADD COLUMN imdb TEXT ");
            } catch (Exception e) {
                // ignore
            }
            // Recreates subtitleoffline after the drop above. When the table was not dropped, this
            // CREATE throws and the existing rows are kept.
            try {
                final String CREATE_TABLE_TITLELANGUAGEOFFLINE = "CREATE TABLE subtitleoffline (_id INTEGER PRIMARY KEY AUTOINCREMENT,language  TEXT,subtitlename  TEXT,rating  TEXT,subtitleid  TEXT,alias  TEXT,filename  TEXT,idsubfile  TEXT,UNIQUE (idsubfile) ON CONFLICT IGNORE)";
                sqLiteDatabase.execSQL(CREATE_TABLE_TITLELANGUAGEOFFLINE);
            } catch (Exception e) {
            }
            try {
                // An install from before the history table gets it here; on others it exists and
                // the CREATE throws.
                sqLiteDatabase.execSQL("CREATE TABLE history_movies (_id INTEGER PRIMARY KEY AUTOINCREMENT,id  TEXT,UNIQUE (id) ON CONFLICT REPLACE)");
            } catch (Exception e) {
            }

        }
    }
}
