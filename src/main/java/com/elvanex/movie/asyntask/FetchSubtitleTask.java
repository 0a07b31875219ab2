package com.elvanex.movie.asyntask;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.elvanex.movie.R;
import com.elvanex.movie.FetchData.Database.MovieContract;
import com.elvanex.movie.Interface.AsyncResponse;
import com.elvanex.movie.Utils.Utility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests getSubtitle for a serial and episode and stores the returned entries in the episode
 * table. params: [0] serial alias, [1] episode number.
 */
public class FetchSubtitleTask extends AsyncTask<String, Void, Void> {

    private final String LOG_TAG = FetchSubtitleTask.class.getSimpleName();
    private final Context mContext;
    public AsyncResponse response = null;
    private boolean DEBUG = true;
    /** Set once the response has been read and its entries stored; onFinish reports it. */
    private boolean stored = false;

    public FetchSubtitleTask(Context context) {
        mContext = context;
    }

    /**
     * Parses the episodes JSON response and stores the entries.
     */

    private void getMovieDataFromJson(String movieJsonStr)
            throws JSONException {
        JSONObject movieJson = null;

        try {
            movieJson = new JSONObject(movieJsonStr);
            JSONArray episodesArray = movieJson.getJSONArray("data");;

            Vector<ContentValues> cVVectorEpisodes = new Vector<ContentValues>(episodesArray.length());

            // Each entry needs alias, title, serialAlias and streaming. One missing field aborts
            // the whole batch, because the insert runs after the loop.
            for (int j = 0; j < episodesArray.length(); j++) {
                JSONObject episodeInfo = null;
                ContentValues episodeValues = null;
                // gets the episode info

                episodeInfo = episodesArray.getJSONObject(j);
                String alias = episodeInfo.getString("alias");   //episode id
                String title = episodeInfo.getString("title");   //episode name
                String serialAlias = episodeInfo.getString("serialAlias");
                String streaming = episodeInfo.getString("streaming");
                episodeValues = new ContentValues();
                episodeValues.put("episode_id", alias);
                episodeValues.put("episode_name", title);
                episodeValues.put("streaming", streaming);
                // movie_id comes from each entry's own serialAlias, not from the alias that was
                // requested.
                episodeValues.put("movie_id", serialAlias);

                cVVectorEpisodes.add(episodeValues);
            }

            if ( cVVectorEpisodes.size() > 0 ) {
                ContentValues[] cvArrayEpisode = new ContentValues[cVVectorEpisodes.size()];
                cVVectorEpisodes.toArray(cvArrayEpisode);
                // The inserted row count is discarded; stored only tells that the insert ran.
                mContext.getContentResolver().bulkInsert(MovieContract.Episode.CONTENT_URI, cvArrayEpisode);
            }
            stored = true;

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Void doInBackground(String... params) {

        // Verify size of params.
        if (params.length == 0) {
            return null;
        }

        // These two need to be declared outside the try/catch
        // so that they can be closed in the finally block.
        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;

        // Will contain the raw JSON response as a string.
        String movieJsonStr = null;

        try {
            String hash = Utility.getHashKey(mContext);
            if (hash == null) {
                hash = "DEFAULT_KEY_PLACEHOLDER";
            }
            // The base URL is stored encrypted in the resources
            String key = "IV_KEY_PLACEHOLDER";
            String MOVIE_BASE_URL = mContext.getString(R.string.toou);
            String AppVersion = mContext.getString(R.string.app_version_b);
            MOVIE_BASE_URL = Utility.decrypt(hash, key, MOVIE_BASE_URL).trim() + AppVersion;
            MOVIE_BASE_URL = MOVIE_BASE_URL + "/getSubtitle";
            // Webservice api parameters
            final String SERIAL_ID = "serialAlias";
            final String EPISODE_NO = "episode";
            final String API_KEY = "api_key";
            final String APPEND = "append_to_response";

            // At least two params are required, because the check above rejects only an empty
            // call.
            String serialAlias = params[0];
            String episodeNo = params[1];
            Uri builtUri = Uri.parse(MOVIE_BASE_URL).buildUpon()
                    .appendQueryParameter(SERIAL_ID, serialAlias)
                    .appendQueryParameter(EPISODE_NO, episodeNo)
                    .appendQueryParameter(API_KEY, "YOUR_API_KEY")
                    .appendQueryParameter(APPEND, "videos,credits,similar,reviews")
                    .build();

            URL url = new URL(builtUri.toString());
            // Create the request and open the connection
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();

            // Read the input stream into a String
            InputStream inputStream = urlConnection.getInputStream();
            StringBuilder buffer = new StringBuilder();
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

            // An empty body returns before parsing. The callback still fires, with false.
            if (buffer.length() == 0) {
                // Stream was empty.  No point in parsing.
                return null;
            }
            movieJsonStr = buffer.toString();
            getMovieDataFromJson(movieJsonStr);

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
        // Every path returns null; the outcome is in stored.
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // The callback reports false after failed requests and empty or unparsable responses.
        // response must be set before execute.
        response.onFinish(stored);
    }
}
