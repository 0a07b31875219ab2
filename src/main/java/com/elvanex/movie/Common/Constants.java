package com.elvanex.movie.Common;

/**
 * Projections whose cursors the screens read by index; the order of each array is the order of
 * those reads.
 */
public class Constants {

    /**
     * Over the download table: 1 id_download, 2 title, 3 file_path, 5 status, 6 thumb,
     * 7 serial_id (movie alias), 9 episode_id (movie_id), 10 source, 11 imdb.
     */
    public static final String[] DOWNLOAD_COLUMNS = {
            "_id",
            "id_download",
            "title",
            "file_path",
            "total_bytes",
            "status",
            "thumb",
            "serial_id",
            "episode_alias",
            "episode_id",
            "source",
            "imdb"
    };

    /** Over the movie_details table: 6 id (the alias), 7 poster_path, 16 title. */
    public static final String[] MOVIE_DETAILS_COLUMNS = {
            "_id",
            "imdb_id",
            "adult",
            "backdrop_path",
            "budget",
            "homepage",
            "id",
            "poster_path",
            "original_language",
            "original_title",
            "overview",
            "popularity",
            "release_date",
            "revenue",
            "runtime",
            "status",
            "title",
            "tagline",
            "vote_average",
            "vote_count",
            "favoured",
            "history",
            "is_movie"
    };
}
