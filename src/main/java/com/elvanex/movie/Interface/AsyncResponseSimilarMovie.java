/*
 * Callback for an asynchronous load that receives a boolean flag and an untyped result list.
 */
package com.elvanex.movie.Interface;

import java.util.ArrayList;

public interface AsyncResponseSimilarMovie {
    void onFinish(boolean s);
    void onLoadFinish(ArrayList<Object> list);

}
