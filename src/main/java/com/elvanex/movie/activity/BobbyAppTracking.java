package com.elvanex.movie.activity;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;

/**
 * The application class of the older screens, holding their analytics tracker. The manifest
 * names no application class (the older screens have no entry there), so their cast of
 * getApplication() fails and they go on without a tracker, as their try/catch allows.
 */
public class BobbyAppTracking extends Application {
    private Tracker mTracker;

    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = new Tracker();
        }
        return mTracker;
    }
}
