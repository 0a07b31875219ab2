/*
 * Reports one MovieBaseInfo as watched to the Trakt sync history endpoint. For a show, where
 * getTvshow() parses to 1, the body is a shows array that nests the Trakt id, the season number
 * and one episode numbered 1 stamped with the current UTC time. For anything else, the body is a
 * movies array holding the Trakt id and the same kind of timestamp. The POST is queued only when
 * the cached Trakt token is longer than five characters. Responses and errors are not acted on.
 */
package com.elvanex.movie.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elvanex.movie.FetchData.Database.MovieBaseInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class TraktUtils {
    private static final String TAG = "Utils";
    private static final int PRELOAD_TIME_S = 20;
    public static String trakt_version = "2";
    public static String clientIdTrakt = "YOUR_TRAKT_CLIENT_ID";
    public static String clientSecretTrakt = "YOUR_TRAKT_CLIENT_SECRET";
    /**
     * The private constructor keeps the class from being instantiated; every member is static.
     */
    private TraktUtils() {
    }
    public static void addHistoryTraktAPI(final Context context, MovieBaseInfo movie) {
        // A new RequestQueue is created on every call rather than shared between calls.
        RequestQueue queue = Volley.newRequestQueue(context);
        JSONObject postparams = new JSONObject();
        // Trakt reads watched_at as UTC, the zone its trailing Z names.
        SimpleDateFormat watchedAt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        watchedAt.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            // If tvshow or season fails to parse, the catch below logs the exception and
            // postparams stays {}. That empty body is still sent if a token exists.
            if (Integer.parseInt(movie.getTvshow()) == 1) {
                JSONArray jsonArray = new JSONArray();
                JSONObject jsonObject = new JSONObject();
                JSONObject mIds = new JSONObject();
                mIds.put("trakt", movie.getTrakt());

                jsonObject.put("ids", mIds);

                JSONArray sea = new JSONArray();
                JSONObject sea_json=new JSONObject();
                sea_json.put("number", Integer.parseInt(movie.getSeason()));

                JSONObject json_episode= new JSONObject();
                // The episode number is always 1; only the season comes from the movie.
                json_episode.put("number",1);
                json_episode.put("watched_at", watchedAt.format(new Date()));
                JSONArray episodes = new JSONArray();
                episodes.put(0, json_episode);
                sea_json.put("episodes", episodes);

                sea.put(0, sea_json);
                jsonObject.put("seasons", sea);

                jsonArray.put(0, jsonObject);

                // The resulting body has the shape
                // {"shows":[{"ids":{"trakt":…},"seasons":[{"number":S,"episodes":[{"number":1,"watched_at":…}]}]}]}.
                postparams.put("shows", jsonArray);
            } else {
                JSONArray jsonArray = new JSONArray();
                JSONObject jsonObject = new JSONObject();
                JSONObject mIds = new JSONObject();
                mIds.put("trakt", movie.getTrakt());
                jsonObject.put("ids", mIds);
                jsonObject.put("watched_at", watchedAt.format(new Date()));
                jsonArray.put(0, jsonObject);
                postparams.put("movies", jsonArray);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A missing token reads as the empty default, which fails the length check below, so no
        // request is made.
        SharedPreferences sharedPreferences =context.getSharedPreferences("mycache", Context.MODE_PRIVATE);
        String token = sharedPreferences.getString("tokenTrakt", "");
        if (token.length() > 5) {
            // The body is frozen into a final string here so that the anonymous request's getBody
            // can return it later.
            final String body = postparams.toString();
            StringRequest sr = new StringRequest(Request.Method.POST, "https://api.trakt.tv/sync/history",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }) {
                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {

                    // All headers come from Utils.HeaderTrakt; context is final so that this inner
                    // method can reach it.
                    return Utils.HeaderTrakt(context);
                }

                @Override
                public byte[] getBody() throws AuthFailureError {

                    // String.getBytes() uses the platform default charset, which is UTF-8 on
                    // Android and so matches the declared content type.
                    return body.getBytes();
                }
            };

            queue.add(sr);
        }
    }
}
