/*
 * Maps each URI to a table through a single UriMatcher, then passes the call to SQLite with the
 * caller's projection, selection and sort order; only favourites_movies/<id> adds a condition of
 * its own. Inserts, updates and deletes use the writable database and notify observers only when a
 * row actually changed. bulkInsert groups its rows into one transaction.
 */
package com.elvanex.movie.FetchData.Database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Serves the MovieContract URIs from MovieDBHelper's database. A URI names its table; a
 * favourites_movies URI with one more segment names the row whose id is that segment. Every
 * cursor follows changes of its table, and every write notifies them.
 */
public class MovieProvider extends ContentProvider {

    /**
     * The table codes are the TABLES indexes 0 to 6, so this value cannot collide with them while
     * TABLES has fewer than 101 entries.
     */
    private static final int FAVOURITES_MOVIES_WITH_ID = 100;
    /**
     * Order matters: a table's index here is its matcher code, and table() maps the code back to
     * the name through this array.
     */
    private static final String[] TABLES = {
            MovieContract.Download.TABLE_NAME,
            MovieContract.MovieDetails.TABLE_NAME,
            MovieContract.FavouritesMovies.TABLE_NAME,
            MovieContract.Episode.TABLE_NAME,
            MovieContract.SimilarMovies.TABLE_NAME,
            MovieContract.Genres.TABLE_NAME,
            MovieContract.Server.TABLE_NAME};
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // For example, download registers as code 0 and servers as code 6.
        for (int i = 0; i < TABLES.length; i++) {
            MATCHER.addURI(MovieContract.CONTENT_AUTHORITY, TABLES[i], i);
        }
        // The * matches exactly one segment of any text, so favourites_movies/abc yields 100,
        // while favourites_movies/a/b matches nothing.
        MATCHER.addURI(MovieContract.CONTENT_AUTHORITY, MovieContract.FavouritesMovies.TABLE_NAME + "/*", FAVOURITES_MOVIES_WITH_ID);
    }

    private MovieDBHelper dbHelper;

    @Override
    public boolean onCreate() {
        dbHelper = new MovieDBHelper(getContext());
        return true;
    }

    private static String table(Uri uri) {
        // UriMatcher.NO_MATCH is -1, so the negative check rejects unknown URIs, including an id
        // segment on any other table, such as download/5.
        int match = MATCHER.match(uri);
        if (match == FAVOURITES_MOVIES_WITH_ID) {
            return MovieContract.FavouritesMovies.TABLE_NAME;
        }
        if (match < 0) {
            throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        return TABLES[match];
    }

    /** The caller's selection, narrowed to the row a favourites_movies/<id> URI names. */
    private static String selection(Uri uri, String selection) {
        if (MATCHER.match(uri) != FAVOURITES_MOVIES_WITH_ID) {
            return selection;
        }
        // The caller's clause is wrapped in parentheses so an OR inside it cannot escape the id
        // condition; for example a=? OR b=? becomes (a=? OR b=?) AND id = ?.
        return TextUtils.isEmpty(selection) ? "id = ?" : "(" + selection + ") AND id = ?";
    }

    private static String[] selectionArgs(Uri uri, String[] selectionArgs) {
        if (MATCHER.match(uri) != FAVOURITES_MOVIES_WITH_ID) {
            return selectionArgs;
        }
        // The id goes last because its placeholder is last in the selection built above; args {x}
        // with URI favourites_movies/7 give {x, 7}.
        int n = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[n + 1];
        if (n > 0) {
            System.arraycopy(selectionArgs, 0, args, 0, n);
        }
        args[n] = uri.getLastPathSegment();
        return args;
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = dbHelper.getReadableDatabase().query(table(uri), projection,
                selection(uri, selection), selectionArgs(uri, selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * Returns null for every URI, so the provider reports no MIME type.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLiteDatabase.insert returns -1 on failure instead of throwing, so the caller gets null
        // and no notification is sent.
        long id = dbHelper.getWritableDatabase().insert(table(uri), null, values);
        if (id < 0) {
            return null;
        }
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        String table = table(uri);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = 0;
        // The whole batch commits once. A row whose insert returns -1 is skipped and not counted,
        // but the other rows still commit. An exception skips setTransactionSuccessful, so
        // endTransaction rolls back every row.
        db.beginTransaction();
        try {
            for (ContentValues value : values) {
                if (db.insert(table, null, value) >= 0) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // An empty array, or one where every insert failed, sends no notification and returns 0.
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = dbHelper.getWritableDatabase().update(table(uri), values,
                selection(uri, selection), selectionArgs(uri, selectionArgs));
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = dbHelper.getWritableDatabase().delete(table(uri),
                selection(uri, selection), selectionArgs(uri, selectionArgs));
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }
}
