/*
 * Callback that receives an untyped result list with a flag telling whether more can be loaded, or
 * an error message.
 */
package com.elvanex.movie.Interface;

import java.util.ArrayList;

public interface VolleyCallback {
    void onResponse(ArrayList<Object> list, boolean canLoadMore);
    void onError(String mess);
}
