/*
 * Callback for an asynchronous detail load that receives a boolean finish flag, and then the
 * loaded MovieInfo together with its Episode list.
 */
package com.elvanex.movie.Interface;

import com.elvanex.movie.Data.Episode;
import com.elvanex.movie.Data.MovieInfo;

import java.util.ArrayList;

public interface AsyncResponseDetail {
    void onFinish(boolean s);
    void onLoadFinish(MovieInfo mInfo, ArrayList<Episode> list);

}
