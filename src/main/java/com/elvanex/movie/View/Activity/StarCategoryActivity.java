/*
 * Shows a paged grid of search results for a keyword and category passed in the launching intent,
 * with separate phone and TV layouts chosen by HomeActivity.isTV. onCreate inflates a layout and
 * calls notTV() or TV(); each reads the intent extras, requests page 1 through updateMovieList and
 * attaches a scroll listener that requests the next page at the bottom of the grid. Each request
 * hands the shared lstMovie to FetchListData, and the response callback builds or refreshes the
 * adapter. currentPage, isLoading, checkLoadMore and responseSize, shared by the scroll, refresh
 * and response handlers, keep only one page request in flight. Tapping an item opens
 * DetailNewsActivity with its alias and title.
 */
package com.elvanex.movie.View.Activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvanex.movie.Adapter.AdapterCategory;
import com.elvanex.movie.Adapter.AdapterCategoryTV;
import com.elvanex.movie.Data.MovieInfo;
import com.elvanex.movie.Data.SearchInfo;
import com.elvanex.movie.FetchData.Asynctask.FetchListData;
import com.elvanex.movie.Interface.VolleyCallback;
import com.elvanex.movie.R;
import com.elvanex.movie.Utils.Utility;
import com.elvanex.movie.Utils.Utils;
import com.elvanex.movie.Utils.ViewHolderUtil;

import java.util.ArrayList;

public class StarCategoryActivity extends AppCompatActivity {

    private static final String SELECTED_KEY = "selected_position";
    int index;
    TextView toolbar_title;

    RecyclerView gridview_movie;
    AdapterCategory adapterCategory;

    RecyclerView gridview_movie1;
    AdapterCategoryTV adapterCategory1;
    RecyclerView recycleMenuProl;
    /**
     * Phone column count, derived from the screen width divided by half of the shorter screen
     * side.
     */
    int numCol;
    FrameLayout frame_main;
    String title;

    Toolbar toolbar;
    GridLayoutManager gridLayoutManager;
    /**
     * Kept in a field so that a later page-1 response can remove the previous layout listener
     * before adding its own.
     */
    ViewTreeObserver.OnGlobalLayoutListener spanListener;
    private int mPosition = RecyclerView.NO_POSITION;
    private boolean exit_app = false;


    private boolean mTwoPane;
    /**
     * Overwritten by every updateMovieList response. While it is false, both update methods skip
     * the request. Pull-to-refresh sets it back to true.
     */
    private boolean checkLoadMore = true;

    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Shorter screen side in pixels, recomputed on phone page 1 and on every layout pass; 120 only
     * matters before the first response.
     */
    public int size_item = 120;

    private Boolean loadmore = true;
    /**
     * Page to request next. The scroll listener increments it before requesting, onError steps it
     * back, and refresh resets it to 1.
     */
    private int currentPage = 1;
    TextView info;
    RelativeLayout rltNoConnect;

    private Boolean isShow = false;
    /**
     * Set by the scroll listeners so that a second next-page request is not fired while one is
     * pending. It is cleared when a response grows the list, on error, or on refresh.
     */
    boolean isLoading = false;
    String keyword;
    String category = "";
    /**
     * List size at the last page response. Example: 20 items, then page 2 brings the list to 40;
     * 40 differs from 20, so isLoading clears. If the list stays at 20, isLoading stays true and
     * bottom scrolling requests nothing more until a refresh or an error.
     */
    int responseSize = 0;
    RelativeLayout relative_layout;
    TextView title_category;

    /**
     * Handed to FetchListData as lstData. A refresh replaces it with a new list, so the next
     * page-1 response builds a fresh adapter on that list.
     */
    ArrayList<Object> lstMovie;



    /**
     * Requests one page from the "search" endpoint with a token made from the current UTC time,
     * passing the list, the category type and the page to FetchListData, and runs it with a
     * SearchInfo of value and category. The callback updates the grid; page 1 builds the layout
     * manager and adapter, and later pages only notify the adapter. When checkLoadMore is false,
     * nothing is requested.
     */
    private void updateMovieList(String value, final int page) {

        if (checkLoadMore) {

            long timeGetCurrent = Utility.getCurrentTimeUTC(this);
            String token = Utility.getToken("YOUR_TOKEN_SALT", timeGetCurrent);

            String urlGetData = HomeActivity.urlMain + HomeActivity.appVersion + "/search?page=" + page + "&" + value + "&time=" + timeGetCurrent + "&token=" + token;

            FetchListData fetchListData = new FetchListData(this);
            fetchListData.lstData = lstMovie;
            fetchListData.type = category;
            fetchListData.url = "search";
            fetchListData.currentPage = page;


            fetchListData.execute(
                    new SearchInfo(value, category)
            );


            fetchListData.response = new VolleyCallback() {
                @Override
                public void onResponse(ArrayList<Object> lstMovie, boolean checkLoadMore) {
                    // The fetcher's flag decides whether later scrolls may request more pages.
                    StarCategoryActivity.this.checkLoadMore = checkLoadMore;

                    // An empty list shows the no-data text. A non-empty one hides the info text
                    // and, on TV, reveals the category title.
                    if(lstMovie.size() == 0) {
                        info.setText(R.string.no_data);
                        info.setVisibility(View.VISIBLE);
                    } else {
                        info.setVisibility(View.GONE);
                        if (HomeActivity.isTV) {
                            title_category.setVisibility(View.VISIBLE);
                        }
                    }

                    // Only page 1 creates the layout manager, adapter and click handler. Later
                    // pages reuse the adapter built here.
                    if (page == 1) {
                        if (HomeActivity.isTV == false) {
                            DisplayMetrics displayMetrics = new DisplayMetrics();
                            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                            int height = displayMetrics.heightPixels;
                            int width = displayMetrics.widthPixels;
                            // Takes the shorter side. Example: a 1080x1920 portrait screen gives
                            // size_item 1080, and numCol = round(1080 / 540) = 2. In 1920x1080
                            // landscape, numCol = round(1920 / 540) = round(3.56) = 4. size_item/2
                            // is integer division.
                            size_item = height;

                            if (height > width) {
                                size_item = width;
                            }
                            numCol = (int)Math.round((double)(width)/(double)(size_item/2));
                            adapterCategory = new AdapterCategory(R.layout.row_third, StarCategoryActivity.this, lstMovie,2);
                            // Overrides smoothScrollToPosition so that programmatic smooth scrolls
                            // use the slower scroller below instead of the default speed.
                            gridLayoutManager = new GridLayoutManager(StarCategoryActivity.this, numCol) {
                                @Override
                                public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, final int position) {
                                    LinearSmoothScroller smoothScroller = new LinearSmoothScroller(StarCategoryActivity.this) {
                                        private static final float SPEED = 300f;

                                        @Override
                                        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                                            // Milliseconds per pixel. At 480 dpi this is 300 / 480
                                            // = 0.625 ms per pixel, so raising SPEED slows the
                                            // scroll.
                                            return SPEED / displayMetrics.densityDpi;
                                        }
                                    };
                                    smoothScroller.setTargetPosition(position);
                                    startSmoothScroll(smoothScroller);
                                }
                            };
                            // The span count is recomputed on every layout pass. This keeps the
                            // columns in step with rotation and window size. A refresh's page 1
                            // replaces the listener before it.
                            gridview_movie.getViewTreeObserver().removeOnGlobalLayoutListener(spanListener);
                            spanListener = new ViewTreeObserver.OnGlobalLayoutListener() {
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
                                    numCol = (int)Math.round((double)(width)/(double)(size_item/2));
                                    // Falls back to two columns if the rounded count comes out
                                    // below one.
                                    if(numCol < 1) {
                                        numCol = 2;
                                    }

                                    gridLayoutManager.setSpanCount(numCol);

                                }
                            };
                            gridview_movie.getViewTreeObserver().addOnGlobalLayoutListener(spanListener);
                            gridview_movie.setLayoutManager(gridLayoutManager);

                            gridview_movie.setAdapter(adapterCategory);
                            adapterCategory.notifyDataSetChanged();


                            adapterCategory.setOnClickListener(new ViewHolderUtil.SetOnClickListener() {
                                @Override
                                public void onItemClick(int position) {
                                    // A wrong index or a non-MovieInfo entry throws in the cast or
                                    // get. The empty catch swallows it, so the tap does nothing.
                                    if (StarCategoryActivity.this.lstMovie.size() > 0) {
                                        try {
                                            MovieInfo item = (MovieInfo) StarCategoryActivity.this.lstMovie.get(position);
                                            String title = item.getName();
                                            String alias = item.getAlias();
                                            // Items with an empty name do not navigate. A null
                                            // name throws and is swallowed by the catch.
                                            if (!title.equals("")) {
                                                Intent intent = new Intent(StarCategoryActivity.this, DetailNewsActivity.class);
                                                Bundle bundle = new Bundle();
                                                bundle.putString("alias", alias);
                                                bundle.putString("title", title);
                                                intent.putExtras(bundle);
                                                startActivity(intent);
                                            }
                                        } catch (Exception ex) {

                                        }
                                    }
                                }
                            });
                        } else {

                            // The TV branch shows the side menu and uses a fixed five-column grid
                            // on gridview_movie1, with spacing and a default animator.
                            LinearLayout lnr_menu_tv = (LinearLayout) findViewById(R.id.lnr_menu_tv);
                            lnr_menu_tv.setVisibility(View.VISIBLE);

                            int numCol = 5;
                            GridLayoutManager grid = new GridLayoutManager(StarCategoryActivity.this, numCol);
                            gridview_movie1.setLayoutManager(grid);

                            int space = getResources().getDimensionPixelSize(R.dimen.recyclerView_item_space1);
                            gridview_movie1.addItemDecoration(new Utils.SpaceItemDecoration(space));
                            RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
                            gridview_movie1.setItemAnimator(itemAnimator);
                            adapterCategory1 = new AdapterCategoryTV(StarCategoryActivity.this,  lstMovie);

                            gridview_movie1.setAdapter(adapterCategory1);
                            adapterCategory1.notifyDataSetChanged();

                            adapterCategory1.setOnClickListener(new ViewHolderUtil.SetOnClickListener() {
                                @Override
                                public void onItemClick(int position) {
                                    try {
                                        MovieInfo item = (MovieInfo) StarCategoryActivity.this.lstMovie.get(position);
                                        String title = item.getName();
                                        String alias = item.getAlias();
                                        if (!title.equals("")) {
                                            Intent intent = new Intent(StarCategoryActivity.this, DetailNewsActivity.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putString("alias", alias);
                                            bundle.putString("title", title);
                                            intent.putExtras(bundle);


                                            // One-element ContentValues array passed into
                                            // Utils.setHistory together with the item's fields,
                                            // before the detail screen starts.
                                            ContentValues[] cVVector1 = new ContentValues[1];

                                            //save lich su
                                            Utils.setHistory(item.getAlias(), item.getCover(), item.getBackdrop(), item.getTvshow(), item.getName(), item.getImdb(), item.getStar(), item.getDescription(), item.getReleaseDate(), cVVector1, StarCategoryActivity.this);

                                            startActivity(intent);
                                        }
                                    } catch (Exception ex) {

                                    }
                                }
                            });

                            // Moves focus into the grid so that D-pad navigation starts on the
                            // results.
                            gridview_movie1.requestFocus();
                        }

                    } else {
                        // Later pages only notify the adapter for the current mode, which assumes
                        // the adapter was built from the same list the fetcher appended to.
                        if(lstMovie.size() > 0) {
                            if(HomeActivity.isTV) {
                                adapterCategory1.notifyDataSetChanged();
                            } else {
                                adapterCategory.notifyDataSetChanged();
                            }
                            if(responseSize != lstMovie.size()) {
                                responseSize = lstMovie.size();
                                isLoading = false;
                            }

                        }
                    }
                }

                @Override
                public void onError(String result) {
                    // The next scroll asks for the failed page again.
                    currentPage = page - 1;
                    isLoading = false;
                    Toast.makeText(StarCategoryActivity.this, result, Toast.LENGTH_SHORT).show();
                }
            };
        }
        // Runs right after the request is started, not when it returns. It also runs when
        // checkLoadMore is false, which clears the spinner the scroll listener just turned on.
        swipeRefreshLayout.setRefreshing(false);

    }

    /**
     * Builds a full search URL with the category as the parameter name. Example: page 2, category
     * "actor", value "x" gives "...search?page=2&actor=x&time=...&token=...". The URL and list are
     * given to FetchListData, which runs with no arguments. Its callback only notifies the adapter
     * and clears isLoading when the list grows; checkLoadMore and currentPage stay unchanged, and
     * onError does nothing.
     */
    private void updateMovieList_new(String value, final int page) {

        if (checkLoadMore) {

            long timeGetCurrent = Utility.getCurrentTimeUTC(this);
            String token = Utility.getToken("YOUR_TOKEN_SALT", timeGetCurrent);

            String urlGetData = HomeActivity.urlMain + HomeActivity.appVersion + "/search?page=" + page + "&" + category + "="+ value + "&time=" + timeGetCurrent + "&token=" + token;

            FetchListData fetchListData = new FetchListData(this);
            fetchListData.url = urlGetData;
            fetchListData.lstData = lstMovie;

            fetchListData.execute();

            fetchListData.response = new VolleyCallback() {
                @Override
                public void onResponse(ArrayList<Object> lstMovie, boolean checkLoadMore) {
                    if (HomeActivity.isTV) {
                        adapterCategory1.notifyDataSetChanged();
                    } else {
                        adapterCategory.notifyDataSetChanged();
                    }
                    if (responseSize != lstMovie.size()) {
                        responseSize = lstMovie.size();
                        isLoading = false;
                    }
                }

                @Override
                public void onError(String result) {
                }
            };
        }
        swipeRefreshLayout.setRefreshing(false);

    }

    /**
     * Back goes through exitApp, which calls the default back handling and ends this screen.
     */
    @Override
    public void onBackPressed() {
        exitApp(this);
    }

    void exitApp(Activity mActivity)
    {
        super.onBackPressed();
    }

    /**
     * HomeActivity.isTV picks the layout. The views that TV() and notTV() rely on (frame_main,
     * rltNoConnect and, on TV, title_category) must be found before those calls. frame_main must
     * also exist before setBackGroundTV.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (HomeActivity.isTV) {
            setContentView(R.layout.activity_star_category_tv);
            frame_main = (FrameLayout) findViewById(R.id.frame_main);
            relative_layout = (RelativeLayout) findViewById(R.id.relative_layout);
            title_category = (TextView) findViewById(R.id.title_category);

            rltNoConnect = (RelativeLayout) findViewById(R.id.rltNoConnect);

            FrameLayout.LayoutParams reLayoutParams = (FrameLayout.LayoutParams) relative_layout.getLayoutParams();
            // Each margin is 5% of HomeActivity's width or height, converted through
            // Utils.dpFromPx. Example: width 1920 gives 96 before conversion.
            reLayoutParams.setMargins((int)Utils.dpFromPx(StarCategoryActivity.this, HomeActivity.width * 5 / 100), (int)Utils.dpFromPx(StarCategoryActivity.this, HomeActivity.height * 5 / 100), (int)Utils.dpFromPx(StarCategoryActivity.this, HomeActivity.width * 5 / 100), (int)Utils.dpFromPx(StarCategoryActivity.this, HomeActivity.height * 5 / 100));

            relative_layout.setLayoutParams(reLayoutParams);

            TV();
        } else {
            setContentView(R.layout.activity_star_category);

            frame_main = (FrameLayout) findViewById(R.id.frame_main);

            rltNoConnect = (RelativeLayout) findViewById(R.id.rltNoConnect);

            notTV();
        }

        Utils.setBackGroundTV(this, frame_main);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.search_icon:
                Intent intent = new Intent(this, SearchActivity.class);
                startActivity(intent);
                break;

            // The Up arrow finishes the activity; the call then still falls through to the
            // superclass handler.
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);

    }


    @Override
    protected void onPause() {
        super.onPause();

    }


    @Override
    protected void onResume() {
        super.onResume();
        try {
            // If the device's TV status no longer matches the static flag, the activity restarts
            // with its original intent. The restarted screen picks its layout from
            // HomeActivity.isTV. Any exception here is swallowed.
            if (HomeActivity.isTV != Utils.isTV(this)) {
                finish();
                startActivity(getIntent());
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected void onStop() {
        super.onStop();

    }


    /**
     * Attaches the bottom-of-list pager to whichever grid the current mode inflated, so it must
     * run after TV() or notTV() has found the views. A scroll-state change while the grid cannot
     * scroll further down and no load is pending advances currentPage and requests that page.
     */
    void setGridview_movie() {
        if (HomeActivity.isTV) {
            gridview_movie1.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    if (!recyclerView.canScrollVertically(1) && !isLoading) {
                        isLoading=true;
                        currentPage++;
                        swipeRefreshLayout.setRefreshing(true);
                        updateMovieList(keyword, currentPage);
                    }
                }
            });
        } else {
            gridview_movie.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    if (!recyclerView.canScrollVertically(1) && !isLoading) {
                        isLoading=true;
                        currentPage++;
                        swipeRefreshLayout.setRefreshing(true);
                        updateMovieList(keyword, currentPage);
                    }
                }
            });
        }

    }

    /**
     * Pull-to-refresh re-enables paging and checks the network. Offline, it shows the
     * no-connection banner and stops the spinner. Online, it shows the loading text and, after
     * 1000 ms, starts over from page 1 with an empty list. Only notTV() installs this handler.
     */
    void setRefreshmain() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isLoading = false;
                checkLoadMore = true;
                    swipeRefreshLayout.setRefreshing(true);
                boolean isConnect = Utility.hasNetworkConnection(StarCategoryActivity.this);
                if(!isConnect) {
                    rltNoConnect.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setRefreshing(false);
                } else {
                    rltNoConnect.setVisibility(View.GONE);

                    info.setText(R.string.loading);
                    info.setVisibility(View.VISIBLE);

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            // A new list rather than clearing the old one: the page-1 response
                            // builds a new adapter on whatever list it gets back.
                            lstMovie = new ArrayList<>();
                            responseSize = 0;
                            currentPage=1;
                            updateMovieList(keyword, currentPage);
                        }
                    }, 1000);
                }
            }
        });
    }


    /**
     * Phone setup: binds views, sets up the toolbar with an Up arrow and an uppercase title, and
     * reads the extras. It loads page 1 only when a network is available; otherwise it shows the
     * banner and waits for a pull-to-refresh. It then attaches the scroll pager and the refresh
     * handler.
     */
    void notTV() {
        info = (TextView) findViewById(R.id.emptyy);
        gridview_movie = (RecyclerView) findViewById(R.id.gridview_movie);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshmain);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar_title = (TextView) findViewById(R.id.toolbar_title);

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The intent must carry "keyword", "title", "type" and "index". Missing extras, a null
        // title or a non-numeric index throw during setup.
        keyword = getIntent().getExtras().getString("keyword");
        title = getIntent().getExtras().getString("title");
        category = getIntent().getExtras().getString("type");
        index = Integer.parseInt(getIntent().getExtras().getString("index"));

        TextView toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        if (toolbar != null) {

            setSupportActionBar(toolbar);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        toolbar_title.setText(title.toUpperCase());

        toolbar.setNavigationIcon(R.drawable.baseline_keyboard_arrow_left_white_36);

        lstMovie = new ArrayList<>();
        // Always true here, since currentPage starts at 1 and nothing has changed it yet.
        if (currentPage == 1) {
            boolean isConnect = Utility.hasNetworkConnection(this);
            if(!isConnect) {
                rltNoConnect.setVisibility(View.VISIBLE);
            } else {
                rltNoConnect.setVisibility(View.GONE);
                updateMovieList(keyword, currentPage);
            }
        }
        setGridview_movie();
        setRefreshmain();

        // action bar height
        int actionBarHeight = 0;
        TypedValue typedValue = new TypedValue();
        if (getTheme().resolveAttribute(
                android.R.attr.actionBarSize, typedValue, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(
                    typedValue.data, getResources().getDisplayMetrics());
        }
    }

    int ir = 0;
    int start = 5, end = 8;

    /**
     * TV setup: binds views from the TV layout, reads the same extras, makes the info text opaque
     * on a transparent background, and requests page 1 without a network check. It attaches the
     * scroll pager and fills the side menu through Utils.setUpMenuForTV; no pull-to-refresh
     * handler is installed.
     */
    void TV() {
        recycleMenuProl = (RecyclerView) findViewById(R.id.recycleMenuProl);
        lstMovie = new ArrayList<>();
        info = (TextView) findViewById(R.id.emptyy);
        gridview_movie1 = (RecyclerView) findViewById(R.id.gridview_movie);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshmain);

        keyword = getIntent().getExtras().getString("keyword");
        title = getIntent().getExtras().getString("title");
        category = getIntent().getExtras().getString("type");
        index = Integer.parseInt(getIntent().getExtras().getString("index"));

        info = (TextView) findViewById(R.id.emptyy);

        // title_category is found in onCreate before TV() runs, which this call depends on.
        title_category.setText(title);

        info.setAlpha(1);
        info.setBackgroundColor(getResources().getColor(R.color.transparent));

        if (currentPage == 1) {
            updateMovieList(keyword, currentPage);
        }
        setGridview_movie();

        Utils.setUpMenuForTV(StarCategoryActivity.this, recycleMenuProl, 10);
    }
}
