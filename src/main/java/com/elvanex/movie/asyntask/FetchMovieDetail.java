package com.elvanex.movie.asyntask;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.elvanex.movie.FetchData.Database.MovieContract;
import com.elvanex.movie.Interface.AsyncResponse;
import com.elvanex.movie.R;
import com.elvanex.movie.Utils.Utility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetch Movie Detail in the background
 */

public class FetchMovieDetail extends AsyncTask<String, Void, Void> {

    private boolean DEBUG = true;
    private final String LOG_TAG = FetchMovieDetail.class.getSimpleName();
    private final Context mContext;
    /**
     * Must be assigned before execute(). onPostExecute calls it with no null check and passes
     * false when the download or parsing failed.
     */
    public AsyncResponse response = null;
    private boolean stored = false;

    /**
     * The context must be an Activity, because doInBackground casts it to Activity to read the
     * current UTC time.
     */
    public FetchMovieDetail(Context context) {
        mContext = context;
    }

    /**
     * Reads data.serial, data.servers and data.episodes and writes rows in this order: details,
     * genres, servers, episodes. A JSONException is caught inside, so rows inserted before the
     * failing field stay and the later groups are skipped. Any isbook value containing "1" (for
     * example "1" or "10") skips details and genres.
     */
    private void getMovieDataFromJson(String movieJsonStr, String isbook) throws JSONException {
        // Now we have a String representing the complete movie detail in JSON Format.
        // Fortunately parsing is easy:  constructor takes the JSON string and converts it into an Object hierarchy for us.

        try {
            JSONObject movieJson_str = new JSONObject(movieJsonStr);
            JSONObject movJson           = movieJson_str.getJSONObject("data");
            JSONObject M_detail          = movJson.getJSONObject("serial");

            // The alias links every row written below through movie_id. It is also stored as
            // original_language.
            String    movie_id             = M_detail.getString("alias");

            ContentValues[] cvArray           = new ContentValues[1];

            // Bookmarked entries only get their servers and episodes stored
            if (!isbook.contains("1")) {
                // These columns are not read from the response. They always get the same fixed
                // string.
                String budget        = "1213122";
                String homepage      = "1213122";
                String revenue       = "1213122";
                String runtime       = "1213122";

                // Several columns share one source: status and is_movie both come from "tvshow",
                // poster and backdrop from "cover", and title and original_title from "name".
                String status        = M_detail.getString("tvshow");
                String tagline       = "1213122";
                String postURL       = M_detail.getString("cover");
                String adult         = M_detail.getString("star");
                String overview      = M_detail.getString("description");
                String relDate       = M_detail.getString("releaseDate");

                String orgLang       = movie_id;
                String orgTitle      = M_detail.getString("name");

                String votAvg        = M_detail.getString("rating");
                String vote_count    = "1213122";

                String backdropURL   = M_detail.getString("cover");
                String title         = M_detail.getString("name");
                String is_movie      = M_detail.getString("tvshow");

                // favoured keeps the flag exactly as passed, which here never contains "1".
                // history is always "1".
                String isfavoured  = isbook;
                String ishistory   = "1";

                // Get Genres from the comma separated tags
                String genres       = M_detail.getString("tags");

                // Create ContentValues to be inserted
                ContentValues movieValues = new ContentValues();
                // Put Movies Detail
                movieValues.put("budget", budget);
                movieValues.put("homepage", homepage);
                movieValues.put("revenue", revenue);
                movieValues.put("runtime", runtime);
                movieValues.put("status", status);
                movieValues.put("tagline", tagline);
                movieValues.put("poster_path", postURL);
                movieValues.put("adult", adult);
                movieValues.put("overview", overview);
                movieValues.put("release_date", relDate);
                movieValues.put("id", movie_id);
                movieValues.put("original_title", orgTitle);
                movieValues.put("original_language", orgLang);
                movieValues.put("title", title);
                movieValues.put("backdrop_path", backdropURL);
                movieValues.put("vote_count", vote_count);
                movieValues.put("vote_average", votAvg);
                movieValues.put("is_movie", is_movie);
                movieValues.put("favoured", isfavoured);
                movieValues.put("history", ishistory);

                cvArray[0] = movieValues;

                // Add the movies detail
                // A single-row bulk insert of the details built above.
                mContext.getContentResolver().bulkInsert(MovieContract.MovieDetails.CONTENT_URI, cvArray);



                // Put genres
                String[] arrayGenres = genres.split(",");
                // Split on commas with no trimming, so "Action, Drama" yields "Action" and "
                // Drama". An empty tags string still yields one entry with an empty name. The
                // JSONArray is only used for iteration.
                JSONArray movieArrayGenres = new JSONArray(Arrays.asList(arrayGenres));
                Vector<ContentValues> cVVectorGenres = new Vector<ContentValues>(movieArrayGenres.length());
                for (int i = 0; i < movieArrayGenres.length(); i++) {
                    String genre_id = movieArrayGenres.getString(i);
                    ContentValues movieValuesGenres = new ContentValues();
                    // The tag text serves as both the genre id and its name.
                    movieValuesGenres.put("id_genres", genre_id);
                    movieValuesGenres.put("name", genre_id);
                    movieValuesGenres.put("movie_id", movie_id);
                    cVVectorGenres.add(movieValuesGenres);
                }
                // add to database
                if (cVVectorGenres.size() > 0) {
                    ContentValues[] cvArrayGenres = new ContentValues[cVVectorGenres.size()];
                    cVVectorGenres.toArray(cvArrayGenres);
                    mContext.getContentResolver().bulkInsert(MovieContract.Genres.CONTENT_URI, cvArrayGenres);
                }
            }



            // Put streaming link
            JSONArray serversArray = movieJson_str.getJSONObject("data").getJSONArray("servers");
            Vector<ContentValues> cVVectorServers = new Vector<ContentValues>(serversArray.length());
            for (int i = 0; i < serversArray.length(); i++) {
                JSONObject serverInfo = serversArray.getJSONObject(i);
                // fetching data from json
                String server_id = serverInfo.getString("serverId");
                String server_name = serverInfo.getString("serverName");
                // Stored as the text "true" or "false".
                String is_master = "" + serverInfo.getBoolean("master");

                ContentValues serverValues = new ContentValues();
                serverValues.put("server_id", server_id);
                serverValues.put("server_name", server_name);
                serverValues.put("is_master", is_master);
                serverValues.put("movie_id", movie_id);
                cVVectorServers.add(serverValues);
            }
            // add to database
            if (cVVectorServers.size() > 0) {
                ContentValues[] cvArrayServers = new ContentValues[cVVectorServers.size()];
                cVVectorServers.toArray(cvArrayServers);
                mContext.getContentResolver().bulkInsert(MovieContract.Server.CONTENT_URI, cvArrayServers);
            }


            // Put Episode
            JSONArray episodesArray = movieJson_str.getJSONObject("data").getJSONArray("episodes");
            Vector<ContentValues> cVVectorEpisodes = new Vector<ContentValues>(episodesArray.length());
            for (int i = 0; i < episodesArray.length(); i++) {
                JSONObject episodeInfo = episodesArray.getJSONObject(i);
                // fetching data from json
                String imdbid = episodeInfo.getString("imdb");
                String alias = episodeInfo.getString("alias");
                String title = episodeInfo.getString("title");
                String episode = episodeInfo.getString("episode");

                ContentValues episodeValues = new ContentValues();
                // The episode alias becomes episode_id and the episode number goes to did.
                episodeValues.put("episode_id", alias);
                episodeValues.put("episode_name", title);
                episodeValues.put("movie_id", movie_id);
                episodeValues.put("did", episode);
                episodeValues.put("imdb", imdbid);
                cVVectorEpisodes.add(episodeValues);
            }
            // add to database
            if (cVVectorEpisodes.size() > 0) {
                ContentValues[] cvArrayEpisode = new ContentValues[cVVectorEpisodes.size()];
                cVVectorEpisodes.toArray(cvArrayEpisode);
                mContext.getContentResolver().bulkInsert(MovieContract.Episode.CONTENT_URI, cvArrayEpisode);
            }
            stored = true;


        }catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected  Void doInBackground(String... params) {

        // params[0] is the alias and is required. params[1] is the optional bookmark flag, which
        // defaults to "0".
        if (params.length == 0) {
            return null;
        }

        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;

        // create variable to hold returned Data
        String    isbook   = "0";

        if (params.length >= 2) isbook   = params[1];

        try {
            // The base URL resource is decrypted with the hash key, or with the fallback key when
            // none is returned. It is then trimmed, and the app version plus "/getDetail" are
            // appended.
            String MOVIE_BASE_URL = mContext.getString(R.string.toou);
            String AppVersion = mContext.getString(R.string.app_version_b);

            String ivKey = "YOUR_IV_KEY";
            String key = Utility.getHashKey(mContext);

            if (key == null)         key = "YOUR_DEFAULT_KEY";
            MOVIE_BASE_URL = Utility.decrypt(key, ivKey, MOVIE_BASE_URL).trim()+
                    AppVersion + "/getDetail";

            String ua = "CotoMoviesAndroid/" + AppVersion + " - " + Utility.getDefaultUserAgentString(mContext);

            // The same timestamp feeds both the "time" parameter and the token, so the two always
            // match.
            long timeinFormatted = Utility.getCurrentTimeUTC((Activity) mContext);
            String securityToken = Utility.getToken(ivKey, timeinFormatted);

            /* Create Required Resources */
            Uri builtUri = Uri.parse(MOVIE_BASE_URL).buildUpon()
                    .appendQueryParameter("alias", params[0])
                    .appendQueryParameter("time", "" + timeinFormatted)
                    .appendQueryParameter("token", securityToken)
                    .build();

            URL url = new URL(builtUri.toString());

            // Create the request to Coto Movies, and open the connection
            urlConnection = (HttpURLConnection) url.openConnection();
            // The user agent combines the app version with the device's default user agent string.
            urlConnection.setRequestProperty("User-Agent", ua);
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

            String movieJsonStr = buffer.toString();
            // Only a non-empty body reaches the parser. On IOException nothing is stored, and
            // onFinish is called with false.
            getMovieDataFromJson(movieJsonStr, isbook);
        }
        catch (IOException e) {


            // If the code didn't successfully get the movie data, there's no point in attempting
            // to parse it.
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        finally{
            // Runs on every path, including the early returns above.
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
        // The flag tells whether the detail was read and stored.
        response.onFinish(stored);
    }
}
