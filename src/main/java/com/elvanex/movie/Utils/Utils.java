package com.elvanex.movie.Utils;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elvanex.movie.R;

public class Utils {

    /**
     * The layout chosen in Settings (1 phone, 2 TV, see setLayoutTV); until one is chosen, the
     * device's own UI mode decides.
     */
    public static boolean isTV(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
        int layout = preferences.getInt("layout", 0);
        if (layout != 0) {
            return layout == 2;
        }
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        return uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    public static void setLayoutTV(Context context, int layout) {
        context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE).edit().putInt("layout", layout).apply();
        com.elvanex.movie.View.Activity.HomeActivity.isTV = layout == 2;
    }

    /** The backend's base address, ending in "/". */
    public static String getUrlDecrypt(Context context) {
        String hash = Utility.getHashKey(context);
        return Utility.decrypt(hash, "", context.getString(R.string.toou).trim());
    }

    public static float pxFromDp(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static float dpFromPx(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    /** Tile width of a top pick: most of the screen, so the next one peeks in. */
    public static float setItemRecyclerTopPick(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels * (isTV(context) ? 0.5f : 0.8f);
    }

    /** Tile width of a topic event or a genre. */
    public static float setItemRecyclerTopicEvent(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels / (isTV(context) ? 4.5f : 2.5f);
    }

    /** Tile width of a film in a row or a grid. */
    public static float setItemRecyclerType(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels / (isTV(context) ? 6.5f : 3.3f);
    }

    /** The screen's backdrop on the TV layouts. */
    public static void setBackGroundTV(Activity activity, FrameLayout frame_main) {
        if (frame_main != null && isTV(activity)) {
            frame_main.setBackgroundResource(R.color.colorPrimaryDark);
        }
    }

    /**
     * Sets up the phone layout's toolbar and drawer (ids toolbar, toolbar_title, drawer_layout,
     * nav_view) and returns the drawer's NavigationView, whose items are those of
     * menu/activity_main_drawer in the order of the screens' indexes.
     */
    public static NavigationView setNavigation(Activity activity, String title) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        ((AppCompatActivity) activity).setSupportActionBar(toolbar);
        ((AppCompatActivity) activity).getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) activity.findViewById(R.id.toolbar_title)).setText(title);
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(activity, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        return (NavigationView) activity.findViewById(R.id.nav_view);
    }

    /** Opens the screen of a drawer item; index is the current screen's. */
    public static void doMenuAction(int menuItemId, Activity activity, int index) {
        // Home issue (#3): filled once all the screens are in the build.
    }

    /** Fills the TV layout's side menu; index is the current screen's. */
    public static void setUpMenuForTV(Activity activity, RecyclerView recycleMenuProl, int index) {
        // Home issue (#3): filled once all the screens are in the build.
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    // Trakt (issue 8). The client settings are TraktUtils's; these names refer to them.
    public static String trakt_version = TraktUtils.trakt_version;
    public static String clientIdTrakt = TraktUtils.clientIdTrakt;
    public static String clientSecretTrakt = TraktUtils.clientSecretTrakt;

    /** The headers of Trakt's signed-in calls, with the token that Settings stored. */
    public static java.util.Map<String, String> HeaderTrakt(Context context) {
        java.util.Map<String, String> headers = new java.util.HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("Authorization", "Bearer " + context.getSharedPreferences("mycache", Context.MODE_PRIVATE).getString("tokenTrakt", ""));
        headers.put("trakt-api-version", trakt_version);
        headers.put("trakt-api-key", clientIdTrakt);
        return headers;
    }

    /** The trakt_key of a film ("0") or a show's season ("1"): type, Trakt id and season joined. */
    public static String genTraktKey(String type, String traktId, String season) {
        return type + traktId + season;
    }

    /** Now, in seconds: the unit of the token expiry it is compared with (created_at + expires_in). */
    public static long getCurrentMilisecond() {
        return System.currentTimeMillis() / 1000;
    }

    /** Even spacing around the tiles of a grid or a row. */
    public static class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private final int space;

        public SpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.set(space, space, space, space);
        }
    }

    /**
     * Records a film the user opened in the history (cv: a one-slot array for the row's values):
     * its movie_details row, marked history as FetchMovieDetail marks it, and its history_film row.
     */
    public static void setHistory(String alias, String cover, String backdrop, String tvshow, String name, String imdb,
                                  String star, String description, String releaseDate,
                                  android.content.ContentValues[] cv, Activity activity) {
        cv[0] = new android.content.ContentValues();
        cv[0].put("id", alias);
        cv[0].put("poster_path", cover);
        cv[0].put("backdrop_path", backdrop);
        cv[0].put("is_movie", tvshow);
        cv[0].put("title", name);
        cv[0].put("original_title", name);
        cv[0].put("imdb_id", imdb);
        cv[0].put("adult", star);
        cv[0].put("overview", description);
        cv[0].put("release_date", releaseDate);
        cv[0].put("history", "1");
        activity.getContentResolver().bulkInsert(com.elvanex.movie.FetchData.Database.MovieContract.MovieDetails.CONTENT_URI, cv);
        new com.elvanex.movie.FetchData.Database.HistoryModel(activity).addHistory(
                new com.elvanex.movie.FetchData.Database.MovieBaseInfo(alias, tvshow, "0", "0", name, cover));
    }
}
