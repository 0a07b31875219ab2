/*
 * Receives parsed genres on success, or an error message on failure.
 */
package com.elvanex.movie.FetchData;

import com.elvanex.movie.Data.GenresInfo;

import java.util.ArrayList;

public interface VolleyCallBackGenres {
    void onResponse(ArrayList<GenresInfo> item);
    void onError(String message);
}
