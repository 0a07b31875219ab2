/*
 * Receives the home screen's two parsed movie lists together, or an error message.
 */
package com.elvanex.movie.FetchData;

import com.elvanex.movie.Data.MovieInfo;

import java.util.ArrayList;

public interface VolleyCallBackHome {
    void onResponse(ArrayList<MovieInfo> lstTopPick, ArrayList<MovieInfo> lstTopicEvent);
    void onError(String message);
}
