/*
 * Builds MovieInfo lists from JSON text passed in and reports them through the callback
 * interfaces. Gson maps the text onto CotoResponse types. Each film's text fields pass through
 * Caesar.decrypt with key 18, while the cover and backdrop values are kept as given. Results are
 * appended to the caller's lists, which are never cleared here, and the same lists are handed back
 * to the callback.
 */
package com.elvanex.movie.FetchData.API;

import android.content.Context;
import android.view.View;

import com.elvanex.movie.Data.MovieInfo;
import com.elvanex.movie.Interface.VolleyCallBackHome;
import com.elvanex.movie.Interface.VolleyCallback;
import com.elvanex.movie.Proto.Caesar;
import com.elvanex.movie.Proto.CotoEntry;
import com.elvanex.movie.Proto.CotoResponse;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class VolleyUtils {

    /**
     * Fills movieinf with top picks and movieevent with top events, then calls callBack.onResponse
     * with both. Because of the inner try, a failure while reading entries still reaches the
     * callback with whatever was added before it. For example, if the third top pick throws, two
     * picks are passed and no events, since the event loop comes after. A failure in Gson parsing
     * or in the callback itself skips the callback.
     */
    public static void makeJsonObjectHomeOffline(final Context context, final ArrayList<Object> movieinf, final ArrayList<Object> movieevent, String json, final VolleyCallBackHome callBack) {
        try {
            Gson gson = new Gson();
            CotoResponse.HomeResponse response = gson.fromJson(json, CotoResponse.HomeResponse.class);

            try {
                List<CotoEntry.Film> toppick = response.getTopPickList();
                for (int i = 0; i < toppick.size(); i++) {
                    CotoEntry.Film films = toppick.get(i);

                    // Non-string getters are turned into text with String.valueOf before
                    // decrypting, so numeric values go through the same key-18 decrypt as the text
                    // fields.
                    String title = Caesar.decrypt(films.getTitle(), 18);
                    String alias = Caesar.decrypt(films.getAlias(), 18);
                    String cover = films.getCover();
                    String backdrop = films.getBackdrop();
                    String description = Caesar.decrypt(films.getDescription(), 18);
                    String director = Caesar.decrypt(films.getDirector(), 18);
                    String star = Caesar.decrypt(films.getStar(), 18);
                    String tvShow = Caesar.decrypt(String.valueOf(films.getTvshow()), 18);
                    String rating = Caesar.decrypt(String.valueOf(films.getRating()), 18);
                    String tags = Caesar.decrypt(films.getTags(), 18);
                    String subtitle = Caesar.decrypt(String.valueOf(films.getSubtitle()), 18);
                    String duration = Caesar.decrypt(films.getDuration(), 18);
                    String releaseDate = Caesar.decrypt(films.getReleaseDate(), 18);
                    String trailer = Caesar.decrypt(String.valueOf(films.getTrailer()), 18);
                    String quality = Caesar.decrypt(films.getQuality(), 18);
                    String year = Caesar.decrypt(String.valueOf(films.getYear()), 18);
                    String episodesCount = Caesar.decrypt(String.valueOf(films.getEpisodesCount()), 18);
                    String imdb = Caesar.decrypt(films.getImdb(), 18);
                    String trakt = Caesar.decrypt(String.valueOf(films.getTrakt()), 18);
                    String season = Caesar.decrypt(String.valueOf(films.getSeason()), 18);

                    // Argument order must match the twenty-argument MovieInfo constructor. The
                    // same order is repeated in the request method below.
                    MovieInfo movieInfo = new MovieInfo(title, alias, cover, backdrop, description, director, star, tvShow, rating, tags, subtitle, duration, releaseDate, trailer, quality, year, episodesCount, imdb, trakt, season);
                    movieinf.add(movieInfo);
                }
                List<CotoEntry.TopEvent> event = response.getTopEventList();
                for (int i = 0; i < event.size(); i++) {
                    CotoEntry.TopEvent events = event.get(i);

                    String cover = events.getImage();
                    String condition = Caesar.decrypt(events.getCondition(), 18);
                    String tittle = Caesar.decrypt(events.getTitle(), 18);

                    // Events reuse MovieInfo: the title goes first, the image in the cover slot
                    // and the decrypted condition in the description slot, with every other field
                    // empty.
                    MovieInfo movieInfo = new MovieInfo(tittle, "", cover, "", condition, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "");
                    movieevent.add(movieInfo);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Called even when the inner block failed, so the caller gets partial or unchanged
            // lists.
            callBack.onResponse(movieinf, movieevent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses a film list from json, appends each decrypted film to movieInf and then calls
     * callback.onResponse with the list and false. There is no inner try here, so a failure on any
     * film stops the loop and skips the callback. Films added before the failure stay in movieInf.
     */
    public static void makeJsonObjectRequestOffline(final Context context, final ArrayList<Object> movieInf, final View v, String json, final VolleyCallback callback) {
        try {
            Gson gson = new Gson();
            CotoResponse.FilmResponse response = gson.fromJson(json, CotoResponse.FilmResponse.class);

            List<CotoEntry.Film> film = response.getFilmsList();
            for (int i = 0; i < film.size(); i++) {
                CotoEntry.Film films = film.get(i);

                // Same field-by-field decrypt as the top-pick loop. Cover and backdrop stay as
                // given.
                String title = Caesar.decrypt(films.getTitle(), 18);
                String alias = Caesar.decrypt(films.getAlias(), 18);
                String cover = films.getCover();
                String backdrop = films.getBackdrop();
                String description = Caesar.decrypt(films.getDescription(), 18);
                String director = Caesar.decrypt(films.getDirector(), 18);
                String star = Caesar.decrypt(films.getStar(), 18);
                String tvShow = Caesar.decrypt(String.valueOf(films.getTvshow()), 18);
                String rating = Caesar.decrypt(String.valueOf(films.getRating()), 18);
                String tags = Caesar.decrypt(films.getTags(), 18);
                String subtitle = Caesar.decrypt(String.valueOf(films.getSubtitle()), 18);
                String duration = Caesar.decrypt(films.getDuration(), 18);
                String releaseDate = Caesar.decrypt(films.getReleaseDate(), 18);
                String trailer = Caesar.decrypt(String.valueOf(films.getTrailer()), 18);
                String quality = Caesar.decrypt(films.getQuality(), 18);
                String year = Caesar.decrypt(String.valueOf(films.getYear()), 18);
                String episodesCount = Caesar.decrypt(String.valueOf(films.getEpisodesCount()), 18);
                String imdb = Caesar.decrypt(films.getImdb(), 18);
                String trakt = Caesar.decrypt(String.valueOf(films.getTrakt()), 18);
                String season = Caesar.decrypt(String.valueOf(films.getSeason()), 18);

                MovieInfo movieInfo = new MovieInfo(title, alias, cover, backdrop, description, director, star, tvShow, rating, tags, subtitle, duration, releaseDate, trailer, quality, year, episodesCount, imdb, trakt, season);
                movieInf.add(movieInfo);
            }
            callback.onResponse(movieInf, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
