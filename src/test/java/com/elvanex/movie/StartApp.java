package com.elvanex.movie;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The README's start command: starts the stand-in servers, runs the app in Robolectric, launching
 * the manifest's launcher activity, and prints what the screen shows. Tests start the app the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /** Starts the stand-in servers, then the app (see open). */
    public static Activity launch() {
        StandIns.start();
        TraktStandIn.start();
        return open();
    }

    /**
     * Starts the activity that the launcher intent names and lets its work settle: background
     * tasks run as they are started, their results arrive through the main looper.
     */
    public static Activity open() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Context context = RuntimeEnvironment.getApplication();
        installProviders(context);
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = (Activity) Robolectric.buildActivity(classOf(intent), intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Creates the manifest's content providers, as Android does when the app starts. Robolectric
     * creates one only when a ContentResolver call names it, so PicassoProvider would never start
     * and every screen that calls Picasso.get() would fail with "context == null".
     */
    @SuppressWarnings("unchecked")
    static void installProviders(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS);
            for (ProviderInfo provider : info.providers) {
                Robolectric.setupContentProvider((Class<ContentProvider>) Class.forName(provider.name), provider.authority);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The screen as text: one line a visible view, indented by depth, with its text if any. */
    public static String describe(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder out = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        out.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.append(describe(group.getChildAt(i), indent + "  "));
            }
        }
        return out.toString();
    }

    @Test
    public void start() {
        Activity activity = launch();
        System.out.println("== " + activity.getClass().getSimpleName());
        System.out.print(describe(activity.getWindow().getDecorView().findViewById(android.R.id.content), ""));
    }
}
