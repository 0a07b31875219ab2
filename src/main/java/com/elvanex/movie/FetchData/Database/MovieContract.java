package com.elvanex.movie.FetchData.Database;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Content URIs of the tables of MovieDBHelper that the app reads and writes through
 * MovieProvider. Each table's URI ends in its table name.
 */
public class MovieContract {

    /**
     * MovieProvider registers every path under this authority; a URI with any other authority
     * matches nothing there.
     */
    public static final String CONTENT_AUTHORITY = "com.elvanex.movie";
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    public static final class Download implements BaseColumns {
        public static final String TABLE_NAME = "download";
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(TABLE_NAME).build();

        /**
         * Returns the table URI itself, with no id appended.
         */
        public static Uri buildDownloadUri() {
            return CONTENT_URI;
        }
    }

    public static final class MovieDetails implements BaseColumns {
        public static final String TABLE_NAME = "movie_details";
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(TABLE_NAME).build();

        public static Uri buildMovieDetailsUri() {
            return CONTENT_URI;
        }
    }

    public static final class FavouritesMovies implements BaseColumns {
        public static final String TABLE_NAME = "favourites_movies";
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(TABLE_NAME).build();

        /** The row of favourites_movies whose column id is movieId. */
        public static Uri buildMoviesUriWithMovieId(String movieId) {
            return CONTENT_URI.buildUpon().appendPath(movieId).build();
        }
    }

    public static final class Episode implements BaseColumns {
        public static final String TABLE_NAME = "episode";
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(TABLE_NAME).build();
    }

    public static final class SimilarMovies implements BaseColumns {
        public static final String TABLE_NAME = "similar_movies";
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(TABLE_NAME).build();
    }

    public static final class Genres implements BaseColumns {
        public static final String TABLE_NAME = "genres";
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(TABLE_NAME).build();
    }

    public static final class Server implements BaseColumns {
        public static final String TABLE_NAME = "servers";
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(TABLE_NAME).build();
    }
}
