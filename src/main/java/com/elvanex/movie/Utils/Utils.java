package com.elvanex.movie.Utils;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.applovin.adview.AppLovinAdView;
import com.elvanex.movie.Adapter.MenuProfileAdapter;
import com.elvanex.movie.Data.MenuProfile;
import com.elvanex.movie.FetchData.Database.HistoryModel;
import com.elvanex.movie.FetchData.Database.MovieBaseInfo;
import com.elvanex.movie.FetchData.Database.MovieContract;
import com.elvanex.movie.Listener.DownloadListenerService;
import com.elvanex.movie.R;
import com.elvanex.movie.View.Activity.DownloadActivity;
import com.elvanex.movie.View.Activity.GenresActivity;
import com.elvanex.movie.View.Activity.HistoryActivity;
import com.elvanex.movie.View.Activity.HomeActivity;
import com.elvanex.movie.View.Activity.SearchActivity;
import com.elvanex.movie.View.Activity.SettingActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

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
        HomeActivity.isTV = layout == 2;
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
        int[] items = {R.id.nav_home, R.id.nav_search, R.id.nav_genres, R.id.nav_download,
                R.id.nav_bookmark, R.id.nav_history, R.id.nav_setting};
        Class<?>[] screens = {HomeActivity.class, SearchActivity.class, GenresActivity.class,
                DownloadActivity.class, HistoryActivity.class, HistoryActivity.class, SettingActivity.class};
        for (int i = 0; i < items.length; i++) {
            if (items[i] != menuItemId || i == index) {
                continue;
            }
            // The same extras and flags as the TV menu (MenuProfileAdapter): Bookmarks and History
            // share HistoryActivity and are told apart by the title.
            Intent intent = new Intent(activity, screens[i]);
            intent.putExtra("index", String.valueOf(i));
            if (screens[i] == HistoryActivity.class) {
                intent.putExtra("title", i == 4 ? "Bookmarks" : "History");
            } else {
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            }
            activity.startActivity(intent);
            if (activity instanceof HistoryActivity) {
                activity.finish();
            }
        }
    }

    /** Fills the TV layout's side menu; index is the current screen's. */
    public static void setUpMenuForTV(Activity activity, RecyclerView recycleMenuProl, int index) {
        // Rows in the order of the screens' indexes; the ids are MenuProfileAdapter's.
        List<MenuProfile> lstMenu = new ArrayList<>();
        lstMenu.add(new MenuProfile("1", activity.getString(R.string.home), android.R.drawable.ic_menu_view));
        lstMenu.add(new MenuProfile("0", activity.getString(R.string.search), android.R.drawable.ic_menu_search));
        lstMenu.add(new MenuProfile("2", activity.getString(R.string.genres), android.R.drawable.ic_menu_sort_by_size));
        lstMenu.add(new MenuProfile("3", activity.getString(R.string.downloads), android.R.drawable.ic_menu_save));
        lstMenu.add(new MenuProfile("4", activity.getString(R.string.bookmarks), android.R.drawable.ic_menu_agenda));
        lstMenu.add(new MenuProfile("5", activity.getString(R.string.history), android.R.drawable.ic_menu_recent_history));
        lstMenu.add(new MenuProfile("6", activity.getString(R.string.settings), android.R.drawable.ic_menu_preferences));
        recycleMenuProl.setLayoutManager(new LinearLayoutManager(activity));
        recycleMenuProl.setAdapter(new MenuProfileAdapter(R.layout.row_menu_tv, activity, lstMenu, index));
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    // Trakt. The client settings are TraktUtils's; these names refer to them.
    public static String trakt_version = TraktUtils.trakt_version;
    public static String clientIdTrakt = TraktUtils.clientIdTrakt;
    public static String clientSecretTrakt = TraktUtils.clientSecretTrakt;

    /** The headers of Trakt's signed-in calls, with the token that Settings stored. */
    public static Map<String, String> HeaderTrakt(Context context) {
        Map<String, String> headers = new HashMap<>();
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
                                  ContentValues[] cv, Activity activity) {
        cv[0] = new ContentValues();
        cv[0].put("id", alias);
        cv[0].put("poster_path", cover);
        cv[0].put("backdrop_path", backdrop);
        cv[0].put("is_movie", String.valueOf("1".equals(tvshow)));
        cv[0].put("title", name);
        cv[0].put("original_title", name);
        cv[0].put("imdb_id", imdb);
        cv[0].put("adult", star);
        cv[0].put("overview", description);
        cv[0].put("release_date", releaseDate);
        cv[0].put("history", "1");
        activity.getContentResolver().bulkInsert(MovieContract.MovieDetails.CONTENT_URI, cv);
        new HistoryModel(activity).addHistory(
                new MovieBaseInfo(alias, tvshow, "0", "0", name, cover));
    }

    // The older screens (activity/*, FetchData/VolleyUtils) call these forms.

    /** The TV layouts' backdrop: the picture at url once it has loaded, the plain backdrop until then. */
    public static void setBackGroundTV(final Activity activity, final View frame_main, String url) {
        if (frame_main == null || !isTV(activity)) {
            return;
        }
        frame_main.setBackgroundResource(R.color.colorPrimaryDark);
        if (url == null || url.isEmpty()) {
            return;
        }
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                frame_main.setBackground(new BitmapDrawable(activity.getResources(), bitmap));
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        // Picasso holds its targets weakly: the view keeps this one until it is loaded.
        frame_main.setTag(target);
        Picasso.get().load(url).into(target);
    }

    /** Loads the AdMob banner (the stand-in never fills it). */
    public static void loadadmob(Activity activity, AdView adView) {
        if (adView != null) {
            adView.loadAd(new AdRequest.Builder().build());
        }
    }

    /** Loads the AppLovin banner in place of the AdMob one (the stand-in never fills it). */
    public static void loadapplovin(Activity activity, AppLovinAdView adViewLovin, AdView adView) {
        if (adView != null) {
            adView.setVisibility(View.GONE);
        }
        if (adViewLovin != null) {
            adViewLovin.loadNextAd();
        }
    }

    /** Colours the status bar with the palette's dark vibrant colour (the theme's dark colour if it has none). */
    public static void changeSystemToolbarColor(Palette palette, Activity activity) {
        int dark = ContextCompat.getColor(activity, R.color.colorPrimaryDark);
        activity.getWindow().setStatusBarColor(palette.getDarkVibrantColor(dark));
    }

    public static void showMes(String message, Activity activity) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    /** The receiver of DownloadManager's download-complete broadcast: it records the download's outcome. */
    public static BroadcastReceiver CallBackBroadCast(Activity activity) {
        return new DownloadListenerService();
    }

    /** Whether an episode's air date (yyyy-MM-dd, or the text "null") is a real date that has come. */
    public static boolean checkDateValid(String date) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            format.setLenient(false);
            return !format.parse(date).after(new Date());
        } catch (ParseException e) {
            return false;
        }
    }
}
