/*
 * Turns JSON responses into MovieInfo or GenresInfo lists and hands each filled list to a callback
 * interface. The three online methods queue a Volley GET on one shared static queue and parse the
 * body in the response listener. Before parsing, the popular, trending and last-update list bodies
 * and every home body are written to the "mycache" SharedPreferences. The two offline methods take
 * a response string from the caller and run the same parsing at once, with no network. List
 * parsing also passes one entry's cover image to Utils.setBackGroundTV as the screen backdrop: the
 * first movie, or the second genre on TV.
 */
package com.elvanex.movie.FetchData;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elvanex.movie.View.Activity.HomeActivity;
import com.elvanex.movie.Data.GenresInfo;
import com.elvanex.movie.Data.MovieInfo;
import com.elvanex.movie.Utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every method appends to the caller's lists and never clears them, so reusing a list duplicates
 * items. A JSONException is printed and reported through onError, and items parsed before the
 * failure stay in the list.
 */
public class VolleyUtils {

    // One queue for every request, so its dispatcher threads are started once.
    private static RequestQueue queue;

    /**
     * Runs the same parse that makeJsonObjectRequest runs on a network body, but calls the
     * listener synchronously on the caller's thread. It expects {"data":[...]} where each entry
     * has all twenty keys. A missing key throws JSONException, which stops the loop at that entry.
     * context must be an Activity whenever "data" is non-empty, because it is cast while reading
     * the first item.
     */
    public static void makeJsonObjectRequestOffline(final Context context, final ArrayList<MovieInfo> arrayList, final View frame_main, String res, final VolleyCallback listener) {
        try {
            final JSONObject jsonObject = new JSONObject(res);
            JSONArray arr = jsonObject.getJSONArray("data");
            String name, alias, cover, backdrop, description, director, star, tvShow, rating, tags, subtitle, duration, releaseDate, trailer, quality, year, episodesCount, imdb, trakt, season;
            JSONObject obj;
            for (int i = 0; i < arr.length(); i++) {
                obj = arr.getJSONObject(i);
                // getString throws JSONException when the key is absent, so one incomplete entry
                // aborts the whole parse rather than being skipped.
                name = obj.getString("name");
                alias = obj.getString("alias");
                cover = obj.getString("cover");
                // Only index 0 sets the backdrop. An empty "data" array leaves the background as
                // it was, and the listener still gets onResponse with the list exactly as it was
                // passed in.
                if (i == 0) {
                    Activity act = (Activity) context;
                    Utils.setBackGroundTV(act, frame_main, cover);
                }
                backdrop = obj.getString("backdrop");
                description = obj.getString("description");
                director = obj.getString("director");
                star = obj.getString("star");
                // The JSON key is lowercase "tvshow", while keys such as "releaseDate" and
                // "episodesCount" are camel case. The string must match the server's spelling
                // exactly.
                tvShow = obj.getString("tvshow");
                rating = obj.getString("rating");
                tags = obj.getString("tags");
                subtitle = obj.getString("subtitle");
                duration = obj.getString("duration");
                releaseDate = obj.getString("releaseDate");
                trailer = obj.getString("trailer");
                quality = obj.getString("quality");
                year = obj.getString("year");
                episodesCount = obj.getString("episodesCount");
                imdb = obj.getString("imdb");
                trakt = obj.getString("trakt");
                season = obj.getString("season");

                // Arguments must follow MovieInfo's constructor order. All twenty are Strings, so
                // swapping two still compiles and silently stores values in the wrong fields.
                arrayList.add(new MovieInfo(
                        name,
                        alias,
                        cover,
                        backdrop,
                        description,
                        director,
                        star,
                        tvShow,
                        rating,
                        tags,
                        subtitle,
                        duration,
                        releaseDate,
                        trailer,
                        quality,
                        year,
                        episodesCount,
                        imdb,
                        trakt,
                        season

                ));
            }
            // The list object the caller passed in is the one handed back, now holding the newly
            // appended entries.
            listener.onResponse(arrayList);
        } catch (JSONException e) {
            e.printStackTrace();
            listener.onError(e.getMessage());
        }

    }

    /**
     * Returns at once after queueing a GET. Volley later delivers either the body or the error on
     * the main thread, so caching, parsing, setBackGroundTV and the listener all run there.
     * context must be an Activity when the response has entries, because of the cast at index 0.
     */
    public static void makeJsonObjectRequest(final Context context, final ArrayList<MovieInfo> arrayList, final View frame_main, final String url, final VolleyCallback listener) {
        // The queue is created from whichever context calls first, then reused by all three online
        // methods.
        if (queue == null) {
            queue = Volley.newRequestQueue(context);
        }
        StringRequest sr = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // cache list responses so they can be shown offline later
                if (url.contains("getPopular") || url.contains("getTrending") || url.contains("getLastUpdate")) {
                    SharedPreferences pref = context.getSharedPreferences("mycache", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    String key = "";
                    // The key comes from substring tests in this order. A URL containing both
                    // "getPopular" and "getTrending" is stored under "getPopular". A URL such as
                    // ".../getTrending?page=2" is stored under "getTrending", replacing whatever
                    // body that key held, whatever the page.
                    if (url.contains("getPopular")) {
                        key = "getPopular";
                    } else if (url.contains("getTrending")) {
                        key = "getTrending";
                    } else if (url.contains("getLastUpdate")) {
                        key = "getLastUpdate";
                    }
                    // The body is saved before it is parsed. A malformed response therefore still
                    // replaces the earlier cached copy under this key, even though the listener
                    // then receives onError.
                    editor.putString(key, response);
                    // commit() writes to disk synchronously and returns a success flag that is not
                    // checked here. Because this runs on the main thread, the UI waits for the
                    // write to finish.
                    editor.commit();
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray arr = jsonObject.getJSONArray("data");
                    String name, alias, cover, backdrop, description, director, star, tvShow, rating, tags, subtitle, duration, releaseDate, trailer, quality, year, episodesCount, imdb, trakt, season;
                    JSONObject obj;
                    for (int i = 0; i < arr.length(); i++) {
                        obj = arr.getJSONObject(i);
                        name = obj.getString("name");
                        alias = obj.getString("alias");
                        cover = obj.getString("cover");
                        // Unlike the genre request, this sets the background on every device type,
                        // not only when HomeActivity.isTV is true.
                        if (i == 0) {
                            Activity act = (Activity) context;
                            Utils.setBackGroundTV(act, frame_main, cover);
                        }
                        backdrop = obj.getString("backdrop");
                        description = obj.getString("description");
                        director = obj.getString("director");
                        star = obj.getString("star");
                        tvShow = obj.getString("tvshow");
                        rating = obj.getString("rating");
                        tags = obj.getString("tags");
                        subtitle = obj.getString("subtitle");
                        duration = obj.getString("duration");
                        releaseDate = obj.getString("releaseDate");
                        trailer = obj.getString("trailer");
                        quality = obj.getString("quality");
                        year = obj.getString("year");
                        episodesCount = obj.getString("episodesCount");
                        imdb = obj.getString("imdb");
                        trakt = obj.getString("trakt");
                        season = obj.getString("season");
                        arrayList.add(new MovieInfo(name, alias, cover, backdrop, description, director, star, tvShow, rating, tags, subtitle, duration, releaseDate, trailer, quality, year, episodesCount, imdb, trakt, season));
                    }
                    // The entries are appended to the caller's list on the main thread, and the
                    // same list is handed back.
                    listener.onResponse(arrayList);
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onError(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // HTTP and network failures arrive here. Nothing is cached and the caller's list
                // is left untouched.
                listener.onError(error.getMessage());
            }
        });

        // Adding the request to the queue starts it. This method returns before either listener
        // callback runs.
        queue.add(sr);
    }

    /**
     * Parses a home response string that the caller already holds, and calls the listener
     * synchronously. Unlike the list methods, it sets no background image.
     */
    public static void makeJsonObjectHomeOffline(final Context context, final ArrayList<MovieInfo> lstTopPick, final ArrayList<MovieInfo> lstTopicEvent, String res, final VolleyCallBackHome listener) {

        try {
            final JSONObject jsonObject = new JSONObject(res);
            // Here "data" is an object holding two arrays, unlike list responses where "data" is
            // itself an array. Passing a list response therefore fails at this call with
            // JSONException, before either list is touched.
            JSONObject data = jsonObject.getJSONObject("data");
            JSONArray arrTopPick = data.getJSONArray("topPick");
            String name, alias, cover, backdrop, description, director, star, tvShow, rating, tags, subtitle, duration, releaseDate, trailer, quality, year, episodesCount, imdb, trakt, season;
            JSONObject obj;
            // Each top-pick entry needs the same twenty keys as a list entry. One missing key
            // stops the parse, and the listener gets onError.
            for (int i = 0; i < arrTopPick.length(); i++) {
                obj = arrTopPick.getJSONObject(i);
                name = obj.getString("name");
                alias = obj.getString("alias");
                cover = obj.getString("cover");
                backdrop = obj.getString("backdrop");
                description = obj.getString("description");
                director = obj.getString("director");
                star = obj.getString("star");
                tvShow = obj.getString("tvshow");
                rating = obj.getString("rating");
                tags = obj.getString("tags");
                subtitle = obj.getString("subtitle");
                duration = obj.getString("duration");
                releaseDate = obj.getString("releaseDate");
                trailer = obj.getString("trailer");
                quality = obj.getString("quality");
                year = obj.getString("year");
                episodesCount = obj.getString("episodesCount");
                imdb = obj.getString("imdb");
                trakt = obj.getString("trakt");
                season = obj.getString("season");
                lstTopPick.add(new MovieInfo(
                        name,
                        alias,
                        cover,
                        backdrop,
                        description,
                        director,
                        star,
                        tvShow,
                        rating,
                        tags,
                        subtitle,
                        duration,
                        releaseDate,
                        trailer,
                        quality,
                        year,
                        episodesCount,
                        imdb,
                        trakt,
                        season
                ));
            }

            // A missing "topicEvent" array throws after lstTopPick is already filled, and the
            // listener then gets onError.
            JSONArray arrTopicEvent = data.getJSONArray("topicEvent");
            // Topic events carry only three keys, image, condition and title, each required by
            // getString.
            String image, condition, title;
            for (int i = 0; i < arrTopicEvent.length(); i++) {
                obj = arrTopicEvent.getJSONObject(i);
                image = obj.getString("image");
                condition = obj.getString("condition");
                title = obj.getString("title");
                // Topic events reuse MovieInfo. title goes where list entries pass name, image
                // where they pass cover, and condition where they pass description. The other
                // seventeen arguments are empty strings.
                lstTopicEvent.add(new MovieInfo(
                        title,
                        "",
                        image,
                        "",
                        condition,
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        ""
                ));
            }

            // Both lists arrive in one callback, so the listener sees either both sections or
            // onError.
            listener.onResponse(lstTopPick, lstTopicEvent);

        } catch (JSONException e) {
            e.printStackTrace();
            listener.onError(e.getMessage());
        }
    }

    /**
     * Asynchronous counterpart of makeJsonObjectHomeOffline, sharing the same queue. Every
     * successful body is cached before parsing, whatever the URL.
     */
    public static void makeJsonObjectRequestHome(final Context context, final ArrayList<MovieInfo> lstTopPick, final ArrayList<MovieInfo> lstTopicEvent, String url, final VolleyCallBackHome listener) {
        if (queue == null) {
            queue = Volley.newRequestQueue(context);
        }
        StringRequest sr = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // cache the home response so it can be shown offline later
                SharedPreferences pref = context.getSharedPreferences("mycache", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                // Writing before parsing means a malformed home body replaces the cached one even
                // when the listener then gets onError.
                editor.putString("toppick", response);
                editor.commit();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject data = jsonObject.getJSONObject("data");
                    JSONArray arrTopPick = data.getJSONArray("topPick");
                    String name, alias, cover, backdrop, description, director, star, tvShow, rating, tags, subtitle, duration, releaseDate, trailer, quality, year, episodesCount, imdb, trakt, season;
                    JSONObject obj;
                    for (int i = 0; i < arrTopPick.length(); i++) {
                        obj = arrTopPick.getJSONObject(i);
                        name = obj.getString("name");
                        alias = obj.getString("alias");
                        cover = obj.getString("cover");
                        backdrop = obj.getString("backdrop");
                        description = obj.getString("description");
                        director = obj.getString("director");
                        star = obj.getString("star");
                        tvShow = obj.getString("tvshow");
                        rating = obj.getString("rating");
                        tags = obj.getString("tags");
                        subtitle = obj.getString("subtitle");
                        duration = obj.getString("duration");
                        releaseDate = obj.getString("releaseDate");
                        trailer = obj.getString("trailer");
                        quality = obj.getString("quality");
                        year = obj.getString("year");
                        episodesCount = obj.getString("episodesCount");
                        imdb = obj.getString("imdb");
                        trakt = obj.getString("trakt");
                        season = obj.getString("season");
                        lstTopPick.add(new MovieInfo(
                                name,
                                alias,
                                cover,
                                backdrop,
                                description,
                                director,
                                star,
                                tvShow,
                                rating,
                                tags,
                                subtitle,
                                duration,
                                releaseDate,
                                trailer,
                                quality,
                                year,
                                episodesCount,
                                imdb,
                                trakt,
                                season
                        ));
                    }

                    // As in the offline home parse, a failure from here on leaves lstTopPick
                    // filled and lstTopicEvent partly filled when onError is called.
                    JSONArray arrTopicEvent = data.getJSONArray("topicEvent");
                    String image, condition, title;
                    for (int i = 0; i < arrTopicEvent.length(); i++) {
                        obj = arrTopicEvent.getJSONObject(i);
                        image = obj.getString("image");
                        condition = obj.getString("condition");
                        title = obj.getString("title");
                        lstTopicEvent.add(new MovieInfo(
                                title,
                                "",
                                image,
                                "",
                                condition,
                                "",
                                "",
                                "",
                                "",
                                "",
                                "",
                                "",
                                "",
                                "",
                                "",
                                "",
                                "",
                                "",
                                "",
                                ""
                        ));
                    }

                    // Both lists are delivered together, on the main thread.
                    listener.onResponse(lstTopPick, lstTopicEvent);

                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onError(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP failure no cache write happens, and neither list is
                // changed.
                listener.onError(error.getMessage());
            }
        });

        queue.add(sr);
    }

    /**
     * Fetches the genre list and does not cache it. Each entry needs "name", "alias" and "image".
     * frame_main and the Activity cast of context are used only when HomeActivity.isTV is true.
     */
    public static void makeJsonObjectRequestGenres(final Context context, final ArrayList<GenresInfo> arrayList, final View frame_main, final String url, final VolleyCallBackGenres listener) {
        if (queue == null) {
            queue = Volley.newRequestQueue(context);
        }
        StringRequest sr = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray arr = jsonObject.getJSONArray("data");
                    String name, alias, cover;
                    JSONObject obj;
                    for (int i = 0; i < arr.length(); i++) {
                        obj = arr.getJSONObject(i);
                        name = obj.getString("name");
                        alias = obj.getString("alias");
                        // The JSON key "image" feeds the cover variable, which then goes into
                        // GenresInfo and the TV background.
                        cover = obj.getString("image");
                        // GenresInfo takes alias before name, the reverse of the order in which
                        // they are read. Both are Strings, so swapping them compiles and silently
                        // mislabels every genre.
                        GenresInfo genresInfo = new GenresInfo(alias, name, cover);
                        arrayList.add(genresInfo);
                        // Only on TV, and only for index 1, the second genre, is the background
                        // set. A response with just one genre sets no background. Non-TV callers
                        // never reach the Activity cast.
                        if (HomeActivity.isTV) {
                            if (i == 1) {
                                Activity act = (Activity) context;
                                Utils.setBackGroundTV(act, frame_main, cover);
                            }
                        }
                    }
                    // The caller's list, with genres appended, is returned through the callback on
                    // the main thread.
                    listener.onResponse(arrayList);
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onError(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Request failures reach the listener as a message only. Any genres already in the
                // list stay as they were.
                listener.onError(error.getMessage());
            }
        });

        // Queueing the request starts it. This method returns before either callback runs.
        queue.add(sr);
    }
}
