/*
 * Callback that receives a GenresInfo list on success or an error message string on failure.
 */
package com.elvanex.movie.Interface;

import com.elvanex.movie.Data.GenresInfo;

import java.util.ArrayList;

public interface VolleyCallBackGenres {
     void onResponse(ArrayList<GenresInfo> list);
    void onError(String mess);
}
