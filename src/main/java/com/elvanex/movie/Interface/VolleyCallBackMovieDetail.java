/*
 * Callback that receives a list of MovieInfo on success, or an error message on failure.
 */
package com.elvanex.movie.Interface;

import com.elvanex.movie.Data.MovieInfo;

import java.util.ArrayList;

public interface VolleyCallBackMovieDetail {
    void onResponse(ArrayList<MovieInfo> list);
    void onError(String mess);
}
