/*
 * Callback that receives a single boolean flag when an asynchronous task finishes.
 */
package com.elvanex.movie.Interface;

public interface AsyncResponse {
    void onFinish(boolean s);
}
