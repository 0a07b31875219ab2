/*
 * Callback that receives two untyped lists on success, the second named listPromote, or an error
 * string.
 */
package com.elvanex.movie.Interface;

import java.util.ArrayList;

public interface VolleyCallBackHome {
    void onResponse(ArrayList<Object> list, ArrayList<Object> listPromote);
    void onError(String s);
}
