/*
 * Names the SQLite tables and columns for the app's film data, with one nested class per table.
 * Each class implements BaseColumns, so it also carries the standard _ID and _COUNT names.
 */
package com.elvanex.movie.Data;

import android.provider.BaseColumns;

public class FilmContract {
    /**
     * Columns of the main film table. TRAKT_KEY and ALIAS use the same column text as the bookmark
     * table.
     */
    public static final class Film implements BaseColumns {
        public static final String TABLE_NAME = "film";
        public static final String TITLE = "title";
        public static final String IS_SHOW = "is_show";
        public static final String POSTER = "poster";
        public static final String CREATE_AT = "create_at";
        public static final String TRAKT_KEY = "trakt_key";
        public static final String TRAKT_ID = "trakt_id";
        public static final String BOOKMARK = "bookmark";
        public static final String ALIAS = "alias";
        public static final String SEASON = "season";
    }

    public static final class Bookmark implements BaseColumns {
        public static final String TABLE_NAME = "bookmark_film";
        public static final String TRAKT_KEY = "trakt_key";
        public static final String MOVIE_ALIAS = "alias";
    }

    /**
     * History and Poster give only a table name, so BaseColumns supplies their only named columns
     * here.
     */
    public static final class History implements BaseColumns {
        public static final String TABLE_NAME = "history_film";
    }

    public static final class Poster implements BaseColumns {
        public static final String TABLE_NAME = "poster_film";
    }
}
