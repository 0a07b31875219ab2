/*
 * Shows a grid of movie genres fetched from the server; tapping a genre opens CategoryActivity for
 * it. onCreate picks a TV or phone layout from HomeActivity.isTV and then runs TV() or notTV().
 * Both paths start updateMovieList() and loadads(), and the phone path also wires up the
 * navigation drawer and pull-to-refresh. updateMovieList() hands lstGenres to VolleyUtils and, in
 * the callback, builds the adapter and grid over that list. The back button must be pressed twice,
 * the first press only arming the exit.
 */
package com.elvanex.movie.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.com.tvrecyclerview.TvRecyclerView;

import com.applovin.adview.AppLovinAdView;
import com.elvanex.movie.FetchData.VolleyCallBackGenres;
import com.elvanex.movie.FetchData.VolleyUtils;
import com.elvanex.movie.R;
import com.elvanex.movie.View.Activity.HomeActivity;
import com.elvanex.movie.Adapter.AdapterGenres;
import com.elvanex.movie.Adapter.EpisodeMovieAdapter;
import com.elvanex.movie.Data.GenresInfo;
import com.elvanex.movie.Utils.PaletteTransformation;
import com.elvanex.movie.Utils.Utility;
import com.elvanex.movie.Utils.Utils;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class GenresActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    boolean isLoading;
    RecyclerView recycleMenuProl;
    TextView title_category;
    private boolean exit_app = false;
    private boolean mTwoPane = false;
    /**
     * Column count for the phone grid, set in the response callback and again in each
     * global-layout pass.
     */
    int numCol;
    FrameLayout frame_main;
    AdapterGenres adapterGenres;
    RecyclerView gridview_movie;
    TvRecyclerView gridview_movie1;
    RelativeLayout relative_layout;
    GridLayoutManager gridLayoutManager;
    /**
     * Kept so that the next load can remove the listener added by the previous one before adding
     * its own.
     */
    ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * Side length, in pixels, of one grid cell: the shorter of the display's width and height.
     */
    public int size_item = 120;
    ArrayList<GenresInfo> lstGenres;
    SwipeRefreshLayout swipeRefreshLayout;
    TextView info;
    private Boolean loadmore = true;
    private Boolean isShow = false;
    private int currentPage = 1;
    private Tracker mTracker;
    /**
     * Position of the Genres entry in the shared navigation menu and TV side menu. It is used to
     * check the drawer item and is passed to Utils.doMenuAction.
     */
    int index = 2;
    /**
     * Default ad network, used when the "typeAds" preference is absent.
     */
    String typeAds = "applovin";
    private AppLovinAdView adViewLovin;
    private AdView mAdView;
    BroadcastReceiver onComplete;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The TV layout has a title label and a side menu instead of a drawer, so the two branches
        // look up different views.
        if (HomeActivity.isTV) {
            setContentView(R.layout.activity_genres_tv);
            frame_main = (FrameLayout) findViewById(R.id.frame_main);
            relative_layout = (RelativeLayout) findViewById(R.id.relative_layout);
            title_category = (TextView) findViewById(R.id.title_category);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)
                    relative_layout.getLayoutParams();
            // Insets the content by 5% of the screen on every side. For a width of 1920, 96 is
            // passed to Utils.dpFromPx for the left and right margins.
            params.setMargins((int) Utils.dpFromPx(this, HomeActivity.width * 5 / 100),
                    (int) Utils.dpFromPx(this, HomeActivity.height * 5 / 100),
                    (int) Utils.dpFromPx(this, HomeActivity.width * 5 / 100), (int)
                            Utils.dpFromPx(this, HomeActivity.height * 5 / 100));
            relative_layout.setLayoutParams(params);
            TV();
        } else {
            setContentView(R.layout.activity_genres);
            frame_main = (FrameLayout) findViewById(R.id.frame_main);
            notTV();

        }


        // The cast throws if the Application is not a BobbyAppTracking. The exception is
        // swallowed, mTracker stays null, and trackerEventGoogle then sends nothing.
        try {
            BobbyAppTracking application = (BobbyAppTracking) getApplication();
            mTracker = application.getDefaultTracker();
            mTracker.setScreenName("Genres");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
        }
    }

    /**
     * TV path: sets up the side menu and the title and starts the first load. It has no
     * swipe-refresh listener, unlike notTV().
     */
    void TV() {
        recycleMenuProl = (RecyclerView) findViewById(R.id.recycleMenuProl);
        lstGenres = new ArrayList<>();
        info = (TextView) findViewById(R.id.emptyy);
        gridview_movie1 = (TvRecyclerView) findViewById(R.id.gridview_movie);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshmain);
        title_category.setText("Genres");

        info.setAlpha((float) 1.0);
        info.setBackgroundColor(getResources().getColor(R.color.transparent));
        Utils.setUpMenuForTV(this, recycleMenuProl, 2);


        // currentPage starts at 1 and is only set back to 1 on refresh, so the first load always
        // runs here.
        if (currentPage == 1) {
            updateMovieList();
        }

        loadads();
    }


    /**
     * Phone path: wires up the navigation drawer with the Genres item checked, loads the list, and
     * enables pull-to-refresh.
     */
    void notTV() {
        info = (TextView) findViewById(R.id.emptyy);
        gridview_movie = (RecyclerView) findViewById(R.id.gridview_movie);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshmain);
        NavigationView nv = Utils.setNavigation(this, "Genres");
        nv.setNavigationItemSelectedListener(this);
        nv.getMenu().getItem(index).setChecked(true);

        lstGenres = new ArrayList<>();
        if (currentPage == 1) {
            updateMovieList();
        }

        setRefreshmain();
        loadads();
    }

    /**
     * Loads nothing without a network connection. A stored "typeAds" of "admob" selects AdMob, and
     * any other value falls back to AppLovin.
     */
    public void loadads() {
        if (Utility.hasNetworkConnection(this)) {

            SharedPreferences myPrefs = this.getSharedPreferences("myPrefs", MODE_PRIVATE);
            typeAds = myPrefs.getString("typeAds", typeAds);
            if (typeAds.equals("admob")) {
                Utils.loadadmob(this, mAdView);
            } else {
                Utils.loadapplovin(this, adViewLovin, mAdView);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * Sends an analytics event only if the tracker was obtained in onCreate.
     */
    public void trackerEventGoogle(String category, String action, String label) {
        if (mTracker != null) {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .build());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates no menu but returns true, so the options menu is still shown.
        return true;
    }


    /**
     * Only the phone path registers this. The refresh shows the loading text at once and reloads
     * one second later.
     */
    void setRefreshmain() {
        swipeRefreshLayout.
                setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        info.setText(R.string.loading);
                        info.setVisibility(View.VISIBLE);
                        // Reload the genre list after a short delay
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // A fresh list replaces the old one before the request, so the new
                                // adapter built in the callback starts from the reloaded data and
                                // not from old entries.
                                lstGenres = new ArrayList<>();
                                currentPage = 1;
                                updateMovieList();
                            }
                        }, 1000);

                    }
                });

    }


    /**
     * Requests the category list and, on success, rebuilds the adapter and layout manager each
     * time. Nothing here clears lstGenres, which only onRefresh replaces.
     */
    private void updateMovieList() {
        // Set back to true on every load, including refreshes.
        loadmore = true;
        info.setVisibility(View.VISIBLE);

        String URL_CATEGORY =
                HomeActivity.urlMain + HomeActivity.appVersion +
                        "/getCategory?time=" + 1544158190045L + "&token=" + "YOUR_API_TOKEN";

        // lstGenres itself is passed to the request. The adapter below is built over lstGenres,
        // while the callback's dataList is read only for its size.
        VolleyUtils.makeJsonObjectRequestGenres(this,
                lstGenres, frame_main, URL_CATEGORY,
                new VolleyCallBackGenres() {
                    @Override
                    public void onError(String msg) {
                        // On failure the status text changes from loading to the no-data message
                        // and stays visible.
                        info.setText(R.string.no_data);
                        info.setVisibility(View.VISIBLE);
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onResponse(ArrayList<GenresInfo> dataList) {

                        // An empty result leaves the loading text shown and sets up the TV side
                        // menu again. Otherwise the status text is hidden, and on TV the category
                        // title is revealed.
                        if (dataList.size() == 0) {
                            info.setText(R.string.loading);
                            info.setVisibility(View.VISIBLE);
                            Utils.setUpMenuForTV(GenresActivity.this, recycleMenuProl, 2);


                        } else {
                            info.setVisibility(View.GONE);
                            if (HomeActivity.isTV) {
                                title_category.setVisibility(View.VISIBLE);
                            }

                        }


                        DisplayMetrics displaymetrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                        int height = displaymetrics.heightPixels;
                        int width = displaymetrics.widthPixels;

                        // Takes the shorter screen side as the cell size. With 1920x1080 this
                        // gives size_item 1080, and round(1920 / 1080) = round(1.78) = 2 columns.
                        // In portrait 1080x1920 it gives round(1080 / 1080) = 1 column.
                        size_item = height;
                        if (height > width) {
                            size_item = width;
                        }

                        numCol = (int) Math.round((double) (width) / (size_item / 1));

                        // TV uses a fixed 5-column grid and row_genres_tv. It does not use numCol
                        // and adds no layout listener.
                        if (HomeActivity.isTV) {
                            adapterGenres = new AdapterGenres(R.layout.row_genres_tv,
                                    GenresActivity.this, lstGenres);
                            gridLayoutManager = new GridLayoutManager(GenresActivity.this, 5);
                            LinearLayout lnr_menu_tv = (LinearLayout) findViewById(R.id.lnr_menu_tv);
                            lnr_menu_tv.setVisibility(View.VISIBLE);
                            gridview_movie1.setLayoutManager(gridLayoutManager);
                            gridview_movie1.setAdapter(adapterGenres);
                            // Gives the grid focus so the remote's D-pad starts on the genres
                            // rather than the side menu.
                            gridview_movie1.requestFocus();

                        } else {
                            adapterGenres = new AdapterGenres(R.layout.row_genres, GenresActivity.this, lstGenres);
                            gridLayoutManager = new GridLayoutManager(GenresActivity.this, numCol);

                            gridview_movie.setLayoutManager(gridLayoutManager);
                            gridview_movie.setAdapter(adapterGenres);
                            // Recompute the column count whenever the layout changes (e.g. rotation);
                            // the previous load's listener is removed, so one runs.
                            gridview_movie.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                            // Rotation changes the display metrics, so the same shorter-side rule
                            // is recomputed and applied to the existing layout manager.
                            gridview_movie.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {


                                @Override
                                public void onGlobalLayout() {
                                    DisplayMetrics displaymetrics = new DisplayMetrics();
                                    getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                                    int height = displaymetrics.heightPixels;
                                    int width = displaymetrics.widthPixels;

                                    size_item = height;
                                    if (height > width) {
                                        size_item = width;
                                    }


                                    numCol = (int) Math.round((double) (width) / (size_item / 1));

                                    gridLayoutManager.setSpanCount(numCol);


                                }
                            });
                        }
                        // The listener is attached after the adapter is created. Each load
                        // replaces the adapter, so it must be attached again every time.
                        adapterGenres.notifyDataSetChanged();
                        // Stops the pull-to-refresh spinner once data has been shown. A failed
                        // request goes through onError, which stops it too.
                        swipeRefreshLayout.setRefreshing(false);
                        adapterGenres.setOnClickListener(new EpisodeMovieAdapter.SetOnClickListener() {
                            @Override
                            public void onItemClick(int position) {

                                // Reads name and alias from lstGenres at the clicked position. The
                                // size check skips the click when the list is empty.
                                if (lstGenres.size() > 0) {
                                    String title = lstGenres.get(position).getName();
                                    String alias = lstGenres.get(position).getAlias();
                                    // CategoryActivity receives the alias as "keyword", the
                                    // display name as "title", the type "category" and the index
                                    // "9" as a string.
                                    Intent i = new Intent(GenresActivity.this, CategoryActivity.class);
                                    i.putExtra("keyword", alias);
                                    i.putExtra("title", title);
                                    i.putExtra("type", "category");
                                    i.putExtra("index", "9");
                                    startActivity(i);


                                }


                            }

                        });

                    }
                });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes this screen and the search icon opens SearchActivity. In both cases
        // control still reaches the superclass call.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.search_icon:
                Intent i = new Intent(GenresActivity.this, SearchActivity.class);
                startActivity(i);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // Passes this screen's index so the shared menu handler knows which entry is current.
        Utils.doMenuAction(id, GenresActivity.this, index);

        // The drawer is closed whichever item was chosen.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back never simply closes this screen. It goes through the two-press exit below.
        exitApp(this);

    }


    void exitApp(Activity activity) {
        // The first press only shows a toast and sets exit_app. The second press runs the default
        // back handling and then finishAffinity(), which finishes this activity and those below it
        // in the same task.
        if (exit_app) {
            super.onBackPressed();
            // mTwoPane is only ever false in this class, so this tinting step runs on every
            // confirmed exit.
            if (!mTwoPane) {
                ImageView backdrop = (ImageView) findViewById(R.id.backdropImg);
                ImageView season_backdrop = (ImageView) findViewById(R.id.season_img);
                // Prefers the season image over the backdrop. It extracts a Palette from whichever
                // bitmap is present and passes it to Utils.changeSystemToolbarColor.
                if (season_backdrop != null) {
                    // The cast assumes the image view holds a BitmapDrawable. The null checks skip
                    // tinting when the view has no drawable or bitmap.
                    BitmapDrawable bmp = (BitmapDrawable) season_backdrop.getDrawable();
                    if (bmp != null) {
                        Bitmap bitmap = bmp.getBitmap();
                        if (bitmap != null) {
                            Palette palette = PaletteTransformation.getPalette(bitmap);
                            Utils.changeSystemToolbarColor(palette, activity);
                        }
                    }
                } else if (backdrop != null) {
                    BitmapDrawable bmp = (BitmapDrawable) backdrop.getDrawable();
                    if (bmp != null) {
                        Bitmap bitmap = bmp.getBitmap();
                        if (bitmap != null) {
                            Palette palette = PaletteTransformation.getPalette(bitmap);
                            Utils.changeSystemToolbarColor(palette, activity);
                        }
                    }
                }
            }
            finishAffinity();
        } else {
            Toast.makeText(activity, "Press Back again to Exit.", Toast.LENGTH_SHORT).show();
            exit_app = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();


        // The TV branch does nothing on resume.
        if (HomeActivity.isTV) {

        }
    }

    /**
     * When the activity is brought back with a new intent, focus returns to the TV grid. On the
     * phone layout gridview_movie1 stays null, so nothing happens.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        try {
            if (intent != null) {
                if (gridview_movie1 != null)
                    gridview_movie1.requestFocus();
            }
        } catch (Exception e) {
        }

    }
}
