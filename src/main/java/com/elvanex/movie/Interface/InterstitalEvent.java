/*
 * Callbacks for ad events, one for each outcome: closed, failed and loaded.
 */
package com.elvanex.movie.Interface;

public interface InterstitalEvent {
    void adClosed();
    void adFailed();
    void adLoaded();
}
