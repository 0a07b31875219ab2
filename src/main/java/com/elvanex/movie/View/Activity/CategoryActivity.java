/*
 * Shows a paged grid of search results for the keyword passed in the launching intent, with
 * separate layouts, grids and adapters for TV and for phones, chosen by HomeActivity.isTV.
 * onCreate picks the layout, then TV() or notTV() reads the intent extras and asks for page 1
 * through updateMovieList_new, which configures a FetchListData request and handles its callback.
 * The callback builds the grid, layout manager and adapter only for page 1; later pages only
 * re-notify the adapter that already exists. Reaching the bottom of the grid increments
 * currentPage and fetches again, with isLoading blocking repeat requests and checkLoadMore
 * stopping them once a response reports no more data. On phones, pull-to-refresh resets these
 * fields and reloads page 1.
 */
package com.elvanex.movie.View.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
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

public class CategoryActivity extends AppCompatActivity {

    /**
     * gridview_movie serves phones and gridview_movie1 serves TV; both are looked up from
     * R.id.gridview_movie in different layouts, so only the one matching HomeActivity.isTV is
     * non-null. recycleMenuProl is handed to Utils.setUpMenuForTV.
     */
    RecyclerView gridview_movie, gridview_movie1, recycleMenuProl;
    Toolbar toolbar;
    TextView toolbar_title;
    TextView info;
    /**
     * adapterCategory backs the phone grid and adapterCategory1 the TV grid; each is created only
     * when a page-1 response arrives, so the later-page branch of the callback needs page 1 to
     * have succeeded first.
     */
    AdapterCategory adapterCategory;
    AdapterCategoryTV adapterCategory1;
    SwipeRefreshLayout swipeRefreshLayout;

    RelativeLayout relative_layout, rltNoConnect;
    FrameLayout frame_main;
    TextView title_category;

    /**
     * Handed to FetchListData as lstData on every request and read by the item click handlers; a
     * new list is created in TV()/notTV() and again on each refresh.
     */
    ArrayList<Object> lstMovie;

    GridLayoutManager gridLayoutManager;
    /**
     * Held so the previous global-layout listener can be removed before a new one is added on each
     * page-1 load, keeping a single listener on the phone grid.
     */
    ViewTreeObserver.OnGlobalLayoutListener spanListener;

    private static final String SELECTED_KEY = "selected_position";
    private int mPosition = RecyclerView.NO_POSITION;
    private boolean exit_app = false;
    private boolean mTwoPane = false;
    /**
     * Copied from the loadMore flag of each response; while false, updateMovieList_new sends no
     * request, and only the refresh listener sets it back to true.
     */
    private boolean checkLoadMore = true;


    /**
     * On phones this becomes the shorter screen side in pixels on every page-1 load and layout
     * pass; the initial 120 is only used before that.
     */
    public int size_item = 120;
    private Boolean loadmore = true;
    /**
     * Page to request next: the scroll listeners increment it before fetching, onError steps it
     * back and refresh resets it to 1.
     */
    private int currentPage = 1;
    private Boolean isShow = false;
    String keyword, title;
    int index;
    /**
     * Guards the scroll listeners so reaching the bottom sends one request at a time; cleared when
     * a later page changes the response size, on error, or on refresh.
     */
    boolean isLoading = false;
    int numCol;
    String category = "";
    /**
     * Response size seen on the last later-page load; isLoading is cleared only when this size
     * changes.
     */
    int responseSize = 0;
    int pageSize = 24;
    int ir = 0;
    int start = 5, end = 8;

    int lastPostionSelected = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is chosen by the static HomeActivity.isTV flag; both branches must set
        // frame_main before the background call below.
        if (HomeActivity.isTV) {
            setContentView(R.layout.activity_category_tv);
            frame_main = (FrameLayout) findViewById(R.id.frame_main);
            relative_layout = (RelativeLayout) findViewById(R.id.relative_layout);
            title_category = (TextView) findViewById(R.id.title_category);
            rltNoConnect = (RelativeLayout) findViewById(R.id.rltNoConnect);
            //set margins
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) relative_layout.getLayoutParams();
            // Each margin is 5% of HomeActivity.width or height run through Utils.dpFromPx; for
            // example a width of 1920 gives 96 before conversion.
            params.setMargins((int) Utils.dpFromPx(this, HomeActivity.width * 5 / 100), (int) Utils.dpFromPx(this, HomeActivity.height * 5 / 100)
                    , (int) Utils.dpFromPx(this, HomeActivity.width * 5 / 100), (int) Utils.dpFromPx(this, HomeActivity.height * 5 / 100));
            relative_layout.setLayoutParams(params);

            // TV() writes to title_category, so it must run after that view is looked up.
            TV();
        } else {
            setContentView(R.layout.activity_category);
            frame_main = (FrameLayout) findViewById(R.id.frame_main);
            rltNoConnect = (RelativeLayout) findViewById(R.id.rltNoConnect);
            notTV();
        }
        Utils.setBackGroundTV(this, frame_main);

    }

    void notTV() {
        info = (TextView) findViewById(R.id.emptyy);
        gridview_movie = (RecyclerView) findViewById(R.id.gridview_movie);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshmain);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Extras must hold "title" and a numeric "index": a missing title fails at toUpperCase and
        // a missing or non-numeric index makes Integer.parseInt throw. A null "type" selects the
        // searchplus request in updateMovieList_new.
        Bundle extras = getIntent().getExtras();
        keyword = extras.getString("keyword");
        title = extras.getString("title");
        category = extras.getString("type");
        index = Integer.parseInt(getIntent().getExtras().getString("index"));

        TextView textView = (TextView) findViewById(R.id.toolbar_title);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        //Show toolbar
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        textView.setText(title.toUpperCase());
        toolbar.setNavigationIcon(R.drawable.baseline_keyboard_arrow_left_white_36);

        lstMovie = new ArrayList<>();
        // currentPage is still 1 at creation; when offline the no-connection view is shown and no
        // request is sent.
        if (currentPage == 1) {
            if(!Utility.hasNetworkConnection(this)){
                rltNoConnect.setVisibility(View.VISIBLE);
            }else {
                rltNoConnect.setVisibility(View.GONE);
                updateMovieList_new(keyword, 1);
            }
        }
        // The scroll and refresh listeners are attached even when offline, so a pull-to-refresh
        // can retry the first load.
        setGridview_movie();
        setRefreshmain();

        TypedValue typedValue = new TypedValue();

        // Resolves the theme's actionBarSize attribute and converts it to pixels using the display
        // metrics.
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true))
        {
            int actionBarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data, getResources()
                    .getDisplayMetrics());
        }

    }

    /**
     * Delegates to the default back handling, which finishes this activity.
     */
    void exitApp(final Activity activity) {
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        if (HomeActivity.isTV) {
            exitApp(this);
        } else {
            exitApp(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The search icon opens SearchActivity and the toolbar home arrow finishes this activity; the
     * superclass handler runs after either case.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.search_icon:
                startActivity(new Intent(this, SearchActivity.class));
                break;
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * TV setup: reads the same extras as notTV but does no network check and attaches no refresh
     * listener, so on TV swipeRefreshLayout only acts as a loading indicator.
     */
    void TV() {
        recycleMenuProl = (RecyclerView) findViewById(R.id.recycleMenuProl);
        lstMovie = new ArrayList<>();
        info = (TextView) findViewById(R.id.emptyy);
        gridview_movie1 = (RecyclerView) findViewById(R.id.gridview_movie);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshmain);
        Bundle extras = getIntent().getExtras();
        keyword = extras.getString("keyword");
        title = extras.getString("title");
        category = extras.getString("type");
        index = Integer.parseInt(getIntent().getExtras().getString("index"));
        info = (TextView) findViewById(R.id.emptyy);
        // Unlike the phone toolbar title, the TV title is shown as given, not upper-cased.
        title_category.setText(title);

        info.setAlpha(1f);
        info.setBackgroundColor(getResources().getColor(R.color.transparent));

        if (currentPage == 1)
            updateMovieList_new(keyword,1);

        setGridview_movie();
        Utils.setUpMenuForTV(this, recycleMenuProl, 10);

    }

    /**
     * urls is the keyword query fragment and currentPage here shadows the field, so the callback
     * below compares the page that was actually requested. When checkLoadMore is false, nothing is
     * sent and only the spinner is stopped.
     */
    private void updateMovieList_new(final String urls, final int currentPage) {
        if (checkLoadMore) {
            final long time = Utility.getCurrentTimeUTC(this);
            String token = Utility.getToken("TOKEN_SECRET_PLACEHOLDER", time);
            final String urlx = HomeActivity.urlMain + HomeActivity.appVersion + "/" + "search"
                    + "?page=" + currentPage + "&" + urls + "&time=" + time + "&token=" + token;
            final FetchListData fetchListData = new FetchListData(this);
            fetchListData.currentPage = currentPage;
            fetchListData.lstData = lstMovie;
            // Keywords containing popular, trending or lastupdate are passed straight to the
            // fetcher as its url with no arguments. Other keywords go to "search": with a non-null
            // type the keyword is the second SearchInfo argument, otherwise it is the first and
            // the type is set to searchplus.
            if (urls.contains("popular") || urls.contains("trending")||urls.contains("lastupdate")) {
                fetchListData.url = urls;
                fetchListData.execute();
            } else {
                if (category != null) {
                    fetchListData.url = "search";
                    fetchListData.execute(new SearchInfo("", urls));
                } else {
                    fetchListData.type = "searchplus";
                    fetchListData.url = "search";
                    fetchListData.execute(new SearchInfo(urls,""));
                }
            }
            // The callback is assigned right after execute(), which works because the fetcher only
            // reads response when its result comes back later on the main thread, not during
            // execute().
            fetchListData.response = new VolleyCallback() {
                @Override
                public void onResponse(final ArrayList<Object> response, boolean loadMore) {
                    // A false loadMore here blocks every further page request until a refresh.
                    checkLoadMore = loadMore;
                    pageSize = fetchListData.pageSize;

                    if (currentPage == 1) {
                        // An empty first page shows the no_data text in place of the grid.
                        if (response.size() == 0) {
                            info.setText(R.string.no_data);
                            info.setVisibility(View.VISIBLE);
                        } else {
                            info.setVisibility(View.GONE);
                            if(HomeActivity.isTV){
                                if(title_category!=null)
                                    title_category.setVisibility(View.VISIBLE);
                            }
                        }
                        if (!HomeActivity.isTV) {
                            DisplayMetrics metrics = new DisplayMetrics();
                            getWindowManager().getDefaultDisplay().getMetrics(metrics);
                            int height = metrics.heightPixels;
                            int width = metrics.widthPixels;
                            // Columns = round(width / (shorter side / 2)). In portrait 1080x1920
                            // that is 1080 / 540 = 2 columns; in landscape 1920x1080 it is 1920 /
                            // 540 = 3.56, rounded to 4.
                            size_item = height;
                            if (height > width)
                                size_item = width;

                            numCol = (int) Math.round(width / (double) (size_item / 2));
                            // A new adapter is built on the page-1 response, so a refresh replaces
                            // the previous adapter rather than reusing it.
                            adapterCategory = new AdapterCategory(R.layout.row_third, CategoryActivity.this, response, 2);
                            gridLayoutManager = new GridLayoutManager(CategoryActivity.this, numCol) {
                                @Override
                                public void smoothScrollToPosition(RecyclerView recyclerView, final RecyclerView.State state, final int position) {
                                    final LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(CategoryActivity.this) {
                                        private static final float SPEED = 300f;

                                        @Override
                                        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                                            return SPEED / displayMetrics.densityDpi;
                                        }
                                    };
                                    linearSmoothScroller.setTargetPosition(position);
                                    startSmoothScroll(linearSmoothScroller);
                                }
                            };

                            // The listener runs on every layout pass, so the span count follows
                            // rotation without rebuilding the adapter. A refresh's page 1 replaces
                            // the one before it.
                            gridview_movie.getViewTreeObserver().removeOnGlobalLayoutListener(spanListener);
                            spanListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    DisplayMetrics metrics = new DisplayMetrics();
                                    getWindowManager().getDefaultDisplay().getMetrics(metrics);
                                    int height = metrics.heightPixels;
                                    int width = metrics.widthPixels;

                                    size_item = height;
                                    if (height > width)
                                        size_item = width;

                                    numCol = (int) Math.round(width / (double) (size_item / 2));
                                    // GridLayoutManager rejects a span count below 1, so this
                                    // falls back to 2.
                                    if (numCol < 1)
                                        numCol = 2;
                                    gridLayoutManager.setSpanCount(numCol);
                                }
                            };
                            gridview_movie.getViewTreeObserver().addOnGlobalLayoutListener(spanListener);
                            gridview_movie.setLayoutManager(gridLayoutManager);
                            gridview_movie.setAdapter(adapterCategory);
                            adapterCategory.notifyDataSetChanged();

                            // The click reads from lstMovie rather than response; a non-MovieInfo
                            // item or an out-of-range position throws inside the try and is
                            // ignored, and an empty name opens nothing. A valid item opens
                            // DetailNewsActivity with its alias and title.
                            adapterCategory.setOnClickListener(new ViewHolderUtil.SetOnClickListener() {
                                @Override
                                public void onItemClick(int position) {
                                    if (lstMovie.size() > 0) {
                                        try {
                                            MovieInfo movieInfo = (MovieInfo) lstMovie.get(position);
                                            String name = movieInfo.getName();
                                            String alias = movieInfo.getAlias();
                                            if (!name.equals("")) {
                                                Intent intent = new Intent(CategoryActivity.this, DetailNewsActivity.class);
                                                Bundle bundle = new Bundle();
                                                bundle.putString("alias", alias);
                                                bundle.putString("title", name);
                                                intent.putExtras(bundle);
                                                startActivity(intent);
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                            });
                        } else {
                            // The TV grid uses a fixed 5 columns instead of the width-based count
                            // used on phones.
                            gridLayoutManager = new GridLayoutManager(CategoryActivity.this, 5) {
                                @Override
                                public void smoothScrollToPosition(RecyclerView recyclerView, final RecyclerView.State state, final int position) {
                                    final LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(CategoryActivity.this) {
                                        private static final float SPEED = 300f;

                                        @Override
                                        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                                            return SPEED / displayMetrics.densityDpi;
                                        }
                                    };
                                    linearSmoothScroller.setTargetPosition(position);
                                    startSmoothScroll(linearSmoothScroller);
                                }
                            };
                            // Any exception during TV grid setup is swallowed, leaving the TV grid
                            // in whatever state it had reached.
                            try {
                                //menu item
                                LinearLayout lnr_menu_tv = (LinearLayout) findViewById(R.id.lnr_menu_tv);
                                lnr_menu_tv.setVisibility(View.VISIBLE);

                                gridview_movie1.setLayoutManager(gridLayoutManager);
                                int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.recyclerView_item_space1);
                                gridview_movie1.addItemDecoration(new Utils.SpaceItemDecoration(spacingInPixels));
                                DefaultItemAnimator defaultItemAnimator = new DefaultItemAnimator();
                                gridview_movie1.setItemAnimator(defaultItemAnimator);
                                adapterCategory1 = new AdapterCategoryTV(CategoryActivity.this, response);
                                gridview_movie1.setAdapter(adapterCategory1);
                                adapterCategory1.notifyDataSetChanged();

                                adapterCategory1.setOnClickListener(new ViewHolderUtil.SetOnClickListener() {
                                    @Override
                                    public void onItemClick(int position) {
                                        if (lstMovie.size() <= 0) {
                                            return;
                                        }
                                        try {
                                            MovieInfo movieInfo = (MovieInfo) lstMovie.get(position);
                                            String name = movieInfo.getName();
                                            String alias = movieInfo.getAlias();
                                            if (!name.equals("")) {
                                                Intent intent = new Intent(CategoryActivity.this, DetailNewsActivity.class);
                                                Bundle bundle = new Bundle();
                                                bundle.putString("alias", alias);
                                                bundle.putString("title", name);
                                                intent.putExtras(bundle);
                                                startActivity(intent);
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                            } catch (Exception e) {
                            }
                        }
                        // Page 1 stops the spinner whether or not results came back.
                        swipeRefreshLayout.setRefreshing(false);
                    } else {

                        // Later pages with an empty response change nothing, so isLoading stays as
                        // the scroll listener left it.
                        if (response.size() > 0) {
                            if (HomeActivity.isTV) {
                                // On TV the layout manager state is saved and restored around the
                                // notify so the grid keeps its scroll position when rows are
                                // added.
                                Parcelable recyclerViewState = gridview_movie1.getLayoutManager().onSaveInstanceState();
                                adapterCategory1.notifyDataSetChanged();
                                gridview_movie1.getLayoutManager().onRestoreInstanceState(recyclerViewState);
                            } else {
                                adapterCategory.notifyDataSetChanged();
                            }
                            // For example, if responseSize is 24 and page 2 arrives with 48 items,
                            // responseSize becomes 48 and the next bottom scroll can load page 3;
                            // a response of unchanged size leaves isLoading true.
                            if (responseSize != response.size()) {
                                responseSize = response.size();
                                isLoading = false;
                            }

                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }

                }

                @Override
                public void onError(String message) {
                    // The next scroll asks for the failed page again.
                    CategoryActivity.this.currentPage = currentPage - 1;
                    // Clearing isLoading lets the next bottom scroll retry; the error message is
                    // shown as a short toast.
                    isLoading = false;
                    Toast.makeText(CategoryActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            };
        }
        // This runs as soon as the request is started, not when it finishes, so the spinner set by
        // a scroll listener is cleared at once; it also covers a request skipped because
        // checkLoadMore is false.
        swipeRefreshLayout.setRefreshing(false);

    }

    /**
     * Attaches one bottom-reached scroll listener to whichever grid matches the device type; it
     * fires on scroll state changes once the grid can no longer scroll down.
     */
    void setGridview_movie() {
        if (HomeActivity.isTV) {
            gridview_movie1.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    if (!recyclerView.canScrollVertically(1)) {
                        if (!isLoading) {
                            isLoading = true;
                            // currentPage is incremented before the request, so onError's
                            // currentPage - 1 puts it back on the failed page.
                            currentPage++;
                            swipeRefreshLayout.setRefreshing(true);
                            updateMovieList_new(keyword, currentPage);
                        }
                    }
                }

            });
        } else {
            gridview_movie.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    if (!recyclerView.canScrollVertically(1)) {
                        if (!isLoading) {

                            isLoading = true;
                            currentPage++;
                            swipeRefreshLayout.setRefreshing(true);
                            updateMovieList_new(keyword, currentPage);
                        }
                    }
                }
            });
        }


    }

    /**
     * Phone-only pull-to-refresh: it resets the paging flags at once, then, if online, waits 1000
     * ms before reloading page 1 into a fresh list.
     */
    void setRefreshmain() {
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        isLoading = false;
                        checkLoadMore = true;
                        ir = 0;
                        start = 4; end = 8;
                        swipeRefreshLayout.setRefreshing(true);
                        // When offline, the no-connection view is shown and the spinner is stopped
                        // without sending a request.
                        if(!Utility.hasNetworkConnection(CategoryActivity.this)){
                            rltNoConnect.setVisibility(View.VISIBLE);
                            swipeRefreshLayout.setRefreshing(false);
                        }else {
                            rltNoConnect.setVisibility(View.GONE);
                            // The loading text stays until the page-1 response hides it or
                            // replaces it with no_data.
                            info.setText(R.string.loading);
                            info.setVisibility(View.VISIBLE);
                            // onRefresh runs on the UI thread, so this Handler posts the delayed
                            // reload back onto the main looper.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // lstMovie is replaced before the fetch so the request gets a
                                    // fresh list, and the click handlers, which read the field,
                                    // see it too; resetting responseSize and currentPage restarts
                                    // paging from page 1.
                                    lstMovie = new ArrayList<>();
                                    responseSize = 0;
                                    currentPage = 1;
                                    updateMovieList_new(keyword, currentPage);
                                }
                            }, 1000);
                        }
                    }
                }
        );

    }
}
