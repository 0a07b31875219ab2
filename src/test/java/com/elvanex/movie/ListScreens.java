package com.elvanex.movie;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.elvanex.movie.Utils.Utils;
import com.elvanex.movie.View.Activity.HomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Starts a list screen with the intent its caller builds, against the stand-in backend. */
class ListScreens {

    /** Starts the stand-in servers, then the screen (see show). */
    static <T extends Activity> T open(Class<T> screen, boolean tv, String... extras) {
        StandIns.start();
        return show(screen, tv, extras);
    }

    /** Phone or TV layout, as HomeActivity would have set it, then the screen with its work settled. */
    static <T extends Activity> T show(Class<T> screen, boolean tv, String... extras) {
        Utils.setLayoutTV(RuntimeEnvironment.getApplication(), tv ? 2 : 1);
        HomeActivity.isTV = tv;
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        StartApp.installProviders(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return start(screen, intent);
    }

    /** The screen started with the given intent, its work settled. */
    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static String title(RecyclerView grid, int position, int id) {
        return ((TextView) grid.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }
}
