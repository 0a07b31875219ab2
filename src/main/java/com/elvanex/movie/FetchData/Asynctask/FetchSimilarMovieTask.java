package com.elvanex.movie.FetchData.Asynctask;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.preference.PreferenceManager;

import com.elvanex.movie.Data.MovieInfo;
import com.elvanex.movie.FetchData.Database.MovieContract;
import com.elvanex.movie.Interface.AsyncResponseSimilarMovie;
import com.elvanex.movie.R;
import com.elvanex.movie.Utils.Utility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches one page of search results for a serial and stores them as similar movies. params: [0]
 * page, [1] search query, [2] serial alias. The result is the number of inserted rows. It is null
 * when params is empty, the request fails or the body is empty. The films of the page go to
 * response.onLoadFinish as MovieInfo objects (an empty list when nothing came back).
 */
public class FetchSimilarMovieTask extends AsyncTask<String, Void, Integer> {

    private final String LOG_TAG = FetchSimilarMovieTask.class.getSimpleName();
    private final Context mContext;
    public AsyncResponseSimilarMovie response = null;
    private final ArrayList<Object> listSimilarMovie = new ArrayList<>();

    public FetchSimilarMovieTask(Context context) {
        mContext = context;
    }

    /**
     * Static, so it is shared by every instance. It is updated only when a response parses through
     * to the "more" flag, so after a failure it keeps the last value.
     */
    public static Boolean loadmore = true;

    /**
     * Parses the similar movies JSON response, stores the entries for the given movie
     * and returns the number of inserted rows.
     */

    private int getMovieDataFromJson(String movieJsonStr, String page, String alias_movie)
            throws JSONException {
        JSONObject movieJson = null;
        int insert = 0;
        final String KEY_ADULT = "child_mode";
        final String KEY_LANGUAGE = "language";
        final String KEY_REGION = "region";
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        boolean PREF_CHILD = sharedPreferences.getBoolean(KEY_ADULT, true);
        String PREF_LANGUAGE = sharedPreferences.getString(KEY_LANGUAGE, "");
        String PREF_REGION = sharedPreferences.getString(KEY_REGION, "");

        try {
            movieJson = new JSONObject(movieJsonStr);
            // If "data" is missing or not an array, the exception is caught below and the method
            // returns 0 with nothing inserted.
            JSONArray movieArray = movieJson.getJSONArray("data");;

            Vector<ContentValues> cVVectorSimilar = new Vector<ContentValues>(movieArray.length());

            for (int i = 0; i < movieArray.length(); i++)
            {
                JSONObject movieInfo = null;
                ContentValues movieValues = null;
                String movie_id = null;
                String postURL = "";

                // media id
                movieInfo = movieArray.getJSONObject(i);
                // Every entry needs alias, cover and name. One missing field aborts the whole
                // page, because rows are inserted only after the loop.
                movie_id = movieInfo.getString("alias");
                postURL = movieInfo.getString("cover");
                String title = movieInfo.getString("name");

                movieValues = new ContentValues();
                movieValues.put("poster_path", postURL);
                movieValues.put("id_old", movie_id);
                // All rows of a page share the requested serial alias as id, while id_old holds
                // each entry's own alias.
                movieValues.put("id", alias_movie);
                movieValues.put("title", title);

                cVVectorSimilar.add(movieValues);
                listSimilarMovie.add(new MovieInfo(title, movie_id, postURL, movieInfo.optString("backdrop"),
                        movieInfo.optString("description"), movieInfo.optString("director"), movieInfo.optString("star"),
                        movieInfo.optString("tvshow"), movieInfo.optString("rating"), movieInfo.optString("tags"),
                        movieInfo.optString("subtitle"), movieInfo.optString("duration"), movieInfo.optString("releaseDate"),
                        movieInfo.optString("trailer"), movieInfo.optString("quality"), movieInfo.optString("year"),
                        movieInfo.optString("episodesCount"), movieInfo.optString("imdb"), movieInfo.optString("trakt", "0"),
                        movieInfo.optString("season", "0")));
            }

            // An empty "data" array skips bulkInsert, so the result is 0 and the callback gets
            // false.
            if ( cVVectorSimilar.size() > 0 ) {
                ContentValues[] cvArraySimilar = new ContentValues[cVVectorSimilar.size()];
                cVVectorSimilar.toArray(cvArraySimilar);
                insert = mContext.getContentResolver().bulkInsert(MovieContract.SimilarMovies.CONTENT_URI, cvArraySimilar);
            }
            // This is read after the insert. If "more" is absent, the rows stay stored, the method
            // still returns their count and loadmore is left unchanged.
            loadmore = movieJson.getBoolean("more");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return insert;

    }

    @Override
    protected Integer doInBackground(String... params) {

        // Verify size of params.
        if (params.length == 0) {
            return null;
        }

        // These two need to be declared outside the try/catch
        // so that they can be closed in the finally block.
        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;

        Integer insert = 0;
        // Will contain the raw JSON response as a string.
        String movieJsonStr = null;
        try {
            String MOVIE_BASE_URL = "";
            final String SEARCH = "/search?";
            String AppVersion = "";
            String key = "IV_KEY_PLACEHOLDER";
            String hash = Utility.getHashKey(mContext);
            if (hash == null) {
                hash = "DEFAULT_KEY_PLACEHOLDER";
            }
            // The base URL is stored encrypted in the resources
            MOVIE_BASE_URL = mContext.getString(R.string.toou);
            AppVersion = mContext.getString(R.string.app_version_b);
            MOVIE_BASE_URL = Utility.decrypt(hash, key, MOVIE_BASE_URL).trim() + AppVersion;
            MOVIE_BASE_URL = MOVIE_BASE_URL + SEARCH;
            // Webservice api parameters
            final String PAGE_KEY = "page";
            final String TIME_KEY = "time";
            final String SEARCH_KEY = "q";
            final String TOKEN_KEY = "token";
            final String ADULT = "adult";
            final String SERIAL_KEY = "serialAlias";

            // mContext must be an Activity here; any other Context throws ClassCastException,
            // which is not caught.
            long time = Utility.getCurrentTimeUTC((Activity) mContext);
            String USER_AGENT = "CotoMoviesAndroid" + "/" + AppVersion + " - " + Utility.getDefaultUserAgentString(mContext);
            // The token and the time parameter are built from the same time value, so both must
            // come from this single call.
            String token = Utility.getToken(key, time);
            final String KEY_ADULT = "child_mode";
            final String KEY_LANGUAGE = "language";
            final String KEY_REGION = "region";
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            boolean PREF_CHILD = sharedPreferences.getBoolean(KEY_ADULT, true);
            String PREF_LANGUAGE = sharedPreferences.getString(KEY_LANGUAGE, "");
            String PREF_REGION = sharedPreferences.getString(KEY_REGION, "");

            Uri builtUri;
            builtUri = Uri.parse(MOVIE_BASE_URL).buildUpon()
                    .appendQueryParameter(PAGE_KEY, params[1])
                    .appendQueryParameter(TIME_KEY, "" + time)
                    .appendQueryParameter(TOKEN_KEY, token)
                    .build();

            String query = params[1];
            // This is the URI actually requested. Callers must pass at least three params, because
            // the check above rejects only an empty call.
            builtUri = Uri.parse(MOVIE_BASE_URL).buildUpon()
                    .appendQueryParameter(PAGE_KEY, params[0])
                    .appendQueryParameter(SEARCH_KEY, query)
                    .appendQueryParameter(TIME_KEY, "" + time)
                    .appendQueryParameter(SERIAL_KEY, params[2])
                    .appendQueryParameter(TOKEN_KEY, token)
                    .appendQueryParameter(ADULT, String.valueOf(!PREF_CHILD))
                    .build();
            URL url = new URL(builtUri.toString());

            // Create the request and open the connection
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("User-Agent", USER_AGENT);
            urlConnection.connect();

            // Read the input stream into a String
            InputStream inputStream = urlConnection.getInputStream();
            StringBuilder buffer = new StringBuilder();
            // An HTTP error status makes getInputStream throw IOException, and that path also
            // returns null.
            if (inputStream == null) {
                // Nothing to do.
                return null;
            }
            reader = new BufferedReader(new InputStreamReader(inputStream));

            String line;
            while ((line = reader.readLine()) != null) {
                // Since it's JSON, adding a newline isn't necessary (it won't affect parsing)
                // But it does make debugging a *lot* easier if you print out the completed
                // buffer for debugging.
                buffer.append(line);
                buffer.append("\n");
            }

            if (buffer.length() == 0) {
                // Stream was empty.  No point in parsing.
                return null;
            }
            movieJsonStr = buffer.toString();
            insert = getMovieDataFromJson(movieJsonStr, params[0], params[2]);

        } catch (IOException e) {
            // The request failed, so there is nothing to parse.
            return null;
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (final IOException e) {
                }
            }
        }
        return insert;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        // A null result means no onFinish. Otherwise it gets true only when at least one row was
        // inserted. response must be set before execute.
        if (result != null) {
            response.onFinish(result > 0 ? true : false);
        }
        response.onLoadFinish(listSimilarMovie);
    }
}
