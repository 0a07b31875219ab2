/*
 * Runs a movie search screen in one of two layouts, picked in onCreate by the static
 * HomeActivity.isTV flag: a TV layout with a fixed five-column grid and a side menu, or a phone
 * layout whose column count follows the screen size. Submitting a query in the toolbar SearchView
 * stores it in keyword, resets currentPage and isLoading, and calls setUpRecyclerView, which
 * requests page 1 and builds a new adapter over the result. Reaching the bottom of the grid calls
 * updateMovieList_new for the next page, and pull-to-refresh repeats the stored keyword from page
 * 1. lstMovie is passed to every request, and item clicks read a name and alias from it to open
 * DetailNewsActivity. The screen also registers a download-complete receiver, loads ads and sends
 * analytics hits when a tracker is available.
 */
package com.elvanex.movie.activity;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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

public class SearchActivity extends AppCompatActivity {


    /**
     * Set by the first TV back press in exitApp so that the second one finishes; nothing in this
     * class sets it back to false.
     */
    private boolean exit_app = false;
    /**
     * Stays false in this class, so exitApp always tries to recolour the system toolbar from an
     * on-screen image.
     */
    private boolean mTwoPane = false;
    /**
     * Grid columns on the phone layout: screen width divided by half the shorter screen side,
     * rounded. At 1080x1920 portrait this is 1080/540 = 2; at 1920x1080 landscape it is 1920/540 ≈
     * 3.56, which rounds to 4.
     */
    int numCol;
    /**
     * Its starting value of 120 is overwritten with the shorter screen side on each phone-layout
     * response before numCol is computed.
     */
    int size_item = 120;
    GridLayoutManager gridLayoutManager;
    /**
     * Kept in a field so the next search can remove the old layout listener before adding a new
     * one.
     */
    ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * Becomes true after the first TV response, so the spacing decoration and animator are added
     * once; adding them on each search would stack the spacing.
     */
    boolean isFirst = false;
    String keyword = "";
    /**
     * Page most recently requested; it is raised before a page request and lowered again if that
     * request fails.
     */
    private int currentPage = 1;
    /**
     * Stops duplicate page requests while one is in flight. It is left true after an empty page,
     * so paging stays stopped until a new search or a refresh clears it.
     */
    boolean isLoading;
    Toolbar toolbar;
    private AppLovinAdView adViewLovin;

    SwipeRefreshLayout swipeRefreshLayout;
    FrameLayout frame_main;
    RelativeLayout relative_layout;
    RecyclerView recycleMenuProl;
    RecyclerView gridview_movie;
    TextView emptyy;
    TextView toolbar_title;
    /**
     * Replaced with a new list by every first-page load and refresh, and passed to VolleyUtils
     * with each request; click handlers index into it by adapter position.
     */
    ArrayList<MovieInfo> lstMovie;
    AdapterCategory adapterCategory;
    /**
     * Adapter for the TV layout; adapterCategory serves the phone layout, and only one of the two
     * is in use at a time.
     */
    AdapterCategoryTV adapterCategory1;
    SearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // A missing extras bundle, a missing key or a non-numeric value throws here, and the
            // catch leaves index at its default of 1.
            index = Integer.parseInt(getIntent().getExtras().getString("index"));
        } catch (Exception ignored) {
        }

        // Each branch inflates its own layout and binds the view fields, so everything after this
        // point assumes those views exist.
        if (HomeActivity.isTV) {
            TV();
        } else {
            notTV();
        }

        // The offline message is only informational; the screen is still built, and loadads
        // returns early without a connection.
        if (!Utility.hasNetworkConnection(this))
            Utils.showMes("You're Offline.\nPlease connect to internet", SearchActivity.this);

        //--------------------------------------------------
        try {
            // If the Application is not a BobbyAppTracking, the cast throws and mTracker stays
            // null, which makes trackerEventGoogle send nothing.
            BobbyAppTracking application = (BobbyAppTracking) getApplication();
            mTracker = application.getDefaultTracker();
            mTracker.setScreenName("Search");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception ignored) {

        }
        //-------------------------------BROADCASE DOWLOAD MANAGER-------------------------------------------------//
        HomeActivity.onComplete = Utils.CallBackBroadCast(SearchActivity.this);
        // The receiver is kept in a static field on HomeActivity and replaced each time this
        // screen is created; onPause and onStop unregister it only when its getDebugUnregister
        // flag is set.
        registerReceiver(HomeActivity.onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        //-------------------------------BROADCASE DOWLOAD MANAGER-------------------------------------------------//

    }

    void TV() {
        // Builds the TV screen: its layout, margins, side menu, background image and first search.
        setContentView(R.layout.activity_search_tv);


        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshmain);
        frame_main = (FrameLayout) findViewById(R.id.frame_main);
        relative_layout = (RelativeLayout) findViewById(R.id.relative_layout);
        recycleMenuProl = (RecyclerView) findViewById(R.id.recycleMenuProl);
        gridview_movie = (RecyclerView) findViewById(R.id.gridview_movie);
        emptyy = (TextView) findViewById(R.id.emptyy);
        emptyy.setText(R.string.search);
        // Insets the content by 5% of the screen on each side; a width of 1920 gives 96, which is
        // passed through Utils.dpFromPx before use.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) relative_layout.getLayoutParams();
        params.setMargins((int) Utils.dpFromPx(this, HomeActivity.width * 5 / 100), (int) Utils.dpFromPx(this, HomeActivity.height * 5 / 100),
                (int) Utils.dpFromPx(this, HomeActivity.width * 5 / 100), (int) Utils.dpFromPx(this, HomeActivity.height * 5 / 100));
        relative_layout.setLayoutParams(params);

        toolbar_title = (TextView) findViewById(R.id.toolbar_title);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            if (!HomeActivity.isTV)
                getSupportActionBar().setHomeButtonEnabled(true);

        }
        toolbar_title.setText("Search");
        toolbar_title.setGravity(Gravity.LEFT);
        Utils.setUpMenuForTV(this, recycleMenuProl, 1);
        // Starts with an empty query, so the grid first shows whatever the search endpoint returns
        // for a blank q.
        setUpRecyclerView("");
        Utils.setBackGroundTV(SearchActivity.this, frame_main, "https://image.tmdb.org/t/p/w500/5A2bMlLfJrAfX9bqAibOL2gCruF.jpg");


        LinearLayout llTvMenu =(LinearLayout) findViewById(R.id.lnr_menu_tv);
        // The side menu is hidden by default in the layout and is shown only in TV mode.
        llTvMenu.setVisibility(View.VISIBLE);

        setGridview_movie();
        // Focus starts on the grid so D-pad navigation begins there.
        gridview_movie.requestFocus();

        loadads();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only unregisters when the receiver's getDebugUnregister flag is true; onStop applies the
        // same check.
        if (HomeActivity.onComplete.getDebugUnregister())
            SearchActivity.this.unregisterReceiver(HomeActivity.onComplete);

    }

    @Override
    protected void onStop() {
        super.onStop();
        if (HomeActivity.onComplete.getDebugUnregister())
            SearchActivity.this.unregisterReceiver(HomeActivity.onComplete);
    }

    void notTV() {

        // Builds the phone screen: layout, back-arrow toolbar, grid paging and pull-to-refresh.
        setContentView(R.layout.activity_search);

        frame_main = (FrameLayout) findViewById(R.id.frame_main);
        toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        // This local variable hides the toolbar field, so the field stays null on the phone
        // layout.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        gridview_movie = (RecyclerView) findViewById(R.id.gridview_movie);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshmain);

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        }
        toolbar.setNavigationIcon(R.drawable.baseline_keyboard_arrow_left_white_36);
        toolbar_title.setText("Search");
        emptyy = (TextView) findViewById(R.id.emptyy);
        emptyy.setText(R.string.search);

        setGridview_movie();
        setUpRecyclerView("");
        // The refresh listener is attached now but the gesture is disabled on the next line;
        // onQueryTextSubmit enables it once a keyword exists.
        setRefreshmain();

        swipeRefreshLayout.setEnabled(false);
        loadads();
    }

    //----------------------------------------QUAN CAO----------------------------------------------------
    private AdView mAdView;
    private Tracker mTracker;
    String typeAds = "applovin";

    /**
     * Picks the ad network from the "typeAds" preference, keeping the field's current value as the
     * default. The exact string "admob" selects one loader, and any other value selects the other.
     */
    public void loadads() {
        if (!Utility.hasNetworkConnection(this))
            return;

        SharedPreferences myPrefs = this.getSharedPreferences("myPrefs",
                MODE_PRIVATE);
        typeAds = myPrefs.getString("typeAds", typeAds);

        if (typeAds.equals("admob")) {
            Utils.loadadmob(this, mAdView);
        } else {
            //applovin
            Utils.loadapplovin(this, adViewLovin, mAdView);
        }
    }
    //----------------------------------------QUAN CAO----------------------------------------------------

    void setRefreshmain() {
        // Shows the loading text at once, then after one second clears the list and paging state
        // and reruns the stored keyword from page 1.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                emptyy.setText(R.string.loading);
                emptyy.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lstMovie = new ArrayList<>();
                        currentPage = 1;
                        isLoading = false;
                        setUpRecyclerView(keyword);
                    }
                }, 1000);
            }
        });
    }

    /**
     * Requests one further page for the same keyword. The parameter currentPage hides the field,
     * so the callback writes the field through SearchActivity.this.
     */
    private void updateMovieList_new(String keyword, final int currentPage) {
        String url = HomeActivity.urlMain + HomeActivity.appVersion + "/" + "search?page=" + currentPage + "&q=" + Uri.encode(keyword, "UTF-8") +
                "&cat=&" +
                "time=1544415273609&token=YOUR_API_TOKEN&adult=false";
        // Which adapter gets notified depends on isTV, so the screen layout and the adapter in use
        // must agree.
        VolleyUtils.makeJsonObjectRequest(SearchActivity.this, lstMovie, frame_main, url, new VolleyCallback() {
            @Override
            public void onError(String msg) {
                // The failed page is asked for again at the next scroll to the bottom.
                SearchActivity.this.currentPage = currentPage - 1;
                swipeRefreshLayout.setRefreshing(false);
                isLoading = false;
            }

            @Override
            public void onResponse(ArrayList<MovieInfo> result) {
                // An empty page means the results have run out: isLoading is left true so the
                // scroll listener stops asking for more pages.
                if (result.size() == 0) {
                    isLoading = true;
                    swipeRefreshLayout.setRefreshing(false);
                    return;
                }
                // Each page only notifies the adapter that is already set, leaving the grid in
                // place rather than rebuilding it.
                if (!HomeActivity.isTV)
                    adapterCategory.notifyDataSetChanged();
                else
                    adapterCategory1.notifyDataSetChanged();
                swipeRefreshLayout.setRefreshing(false);
                isLoading = false;
            }

        });
    }

    void setGridview_movie() {
        gridview_movie.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // canScrollVertically(1) is false once the grid cannot move further down. This
                // also holds when the results fit on one screen, so any scroll-state change there
                // can start a page load.
                if (!recyclerView.canScrollVertically(1) && !isLoading) {

                    isLoading = true;
                    swipeRefreshLayout.setRefreshing(true);
                    // For example, after page 1 this requests page 2; if page 2 fails, onError
                    // sets currentPage back to 1.
                    currentPage = currentPage + 1;

                    updateMovieList_new(keyword, currentPage);
                }
            }
        });

    }

    /**
     * Loads page 1 for key and replaces the adapter and layout manager with new ones built from
     * the result. Callers reset currentPage and isLoading themselves before calling it.
     */
    void setUpRecyclerView(String key) {
        lstMovie = new ArrayList<>();
        if (!HomeActivity.isTV) {
            // On the phone layout the loading text shows until the response arrives; the TV layout
            // keeps its search prompt.
            emptyy.setText(R.string.loading);
            emptyy.setVisibility(View.VISIBLE);
        }

        // The key is URL-encoded here, so callers pass the raw query text.
        key = Uri.encode(key, "utf-8");
        String url = HomeActivity.urlMain + HomeActivity.appVersion + "/" + "search?page=1&q=" + key +
                "&cat=&" +
                "time=1544415273609&token=YOUR_API_TOKEN&adult=false";
        VolleyUtils.makeJsonObjectRequest(SearchActivity.this, lstMovie, frame_main, url, new VolleyCallback() {
            @Override
            public void onError(String msg) {
                emptyy.setText(R.string.no_data);
                emptyy.setVisibility(View.VISIBLE);
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onResponse(ArrayList<MovieInfo> result) {
                if (!HomeActivity.isTV) {
                    // An empty result first sets the loading text, but the block below overwrites
                    // it with no_data on the phone layout, so no_data is what shows.
                    if (result.size() == 0) {
                        emptyy.setText(R.string.loading);
                        emptyy.setVisibility(View.VISIBLE);
                    } else {
                        emptyy.setVisibility(View.GONE);
                    }
                }
                if (result.size() == 0 && !HomeActivity.isTV) {
                    emptyy.setText(R.string.no_data);
                    emptyy.setVisibility(View.VISIBLE);
                }

                if (!HomeActivity.isTV) {
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    int height = displayMetrics.heightPixels;
                    int width = displayMetrics.widthPixels;
                    // Takes the shorter screen side as the item size, so the column count depends
                    // on orientation and not on screen density.
                    size_item = height;
                    if (height > width)
                        size_item = width;
                    numCol = (int) Math.round((double) width / (double) (size_item / 2));

                    // The result list is handed to the adapter by reusing the same list object
                    // through an unchecked cast to List<Object>.
                    adapterCategory = new AdapterCategory(R.layout.row_third, SearchActivity.this, (List<Object>) (List<?>) result, 2);
                    swipeRefreshLayout.setRefreshing(false);

                    gridLayoutManager = new GridLayoutManager(SearchActivity.this, numCol);
                    gridview_movie.setLayoutManager(gridLayoutManager);
                    gridview_movie.setAdapter(adapterCategory);
                    adapterCategory.notifyDataSetChanged();


                    // The span count is worked out again on each layout pass, so the column count
                    // follows a change in screen size such as a rotation. The previous search's
                    // listener is removed, so one runs.
                    gridview_movie.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                    gridview_movie.getViewTreeObserver().addOnGlobalLayoutListener(
                            layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    // gridview_movie is your RecyclerView
                                    DisplayMetrics displayMetrics = new DisplayMetrics();
                                    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

                                    int height = displayMetrics.heightPixels;
                                    int width = displayMetrics.widthPixels;
                                    size_item = height;
                                    if (height > width)
                                        size_item = width;
                                    numCol = (int) Math.round((double) width / (double) (size_item / 2));
                                    gridLayoutManager.setSpanCount(numCol);
                                }
                            });

                    adapterCategory.setOnClickListener(new EpisodeMovieAdapter.SetOnClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            // The size check keeps a click on an empty list from indexing into it.
                            if (lstMovie.size() > 0) {
                                String title = lstMovie.get(position).getName();
                                String alias = lstMovie.get(position).getAlias();
                                Intent intent = new Intent(SearchActivity.this, DetailNewsActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("alias", alias);
                                bundle.putString("title", title);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        }
                    });
                } else {
                    // The TV grid always has five columns, whatever the screen size.
                    GridLayoutManager layoutManager = new GridLayoutManager(SearchActivity.this, 5);
                    gridview_movie.setLayoutManager(layoutManager);

                    if (!isFirst) {
                        int spaceInPixels = getResources().getDimensionPixelSize(R.dimen.recyclerView_item_space1);
                        // The spacing is read from a dimension resource in pixels and applied as
                        // an item decoration.
                        gridview_movie.addItemDecoration(new Utils.SpaceItemDecoration(spaceInPixels));
                        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
                        gridview_movie.setItemAnimator(itemAnimator);
                    }
                    adapterCategory1 = new AdapterCategoryTV(SearchActivity.this, (List<Object>) (List<?>) result);
                    gridview_movie.setAdapter(adapterCategory1);
                    adapterCategory1.notifyDataSetChanged();
                    swipeRefreshLayout.setRefreshing(false);
                    isFirst = true;
                    adapterCategory1.setOnClickListener(new EpisodeMovieAdapter.SetOnClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            String title = lstMovie.get(position).getName();
                            String alias = lstMovie.get(position).getAlias();
                            Intent intent = new Intent(SearchActivity.this, DetailNewsActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("alias", alias);
                            bundle.putString("title", title);
                            intent.putExtras(bundle);
                            // The keyboard is hidden before the detail screen opens so that it
                            // does not stay over the next screen.
                            Utils.hideKeyboard(SearchActivity.this);
                            startActivity(intent);
                        }
                    });

                }


            }

        });
        // Focus is requested as soon as the request is sent, not after the results arrive.
        gridview_movie.requestFocus();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar home button is handled, and it closes the screen; every item returns
        // true, so no item is passed on to the superclass.
        switch (item.getItemId()) {

            case android.R.id.home:
                Utils.hideKeyboard(SearchActivity.this);
                this.finish();
                break;
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);

        //cấu hình search
        searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));


        ImageView icon = (ImageView) searchView.findViewById(R.id.search_button);
        // The search icon is tinted white so it shows on the toolbar.
        icon.setColorFilter(Color.WHITE);
        searchView.setSubmitButtonEnabled(true);
        // On TV the action bar is made transparent and the search view takes focus straight away,
        // with an oval background that marks it as focused.
        if (HomeActivity.isTV) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
            searchView.setFocusable(true);
            searchView.requestFocus();
            searchView.setBackground(getResources().getDrawable(R.drawable.shape_oval));
        }

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (HomeActivity.isTV) {
                    // On TV a click expands the search view, since there is no touch on the field
                    // to open it.
                    searchView.onActionViewExpanded();
                }
                trackerEventGoogle("Search", "Press", "");
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {

                // The keyword is stored so that pull-to-refresh and paging repeat this query.
                // Paging starts again from page 1.
                swipeRefreshLayout.setRefreshing(true);
                // Collapsing the field after submit leaves the toolbar title to show the query.
                searchView.onActionViewCollapsed();
                toolbar_title.setText("Search: " + query);
                keyword = query;
                currentPage = 1;
                isLoading = false;
                setUpRecyclerView(keyword);

                // Pull-to-refresh is turned on only here, because a refresh reruns keyword and
                // needs a submitted search.
                swipeRefreshLayout.setEnabled(true);
                if (gridview_movie != null)
                    gridview_movie.requestFocus();
                // The grid is given focus first, and then the search view takes it, so the search
                // view ends up focused.
                searchView.requestFocus();

                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Returning false leaves typing to the SearchView's default handling; searches run
                // only on submit.
                return false;
            }

        });
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, boolean hasFocus) {
                if (hasFocus) {
                    // The keyboard is shown 200 ms after focus arrives, on whichever view inside
                    // the search view holds focus at that moment.
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(v.findFocus(), 0);
                        }
                    }, 200);
                } else {
                    // Losing focus collapses the search view back to its icon.
                    searchView.onActionViewCollapsed();
                }
            }
        });

        searchView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On TV the oval background marks focus and a transparent one replaces it when
                // focus leaves, so the D-pad user can see where focus is.
                if (HomeActivity.isTV) {
                    if (hasFocus)
                        v.setBackground(getResources().getDrawable(R.drawable.shape_oval));
                    else
                        v.setBackgroundColor(getResources().getColor(R.color.transparent));
                }
            }
        });

        try { // for the x close button

            // The clear button is disabled and its image removed; if the lookup or cast fails, the
            // error is logged and the menu still builds.
            ImageView closeButton = (ImageView) searchView.findViewById(R.id.search_close_btn);


            closeButton.setEnabled(false);
            closeButton.setImageDrawable(null);
        } catch (Exception e) {
            Log.e("DDD", "Error finding close button");
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // On TV the first back press moves focus to the search view; back pressed while it already
        // has focus goes to exitApp. Other devices use the default back behaviour.
        if (HomeActivity.isTV) {
            if (!searchView.isFocused())
                searchView.requestFocus();
            else
                exitApp(this);
        } else
            super.onBackPressed();
    }

    /**
     * Sends an analytics event only when onCreate obtained a tracker; otherwise the call does
     * nothing.
     */
    public void trackerEventGoogle(String category, String action, String lable) {
        if (mTracker != null)
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(lable)
                    .build());
    }

    /**
     * Parsed from the "index" extra in onCreate, falling back to 1.
     */
    int index = 1;

    private void showInputMethod(View view) {
        // The keyboard request is skipped when the input method service is not available.
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, 0);
        }
    }

    /**
     * Needs two calls to exit: the first shows a toast and sets exit_app, and the second runs the
     * default back behaviour and then finishes.
     */
    void exitApp(Activity mActivity) {
        if (exit_app) {
            super.onBackPressed();
            if (!mTwoPane) {
                // Looks for a season image first and a backdrop image second. Whichever is found
                // and holds a bitmap is used to build a palette that recolours the system toolbar.
                ImageView backdropImg = (ImageView) findViewById(R.id.backdropImg);
                final ImageView lstSeason_backdrop = (ImageView) findViewById(R.id.season_img);
                //Lấy Bitmap có trong ImageView
                if (lstSeason_backdrop != null) {
                    BitmapDrawable lstSeason_bitmapDrawable = (BitmapDrawable) lstSeason_backdrop.getDrawable();
                    if (lstSeason_bitmapDrawable != null) {
                        final Bitmap lstSeason_bitmap = lstSeason_bitmapDrawable.getBitmap();
                        if (lstSeason_bitmap != null) {
                            Palette lstSeason_palette = PaletteTransformation.getPalette(lstSeason_bitmap);
                            Utils.changeSystemToolbarColor(lstSeason_palette, this);
                        }
                    }
                } else if (backdropImg != null) {

                    BitmapDrawable backdropImg_bitmapDrawable = (BitmapDrawable) backdropImg.getDrawable();
                    if (backdropImg_bitmapDrawable != null) {
                        Bitmap backdrop_bitmap = backdropImg_bitmapDrawable.getBitmap();
                        if (backdrop_bitmap != null) {
                            Palette backdrop_palette = PaletteTransformation.getPalette(backdrop_bitmap);
                            Utils.changeSystemToolbarColor(backdrop_palette, this);
                        }
                    }
                }
            }
            finish();
        } else {
            Toast.makeText(mActivity, "Press Back again to Exit.", Toast.LENGTH_SHORT).show();
            exit_app = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A new intent for this running screen only moves focus back to the grid; any exception
        // from doing so is ignored.
        try {

            if (intent != null && gridview_movie != null)
                gridview_movie.requestFocus();


        } catch (Exception e) {

        }
    }
}
