/*
 * Shows a scrolling grid of movies for one category or list keyword taken from the launching
 * intent, using separate layouts, grids and adapters on TV and on other devices. onCreate picks
 * the branch from HomeActivity.isTV; TV() or notTV() reads the intent extras, starts the first
 * page request through updateMovieList and attaches a bottom-of-grid scroll listener that asks
 * updateMovieList_new for later pages. Both loaders share currentPage, isLoading, lstMovie and the
 * adapters: the first load builds the adapter and layout manager, and later pages only notify the
 * adapter it built. Ads load after setup from a provider chosen in shared preferences, and tapping
 * an item opens DetailNewsActivity with the item's alias and title.
 */
package com.elvanex.movie.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.applovin.adview.AppLovinAdView;
import com.elvanex.movie.FetchData.VolleyCallback;
import com.elvanex.movie.FetchData.VolleyUtils;
import com.elvanex.movie.R;
import com.elvanex.movie.View.Activity.DetailNewsActivity;
import com.elvanex.movie.View.Activity.HomeActivity;
import com.elvanex.movie.Adapter.AdapterCategory;
import com.elvanex.movie.Adapter.AdapterCategoryTV;
import com.elvanex.movie.Adapter.EpisodeMovieAdapter;
import com.elvanex.movie.Data.MovieInfo;
import com.elvanex.movie.Utils.PaletteTransformation;
import com.elvanex.movie.Utils.Utility;
import com.elvanex.movie.Utils.Utils;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

public class CategoryActivity extends AppCompatActivity {

    Toolbar toolbar;
    RecyclerView gridview_movie, gridview_movie1, recycleMenuProl;
    AdapterCategory adapterCategory;
    AdapterCategoryTV adapterCategory1;
    TextView title_category, info,toolbar_title;
    GridLayoutManager gridLayoutManager;
    ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * keyword comes from the "keyword" extra and is either spliced into the request query or used
     * as a list path. category comes from the "type" extra and is only ever tested for null, to
     * choose the URL form.
     */
    String keyword, category = "", title;
    int index, numCol;
    private static final String SELECTED_KEY = "selected_position";
    private int mPosition = RecyclerView.NO_POSITION;
    private boolean exit_app = false;
    private boolean mTwoPane = false;
    SwipeRefreshLayout swipeRefreshLayout;
    FrameLayout frame_main;
    RelativeLayout relative_layout;
    /**
     * Holds the shorter screen side once a non-TV response has arrived; 120 is only its value
     * before then.
     */
    public int size_item=120;
    private Boolean loadmore = true;
    /**
     * Number of the last page requested. It starts at 1, goes up on each bottom-of-grid scroll and
     * drops back when that page's request fails.
     */
    private int currentPage = 1;
    private Boolean isShow = false;
    boolean isLoading = false;
    /**
     * The click handlers look up tapped items here by adapter position. A pull-to-refresh replaces
     * it with a new empty list before reloading.
     */
    ArrayList<MovieInfo> lstMovie;
    private AppLovinAdView adViewLovin;
    private Tracker mTracker;
    private AdView mAdView;
    /**
     * Default provider, used when the "typeAds" preference is absent.
     */
    private String typeAds = "applovin";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The TV branch uses its own layout, in which relative_layout and title_category exist.
        // The other branch relies on a toolbar and a swipe refresh listener instead.
        if (HomeActivity.isTV) {
            setContentView(R.layout.activity_category_tv);
            frame_main = (FrameLayout) findViewById(R.id.frame_main);
            relative_layout = (RelativeLayout) findViewById(R.id.relative_layout);
            title_category = (TextView) findViewById(R.id.title_category);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) relative_layout.getLayoutParams();
            // Each margin is 5% of the screen size stored in HomeActivity, computed in integer
            // math (multiply first, then divide): a width of 1920 gives 96 and a height of 1080
            // gives 54. Each value goes through Utils.dpFromPx before it is cast to int.
            params.setMargins((int) Utils.dpFromPx(this, HomeActivity.width * 5 / 100), (int) Utils.dpFromPx(this, HomeActivity.height * 5 / 100), (int) Utils.dpFromPx(this, HomeActivity.width * 5 / 100), (int) Utils.dpFromPx(this, HomeActivity.height * 5 / 100));
            relative_layout.setLayoutParams(params);
            TV();
        } else {
            setContentView(R.layout.activity_category);
            frame_main = (FrameLayout) findViewById(R.id.frame_main);
            notTV();
        }
        // Any exception while setting up the tracker, such as the application object being another
        // class, is swallowed, and mTracker stays null. trackerEventGoogle checks for that.
        try {
            BobbyAppTracking application = (BobbyAppTracking) getApplication();
            mTracker = application.getDefaultTracker();
            mTracker.setScreenName("Category");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
        }
        // Runs after either branch, so ads are requested only once the content view is in place.
        loadads();
    }

    void TV() {
        recycleMenuProl = (RecyclerView) findViewById(R.id.recycleMenuProl);
        lstMovie = new ArrayList<>();
        info = (TextView) findViewById(R.id.emptyy);
        gridview_movie1 = (RecyclerView) findViewById(R.id.gridview_movie);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshmain);
        // The extras bundle must be present, or this call throws.
        keyword = getIntent().getExtras().getString("keyword");
        title = getIntent().getExtras().getString("title");
        category = getIntent().getExtras().getString("type");
        // index must hold a decimal integer string. Any other text makes parseInt throw
        // NumberFormatException, and onCreate fails.
        index = Integer.parseInt(getIntent().getExtras().getString("index"));
        info = (TextView) findViewById(R.id.emptyy);
        title_category.setText(title);
        // Makes the status text fully opaque over a transparent background.
        info.setAlpha(1);
        info.setBackgroundColor(getResources().getColor(R.color.transparent));
        // currentPage still holds its initial 1 here, so the first page is always requested on
        // creation.
        if (currentPage == 1) {
            updateMovieList(keyword);
        }
        // The scroll listener is attached after the first request starts. Because the request is
        // asynchronous, it is in place before any response can fill the grid.
        setGridview_movie();
        Utils.setUpMenuForTV(this, recycleMenuProl, 10);
    }

    void notTV() {
        info = (TextView) findViewById(R.id.emptyy);
        gridview_movie = (RecyclerView) findViewById(R.id.gridview_movie);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshmain);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Same extras as in TV(). A missing "title" extra makes the toUpperCase call below throw.
        keyword = getIntent().getExtras().getString("keyword");
        title = getIntent().getExtras().getString("title");
        category = getIntent().getExtras().getString("type");
        index = Integer.parseInt(getIntent().getExtras().getString("index"));
        TextView toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        Toolbar toolbar2 = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar2 != null) {
            setSupportActionBar(toolbar2);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar_title.setText(title.toUpperCase());
        toolbar.setNavigationIcon(R.drawable.baseline_keyboard_arrow_left_white_36);
        lstMovie = new ArrayList<>();
        if (currentPage == 1) {
            updateMovieList(keyword);
        }
        setGridview_movie();
        setRefreshmain();
        // Pads the title's right edge by the theme's action bar height. If the attribute does not
        // resolve, the padding stays 0.
        TypedValue tv = new TypedValue();
        int actionBarHeight = 0;
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }
        toolbar_title.setPadding(0, 0, actionBarHeight, 0);
    }


    public void loadads() {
        // Without a network connection, no ad is requested at all.
        if (!Utility.hasNetworkConnection(this)) {
            return;
        }
        SharedPreferences myPrefs = this.getSharedPreferences("myPrefs", MODE_PRIVATE);
        typeAds = myPrefs.getString("typeAds", typeAds);
        // Only the exact stored value "admob" picks the first loader. Any other value, including
        // the default, falls to the other loader.
        if (typeAds.equals("admob")) {
            Utils.loadadmob(this, mAdView);
        } else {
            Utils.loadapplovin(this, adViewLovin, mAdView);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true shows the options menu, but this method inflates no items into it.
        return true;
    }

    void setRefreshmain() {
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The loading text shows at once, while the reload itself waits 1000 ms on
                        // the main thread's handler.
                        info.setText(R.string.loading);
                        info.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // A fresh list and page 1 restart paging from the top. isLoading
                                // is left unchanged here.
                                lstMovie = new ArrayList<>();
                                currentPage = 1;
                                updateMovieList(keyword);
                            }
                        }, 1000);
                    }
                }
        );
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The Up arrow closes this screen instead of navigating to a parent activity.
            case android.R.id.home:
                finish();
                break;
            case R.id.search_icon:
                Intent in = new Intent(this, SearchActivity.class);
                startActivity(in);
                break;
        }
        // Every case, handled or not, still falls through to the superclass handler.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    void setGridview_movie() {
        if (HomeActivity.isTV) {
            gridview_movie1.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // canScrollVertically(1) is false once the grid is at its bottom edge.
                    // isLoading stops a second page request while one is in flight. It is cleared
                    // only in updateMovieList_new's onResponse and onError.
                    if (!recyclerView.canScrollVertically(1)) {
                        if (!isLoading) {
                            isLoading = true;
                            currentPage = currentPage + 1;
                            swipeRefreshLayout.setRefreshing(true);
                            updateMovieList_new(keyword, currentPage);
                        }
                    }
                }

            });
        } else {
            // Applies the same bottom-edge paging rule as the TV branch, but to the phone grid.
            gridview_movie.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    if (!recyclerView.canScrollVertically(1)) {
                        if (!isLoading) {
                            isLoading = true;
                            currentPage = currentPage + 1;
                            swipeRefreshLayout.setRefreshing(true);
                            updateMovieList_new(keyword, currentPage);
                        }
                    }
                }

            });


        }
    }

    private void updateMovieList(String keyword) {
        info.setVisibility(View.VISIBLE);
        // Default form: keyword is appended as raw query text after page=1. For example, a keyword
        // "q=abc" yields ".../search?page=1&q=abc".
        String url = HomeActivity.urlMain + HomeActivity.appVersion + "/search?page=1&" + keyword;
        // The list keywords are checked first, so they win even when category is set. A keyword
        // containing "Trending" becomes the path ".../Trending?page=1&...".
        if (keyword.contains("Popular") || keyword.contains("Trending") || keyword.contains("LastUpdate")){
            url = HomeActivity.urlMain + HomeActivity.appVersion + "/" + keyword + "?page=1&time=1543986085044&token=YOUR_LIST_TOKEN";
        }
        else if (category != null){
            // When a type extra was given, keyword is sent as the cat parameter with an empty q.
            url = HomeActivity.urlMain + HomeActivity.appVersion + "/search?page=1&q=&cat=" + keyword + "&time=1544172665949&token=YOUR_SEARCH_TOKEN&adult=false";
        }
        // lstMovie and frame_main are handed to VolleyUtils along with the URL. The callback below
        // runs with the parsed result or an error text.
        VolleyUtils.makeJsonObjectRequest(this, lstMovie, frame_main, url, new VolleyCallback() {
            @Override
            public void onError(String error) {
                // A failed first load shows the no-data message and stops the spinner. isLoading
                // is not touched, because only the paging path sets it.
                info.setText(R.string.no_data);
                info.setVisibility(View.VISIBLE);
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onResponse(ArrayList<MovieInfo> result) {
                // An empty result keeps the loading text on screen rather than the no-data
                // message.
                if (result.size() == 0)
                {
                    info.setText(R.string.loading);
                    info.setVisibility(View.VISIBLE);
                }else
                {
                    info.setVisibility(View.GONE);
                    if (HomeActivity.isTV) {
                        title_category.setVisibility(View.VISIBLE);
                    }
                }
                if (!HomeActivity.isTV) {
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    int height = displayMetrics.heightPixels;
                    int width = displayMetrics.widthPixels;
                    // Example: a portrait 1080×1920 screen gives size_item 1080, and a landscape
                    // 1920×1080 screen also gives 1080.
                    size_item = height;
                    if (height > width) {
                        size_item = width;
                    }
                    // size_item / 2 is integer division. Portrait 1080 wide: 1080 / 540 = 2
                    // columns. Landscape 1920 wide: 1920 / 540 ≈ 3.56, which rounds to 4 columns.
                    numCol = (int) Math.round((double) width / (double) (size_item / 2));
                    // The double cast through List<?> lets an ArrayList<MovieInfo> pass as
                    // List<Object>. Generics are erased, so nothing is checked or copied at run
                    // time.
                    adapterCategory = new AdapterCategory(R.layout.row_third, CategoryActivity.this, (List<Object>) (List<?>) result, 2);
                    gridLayoutManager = new GridLayoutManager(CategoryActivity.this, numCol);

                    // The same span formula reruns on every global layout pass, so the column
                    // count follows the current display size after layout changes. The previous
                    // load's listener is removed, so one runs.
                    gridview_movie.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                    gridview_movie.getViewTreeObserver()
                            .addOnGlobalLayoutListener(layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    DisplayMetrics displayMetrics = new DisplayMetrics();
                                    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                                    int height = displayMetrics.heightPixels;
                                    int width = displayMetrics.widthPixels;
                                    size_item = height;
                                    if (height > width) {
                                        size_item = width;
                                    }
                                    numCol = (int) Math.round((double) width / (double) (size_item / 2));
                                    gridLayoutManager.setSpanCount(numCol);
                                }
                            });
                    // Each successful first load replaces both the layout manager and the adapter,
                    // so a refresh rebuilds the grid from scratch.
                    gridview_movie.setLayoutManager(gridLayoutManager);
                    gridview_movie.setAdapter(adapterCategory);
                    adapterCategory.notifyDataSetChanged();
                    adapterCategory.setOnClickListener(new EpisodeMovieAdapter.SetOnClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            // Guards the lookup when lstMovie is empty, for example just after a
                            // refresh has replaced it.
                            if (lstMovie.size() > 0) {
                                String title = lstMovie.get(position).getName();
                                String alias = lstMovie.get(position).getAlias();
                                Intent intent = new Intent(CategoryActivity.this, DetailNewsActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("alias", alias);
                                bundle.putString("title", title);
                                intent.putExtras(bundle);
                                // The one-slot array is passed to Utils.setHistory along with the
                                // item's fields before DetailNewsActivity starts.
                                ContentValues[] cvArray = new ContentValues[1];
                                Utils.setHistory(lstMovie.get(position).getAlias(), lstMovie.get(position).getCover(), lstMovie.get(position).getBackdrop(), lstMovie.get(position).getTvshow(), lstMovie.get(position).getName(), lstMovie.get(position).getImdb(), lstMovie.get(position).getStar(), lstMovie.get(position).getDescription(), lstMovie.get(position).getReleaseDate(), cvArray, CategoryActivity.this);
                                startActivity(intent);
                            }
                        }
                    });

                } else {
                    // TV path: the side menu container is shown only once data has arrived.
                    LinearLayout lnr_menu_tv = (LinearLayout) findViewById(R.id.lnr_menu_tv);
                    lnr_menu_tv.setVisibility(View.VISIBLE);
                    // The TV grid uses a fixed five columns, with no size-based span calculation.
                    GridLayoutManager layoutManager = new GridLayoutManager(CategoryActivity.this, 5);
                    gridview_movie1.setLayoutManager(layoutManager); // set LayoutManager to RecyclerView
                    int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.recyclerView_item_space1);
                    // On TV, updateMovieList runs only from TV(), because the refresh listener is
                    // set only in notTV(). That means this decoration is added once.
                    gridview_movie1.addItemDecoration(new Utils.SpaceItemDecoration(spacingInPixels));
                    DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
                    gridview_movie1.setItemAnimator(itemAnimator);
                    adapterCategory1 = new AdapterCategoryTV(CategoryActivity.this, (List<Object>) (List<?>) result);
                    gridview_movie1.setAdapter(adapterCategory1);
                    adapterCategory1.notifyDataSetChanged();
                    adapterCategory1.setOnClickListener(new EpisodeMovieAdapter.SetOnClickListener() {
                        @Override
                        public void onItemClick(int position) {

                            // Unlike the phone handler, this one does not check lstMovie's size
                            // and records no history entry.
                            String title = lstMovie.get(position).getName();
                            String alias = lstMovie.get(position).getAlias();
                            Intent intent = new Intent(CategoryActivity.this, DetailNewsActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("alias", alias);
                            bundle.putString("title", title);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    });
                    // Gives the grid focus so key navigation starts inside it.
                    gridview_movie1.requestFocus();
                }
                // Stops the spinner on both paths, including an empty result.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void updateMovieList_new(String keyword, final int page) {
        // Same three URL forms as updateMovieList, with the requested page number in place of 1.
        // For example, page 3 gives ".../search?page=3&" followed by the keyword.
        String url = HomeActivity.urlMain + HomeActivity.appVersion + "/search?page=" + page + "&" + keyword;
        if (keyword.contains("Popular") || keyword.contains("Trending") || keyword.contains("LastUpdate")){
            url = HomeActivity.urlMain + HomeActivity.appVersion + "/" + keyword + "?page=" + page + "&time=1543986085044&token=YOUR_LIST_TOKEN";
        }
        else if(category != null){
            url = HomeActivity.urlMain + HomeActivity.appVersion + "/search?page=" + page + "&q=&cat=" + keyword + "&time=1544172665949&token=YOUR_SEARCH_TOKEN&adult=false";
        }
        VolleyUtils.makeJsonObjectRequest(this, lstMovie, frame_main, url, new VolleyCallback() {
            @Override
            public void onError(String error) {
                // The failed page is asked for again at the next scroll to the bottom.
                currentPage = page - 1;
                swipeRefreshLayout.setRefreshing(false);
                isLoading = false;
            }

            @Override
            public void onResponse(ArrayList<MovieInfo> result) {
                // result is not used here. The adapter built by the first load is only told to
                // redraw, on TV adapterCategory1, otherwise adapterCategory.
                if (HomeActivity.isTV) {
                    adapterCategory1.notifyDataSetChanged();
                } else {
                    adapterCategory.notifyDataSetChanged();
                }
                swipeRefreshLayout.setRefreshing(false);

                // Clearing isLoading lets the next bottom-edge scroll request the following page.
                isLoading = false;
            }
        });
    }

    @Override
    public void onBackPressed() {
        exitApp(this);
    }

    void exitApp(Activity activity) {
        // The default back handling runs first. The palette step below then works on views still
        // present in this activity's layout.
        super.onBackPressed();
        if (!mTwoPane) {
            ImageView backdropImg = (ImageView) findViewById(R.id.backdropImg);
            ImageView season_img = (ImageView) findViewById(R.id.season_img);
            // season_img takes priority whenever that view exists, even with no drawable. In that
            // case backdropImg is not tried.
            if (season_img != null) {
                BitmapDrawable drawable = (BitmapDrawable) season_img.getDrawable();
                if (drawable != null) {
                    Bitmap bitmap = drawable.getBitmap();
                    if (bitmap != null) {
                        Palette palette = PaletteTransformation.getPalette(bitmap);
                        Utils.changeSystemToolbarColor(palette, activity);
                    }
                }
            } else if (backdropImg != null) {
                BitmapDrawable drawable = (BitmapDrawable) backdropImg.getDrawable();
                if (drawable != null) {
                    Bitmap bitmap = drawable.getBitmap();
                    if (bitmap != null) {
                        Palette palette = PaletteTransformation.getPalette(bitmap);
                        Utils.changeSystemToolbarColor(palette, activity);
                    }
                }
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    public void trackerEventGoogle(String categoryG, String actionG, String labelG){
        // mTracker is null when setup in onCreate threw, and then the event is silently dropped.
        if (mTracker != null) {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(categoryG)
                    .setAction(actionG)
                    .setLabel(labelG)
                    .build());
        }
    }
}
