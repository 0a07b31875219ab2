/*
 * Shows the movies the user has watched or bookmarked as a grid, on either a TV or a phone layout.
 * onCreate picks TV() or notTV() from HomeActivity.isTV; each one inflates its layout, binds
 * views, starts the cursor loader and calls setupGridView, which builds the adapter and then calls
 * loadads. The "title" extra decides both the loader's query in onCreateLoader and the empty-list
 * text in onLoadFinished. Tapping a cell opens DetailNewsActivity, and the back button needs two
 * presses to close the app.
 */
package com.elvanex.movie.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.applovin.adview.AppLovinAdView;
import com.elvanex.movie.Common.Constants;
import com.elvanex.movie.R;
import com.elvanex.movie.View.Activity.DetailNewsActivity;
import com.elvanex.movie.View.Activity.HomeActivity;
import com.elvanex.movie.Adapter.AdapterHistory;
import com.elvanex.movie.FetchData.Database.MovieContract;
import com.elvanex.movie.Data.MovieInfo;
import com.elvanex.movie.Interface.AsyncResponse;
import com.elvanex.movie.Utils.PaletteTransformation;
import com.elvanex.movie.Utils.Utility;
import com.elvanex.movie.Utils.Utils;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class HistoryActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>, AsyncResponse, NavigationView.OnNavigationItemSelectedListener {

    GridView gridview_movie;
    Toolbar toolbar;
    TextView toolbar_title;
    RecyclerView recycleMenuProl;
    RelativeLayout relative_layout;
    FrameLayout frame_main;
    TextView title_category;
    TextView info;
    String background = "";
    private static final int MOVIE_LOADER = 0;
    /**
     * The first back press only sets this flag, and the next press exits through exitApp.
     */
    private boolean exit_app = false; //this is used to exit the app when back button is pressed twice.
    private boolean mTwoPane = false;
    /**
     * Replaced in setupGridView by the shorter side of the screen in pixels; half of it is the
     * target column width.
     */
    public int size_item = 120;
    private Boolean loadmore = true;
    private int currentPage = 1;
    private Boolean isShow = false;

    private AdapterHistory listAdapter;
    /**
     * The value held in "myPrefs" under "typeAds" overrides typeAds; without one, "applovin" stays
     * in use.
     */
    String title = "", typeAds = "applovin";
    /**
     * Parsed from the "index" string extra; it marks the checked navigation entry and the TV menu
     * position. A missing or non-numeric extra throws NumberFormatException.
     */
    int index;
    ArrayList<MovieInfo> lstMovie;
    private Tracker mTracker;
    private AdView mAdView;
    private AppLovinAdView adViewLovin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout has to be chosen first, because the tracker below and all later callbacks use
        // views and the title set by TV() or notTV().
        super.onCreate(savedInstanceState);
        if (HomeActivity.isTV)
            TV();
        else
            notTV();
        title = getIntent().getExtras().getString("title");
        // Sends one screen view named after the title. Any failure, such as the application object
        // not being a BobbyAppTracking, is swallowed so analytics can never stop the screen from
        // opening.
        try {
            BobbyAppTracking application = (BobbyAppTracking) getApplication();
            mTracker = application.getDefaultTracker();
            mTracker.setScreenName(title);
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
        }
    }

    /**
     * Landscape TV layout. It uses the side menu list in place of a navigation drawer, and the
     * screen background depends on whether the title is "History".
     */
    void TV() {
        setContentView(R.layout.activity_history_tv);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        frame_main = (FrameLayout) findViewById(R.id.frame_main);
        relative_layout = (RelativeLayout) findViewById(R.id.relative_layout);
        title_category = (TextView) findViewById(R.id.title_category);
        info = (TextView) findViewById(R.id.emptyy);
        recycleMenuProl = (RecyclerView) findViewById(R.id.recycleMenuProl);
        gridview_movie = (GridView) findViewById(R.id.gridview_movie);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) relative_layout.getLayoutParams();
        // Each margin is 5% of the screen side, found with integer arithmetic and then passed
        // through Utils.dpFromPx. For a 1920x1080 screen the values 96 and 54 go in before
        // conversion.
        params.setMargins((int) Utils.dpFromPx(this, (HomeActivity.width * 5 / 100)), (int) Utils.dpFromPx(this, (HomeActivity.height * 5 / 100)), (int) Utils.dpFromPx(this, (HomeActivity.width * 5 / 100)), (int) Utils.dpFromPx(this, (HomeActivity.height * 5 / 100)));
        relative_layout.setLayoutParams(params);

        title = getIntent().getExtras().getString("title");
        title_category.setText(title);
        info.setAlpha(1);
        info.setBackgroundColor(getResources().getColor(R.color.transparent));
        // Only the exact string "History" gets the first background; "Bookmarks" and any other
        // title get the second.
        if (title.equals("History"))
            background = "https://i.ytimg.com/vi/PSoRx87OO6k/maxresdefault.jpg";
        else
            background = "https://t2.genius.com/unsafe/700x300/https%3A%2F%2Fimages.genius.com%2Fd0561ae5b05e1cfef38a689ea0d73e09.1000x429x1.jpg";
        Utils.setBackGroundTV(this, frame_main, background);
        index = Integer.parseInt(getIntent().getExtras().getString("index"));
        Utils.setUpMenuForTV(this, recycleMenuProl, index);
        LinearLayout lnr_menu_tv = (LinearLayout) findViewById(R.id.lnr_menu_tv);
        lnr_menu_tv.setVisibility(View.VISIBLE);

        lstMovie = new ArrayList<>();
        // The loader is started before setupGridView creates listAdapter, so onLoadFinished counts
        // on the adapter being set by the time results arrive.
        getSupportLoaderManager().initLoader(MOVIE_LOADER, null, this);
        setupGridView();
    }

    /**
     * Portrait phone layout with a navigation drawer whose entry at the given index is marked as
     * current.
     */
    void notTV() {
        setContentView(R.layout.activity_history);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        info = (TextView) findViewById(R.id.emptyy);
        gridview_movie = (GridView) findViewById(R.id.gridview_movie);
        toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        title = getIntent().getExtras().getString("title");
        index = Integer.parseInt(getIntent().getExtras().getString("index"));
        NavigationView nav = Utils.setNavigation(this, title);
        nav.setNavigationItemSelectedListener(this);
        // Throws if the index is outside the drawer menu's item count.
        nav.getMenu().getItem(index).setChecked(true);
        lstMovie = new ArrayList<>();
        getSupportLoaderManager().initLoader(MOVIE_LOADER, null, this);
        setupGridView();
    }

    /**
     * Builds the cursor adapter, with no cursor until the loader delivers one, and sets the column
     * count once layout gives the grid a real width.
     */
    void setupGridView() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int h = displayMetrics.heightPixels;
        int w = displayMetrics.widthPixels;
        // Keeps the smaller of height and width, so the target cell size is the same in either
        // orientation.
        size_item = h;
        if (h > w)
            size_item = w;
        listAdapter = new AdapterHistory(this, null, 0);
        gridview_movie.setAdapter(listAdapter);
        // The listener runs on every global layout pass, so the column count is worked out again
        // whenever the grid's width changes.
        gridview_movie.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int size = gridview_movie.getWidth();
                        int sizeReal = size;
                        // On screens at least 1920 pixels wide, 80 extra pixels go into the
                        // division, which can round up to one more column.
                        if (HomeActivity.width >= 1920) {
                            sizeReal = size + 80;
                        }
                        // Width divided by half of size_item, rounded to the nearest whole number.
                        // On a 1080-pixel-wide phone whose grid is 1080 wide, 1080 / 540 gives 2
                        // columns; a 1620-wide grid gives 3.
                        int numCol = (int) Math.round(sizeReal / (double) (size_item / 2));

                        // TV always uses 5 columns with 8dp spacing and ignores the computed
                        // value.
                        if (HomeActivity.isTV) {
                            gridview_movie.setNumColumns(5);
                            gridview_movie.setVerticalSpacing((int) Utils.pxFromDp(HistoryActivity.this, 8));
                            gridview_movie.setHorizontalSpacing((int) Utils.pxFromDp(HistoryActivity.this, 8));
                        } else {
                            gridview_movie.setNumColumns(numCol);
                        }
                    }
                });
        gridview_movie.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is cursor-backed, so the item is its cursor, already moved to the
                // clicked row.
                Cursor cursor = (Cursor) parent.getItemAtPosition(position);
                // Columns are read by position in the Constants.MOVIE_DETAILS_COLUMNS projection,
                // so reordering that array changes what is sent to the detail screen.
                String title = cursor.getString(16);
                String alias = cursor.getString(6);
                Intent intent = new Intent(HistoryActivity.this, DetailNewsActivity.class);
                Bundle b = new Bundle();
                b.putString("alias", alias);
                b.putString("title", title);
                intent.putExtras(b);

                startActivity(intent);
            }
        });

        loadads();
    }

    /**
     * Does nothing without a network connection; otherwise the stored ad type picks which ad
     * helper gets the ad views.
     */
    public void loadads() {

        // Are we connected to the Internet?
        if (!Utility.hasNetworkConnection(this)) {
            return;
        }

        SharedPreferences prefs = getSharedPreferences("myPrefs", MODE_PRIVATE);
        typeAds = prefs.getString("typeAds", typeAds);

        if (typeAds.equals("admob"))
            Utils.loadadmob(this, mAdView);
        else
            Utils.loadapplovin(this, adViewLovin, mAdView);
    }

    /**
     * Silently skipped when the tracker could not be obtained in onCreate.
     */
    public void trackerEventGoogle(String category, String action, String label) {
        if (mTracker != null)
            mTracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Both queries read the same movie details table, filtered on a flag column equal to "1".
        // Casting _id to REAL sorts it numerically, so id 10 comes before id 9, with newest first.
        // Any other title returns null, and no loader is created.
        if (title.equals("History")) {
            Uri Uri = MovieContract.MovieDetails.buildMovieDetailsUri();
            return new CursorLoader(this,
                    Uri,
                    Constants.MOVIE_DETAILS_COLUMNS,
                    "history = ? ",
                    new String[]{"1"},
                    " CAST ( _id AS REAL ) DESC");
        } else if (title.equals("Bookmarks")) {
            Uri Uri = MovieContract.MovieDetails.buildMovieDetailsUri();
            return new CursorLoader(this,
                    Uri,
                    Constants.MOVIE_DETAILS_COLUMNS,
                    "favoured = ? ",
                    new String[]{"1"},
                    " CAST ( _id AS REAL ) DESC");
        }

        return null;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor data) {
        // Passing the new cursor to the adapter refreshes the grid. A null data cursor leaves it
        // empty and shows the empty message.
        listAdapter.swapCursor(data);
        isShow = true;
        try {
            // An empty result shows a title-specific message and keeps focus in the menu. Any
            // other title leaves the existing text unchanged but still shows it. Exceptions in
            // this block are ignored.
            if (listAdapter.getCount() == 0) {
                if (title.equals("History"))
                    info.setText(R.string.history_empty);
                else if (title.equals("Bookmarks"))
                    info.setText(R.string.bookmarks_empty);
                info.setVisibility(View.VISIBLE);
                Utils.setUpMenuForTV(this, recycleMenuProl, index);
            } else {
                gridview_movie.requestFocus();
                info.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference to the cursor the loader is about to close.
        listAdapter.swapCursor(null);
    }

    /**
     * AsyncResponse callback: when isData is false, it shows "no data" if the grid is empty, and
     * otherwise moves focus to the grid.
     */
    @Override
    public void onFinish(boolean isData) {
        listAdapter.notifyDataSetChanged();

        if (!isData) {
            if (listAdapter.getCount() == 0) {
                info.setText(R.string.no_data);
                info.setVisibility(View.VISIBLE);
            } else {
                Utils.setUpMenuForTV(this, recycleMenuProl, index);
                gridview_movie.requestFocus();
                info.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.search_icon:
                Intent i = new Intent(this, SearchActivity.class);
                startActivity(i);

                break;
        }
        // The parent handler still runs after finish() or after starting the search, and its
        // result is what gets returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        Utils.doMenuAction(id, this, index);

        // Close the navigation drawer when an item is selected.
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onBackPressed() {
        exitApp(this);
    }

    /**
     * Exits on the second press. Before the activity finishes, the system toolbar colour is taken
     * from the palette of any backdrop image on screen.
     */
    void exitApp(Activity activity) {
        if (exit_app) {
            super.onBackPressed();
            if (!mTwoPane) {
                ImageView backdrop = (ImageView) findViewById(R.id.backdropImg);
                ImageView season_backdrop = (ImageView) findViewById(R.id.season_img);
                // A season image is preferred over the main backdrop, and the colour is only
                // changed when a drawable and its bitmap exist. The cast assumes the drawable is a
                // BitmapDrawable.
                if (season_backdrop != null) {
                    BitmapDrawable bitmapSeasonDrawable = (BitmapDrawable) season_backdrop.getDrawable();
                    if (bitmapSeasonDrawable != null) {
                        Bitmap bitmap = bitmapSeasonDrawable.getBitmap();
                        if (bitmap != null) {
                            Palette palette = PaletteTransformation.getPalette(bitmap);
                            Utils.changeSystemToolbarColor(palette, activity);
                        }
                    }
                } else if (backdrop != null) {
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) backdrop.getDrawable();
                    if (bitmapDrawable != null) {
                        Bitmap bitmap = bitmapDrawable.getBitmap();
                        if (bitmap != null) {
                            Palette palette = PaletteTransformation.getPalette(bitmap);
                            Utils.changeSystemToolbarColor(palette, activity);
                        }
                    }
                }
            }
            // Closes this activity and every activity beneath it in the same task, not just this
            // screen.
            finishAffinity();
        } else {
            Toast.makeText(activity, "Press Back again to Exit.", Toast.LENGTH_SHORT).show();
            exit_app = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reads the flag but never uses it; the layout choice made in onCreate is not revisited on
        // resume.
        boolean isTV = HomeActivity.isTV;
    }
}
