package com.elvanex.movie.asyntask;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.elvanex.movie.FetchData.Database.MovieContract;
import com.elvanex.movie.Interface.AsyncResponse;
import com.elvanex.movie.Utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchSeasonDetail extends AsyncTask<String, Void, Void> {

    private final String LOG_TAG = FetchSeasonDetail.class.getSimpleName();
    private final Context mContext;
    public AsyncResponse response = null;
    /**
     * This is set in doInBackground before gettvDataFromJson runs, and every stored episode row
     * takes its movie_id from here.
     */
    private String movieId = "";
    /** Set once the season has been read and its aired episodes stored; onFinish reports it. */
    private boolean stored = false;

    public FetchSeasonDetail(Context context) {
        mContext = context;
    }

    /**
     * Episodes are collected first and inserted in one batch after the loop. A JSONException on
     * any entry therefore stores none of the season. Only entries whose air_date passes
     * Utils.checkDateValid are kept; the ContentValues built for the rest are dropped.
     */
    private void gettvDataFromJson(String tvJsonStr) throws JSONException {
        // This will parse the JSON retrieved from the server
        // and store the aired episodes of the season.

        try {
            JSONObject TV_detail = new JSONObject(tvJsonStr);
            JSONArray episodesArray = TV_detail.getJSONArray("episodes");

            Vector<ContentValues> cVVectorEpisodes = new Vector<ContentValues>(episodesArray.length());
            for (int i = 0; i < episodesArray.length(); i++) {
                JSONObject episodeInfo = episodesArray.getJSONObject(i);
                // fetching data from json
                String alias = episodeInfo.getString("id");
                String title = episodeInfo.getString("name");
                String profileURL   = "http://image.tmdb.org/t/p/w185";
                // For example, a still_path of "/a.jpg" gives ".../t/p/w185/a.jpg". This image URL
                // is stored in the "streaming" column.
                String image_url = profileURL + episodeInfo.getString("still_path");
                String episode = episodeInfo.getString("episode_number");
                ContentValues episodeValues = new ContentValues();
                String release_date = episodeInfo.getString("air_date");
                if (Utils.checkDateValid(release_date)) {
                    episodeValues.put("episode_id", alias);
                    episodeValues.put("episode_name", title);
                    episodeValues.put("streaming", image_url);
                    episodeValues.put("movie_id", movieId);
                    episodeValues.put("did", episode);
                    cVVectorEpisodes.add(episodeValues);
                }

            }

            // add to database
            if (cVVectorEpisodes.size() > 0) {
                ContentValues[] cvArrayEpisode = new ContentValues[cVVectorEpisodes.size()];
                cVVectorEpisodes.toArray(cvArrayEpisode);
                mContext.getContentResolver().bulkInsert(MovieContract.Episode.CONTENT_URI, cvArrayEpisode);
            }
            stored = true;

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected  Void doInBackground(String... params) {

        // Two parameters are needed, the alias and the IMDb id. Only an empty array is checked
        // here, so a single parameter fails at params[1].
        if (params.length == 0) {
            return null;
        }

        // The season number is taken from the "season-N" part of the alias
        movieId = params[0];
        String season_number = params[0];
        // "my-show-season-2" is narrowed to "season-2" and then to "2". Without a match, every
        // digit of the whole alias is kept, so "ab1c2" becomes "12".
        Pattern p = Pattern.compile("season-\\d+", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(season_number);
        if (m.find()) {
            season_number = m.group();
        }
        season_number =  season_number.replaceAll("[^0-9]", "");
        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;
        try {

            // Construct the URL for the Find Details Query
            String imdbId = params[1];
            String url_getthemoviedb = "https://api.themoviedb.org/3/find/" + imdbId +"?language=en-US&external_source=imdb_id";

            Uri builtUri_TheMovieDB = Uri.parse(url_getthemoviedb).buildUpon()
                    .appendQueryParameter("api_key", "YOUR_TMDB_API_KEY")
                    .build();


            URL url = new URL(builtUri_TheMovieDB.toString());

            // Create the request to TheMovieDatabase, and open the connection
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

            if (buffer.length() == 0) {
                // Stream was empty.  No point in parsing.
                return null;
            }

            String themovie_result = buffer.toString();

            JSONObject themoviedb           = new JSONObject(themovie_result);
            JSONArray tvArray = themoviedb.getJSONArray("tv_results");


            // Only the first TV result is used. With no TV results nothing is stored.
            if (tvArray.length() > 0) {
                JSONObject tvObject = tvArray.getJSONObject(0);
                // A numeric id is read back in its string form for use as a path segment.
                String tvid = tvObject.getString("id");

                Uri builtUri = Uri.parse("https://api.themoviedb.org/3/tv/").buildUpon()
                        .appendPath(tvid)
                        .appendPath("season")
                        .appendPath(season_number)
                        .appendQueryParameter("api_key", "YOUR_TMDB_API_KEY")
                        .build();


                URL urlSeason = new URL(builtUri.toString());

                // Create the request to TheMovieDatabase, and open the connection
                urlConnection = (HttpURLConnection) urlSeason.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.connect();

                // Read the input stream into a String
                InputStream inputStreamSeason = urlConnection.getInputStream();
                StringBuilder bufferSeason = new StringBuilder();
                if (inputStreamSeason == null) {
                    // Nothing to do.
                    return null;
                }

                reader.close();
                reader = new BufferedReader(new InputStreamReader(inputStreamSeason));

                String lineSeason;
                while ((lineSeason = reader.readLine()) != null) {
                    // Since it's JSON, adding a newline isn't necessary (it won't affect parsing)
                    // But it does make debugging a *lot* easier if you print out the completed
                    // buffer for debugging.
                    bufferSeason.append(lineSeason);
                    bufferSeason.append("\n");
                }

                if (bufferSeason.length() == 0) {
                    // Stream was empty.  No point in parsing.
                    return null;
                }

                String tvJsonStr = bufferSeason.toString();

                gettvDataFromJson(tvJsonStr);
            }


        } catch (IOException e) {
        } catch (JSONException e) {
            e.printStackTrace();
        } finally{
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (reader != null) {
                try {
                    reader.close();
                }
                catch (final IOException e) {
                }
            }
        }
        return null;
    }


    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // False when a request failed or nothing could be read, so nothing was stored.
        response.onFinish(stored);
    }
}
