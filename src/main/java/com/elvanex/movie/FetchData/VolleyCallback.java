/*
 * Receives a parsed movie list on success, or an error message on failure.
 */
package com.elvanex.movie.FetchData;

import com.elvanex.movie.Data.MovieInfo;

import java.util.ArrayList;

public interface VolleyCallback {
    void onResponse(ArrayList<MovieInfo> item);
    void onError(String message);
}
