/*
 * Runs a search screen that shows results as a paged grid, with one layout for TV and another for
 * phones depending on HomeActivity.isTV. onCreate builds either layout, and each one loads page 1
 * with an empty keyword. Submitting a query in the toolbar SearchView resets paging and loads page
 * 1 of that keyword. Scrolling to the bottom asks for the next page, and pull-to-refresh (phone
 * only) reloads page 1. Every load goes through updateMovieList_new, which hands lstMovie to a
 * FetchListData task; its callback builds a fresh adapter on page 1 and only notifies the existing
 * adapter on later pages. currentPage, isLoading, keyword and lstMovie are shared by all these
 * paths.
 */
package com.elvanex.movie.View.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.RequiresApi;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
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

public class SearchActivity extends AppCompatActivity {
    TextView toolbar_title, emptyy;
    Toolbar toolbar;
    SearchView searchView;
    RecyclerView gridview_movie, recycleMenuProl;
    RelativeLayout rltNoConnect;
    RelativeLayout relative_layout ;
    SwipeRefreshLayout swipeRefreshLayout;
    ArrayList<Object>lstMovie;
    /**
     * Set by the first Back press on TV, so any later Back press that reaches exitApp closes the
     * screen.
     */
    private boolean exit_app = false;
    GridLayoutManager gridLayoutManager;
    /**
     * Kept in a field so a later page-1 response can remove the old layout listener before adding
     * a new one.
     */
    ViewTreeObserver.OnGlobalLayoutListener spanListener;
    private boolean mTwoPane = false;
    /**
     * Recomputed on phone layouts as the shorter screen side in pixels; the starting 120 is
     * replaced before it is ever used there.
     */
    int size_item = 120;
    AdapterCategory adapterCategory;
    AdapterCategoryTV adapterCategory1;
    FrameLayout frame_main;
    int numCol;
    /**
     * Guards against overlapping page requests. It is set before a next-page fetch, and cleared on
     * error, on a non-empty next page, on submit and on refresh. An empty next page leaves it set,
     * which stops further paging.
     */
    boolean isLoading;
    boolean isFirst = false;
    /**
     * Empty until the first submit, so the initial and scroll-triggered loads search with an empty
     * keyword.
     */
    String keyword = "";
    /**
     * The page most recently requested. It goes back one step when a request fails.
     */
    private int currentPage = 1;
    int ir = 0;
    int start = 1;
    int end = 5;
    int index = 1;

    /**
     * Builds the TV layout: binds views, insets the content, sets up the toolbar and the TV side
     * menu, starts the page-1 load and gives the grid focus.
     */
    void TV() {
        setContentView(R.layout.activity_search_tv);

        rltNoConnect = (RelativeLayout) findViewById(R.id.rltNoConnect);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshmain);
        frame_main = (FrameLayout) findViewById(R.id.frame_main);
        relative_layout = (RelativeLayout) findViewById(R.id.relative_layout);
        recycleMenuProl = (RecyclerView) findViewById(R.id.recycleMenuProl);
        gridview_movie = (RecyclerView) findViewById(R.id.gridview_movie);
        emptyy = (TextView) findViewById(R.id.emptyy);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) relative_layout.getLayoutParams();
        // Each inset is 5 percent of the size stored on HomeActivity, using integer division, then
        // passed through Utils.dpFromPx. For example, a width of 1920 gives 96 for the left and
        // right before conversion.
        params.setMargins((int) Utils.dpFromPx(this, HomeActivity.width * 5 / 100), (int) Utils.dpFromPx(this, HomeActivity.height * 5 / 100), (int) Utils.dpFromPx(this, HomeActivity.width * 5 / 100), (int) Utils.dpFromPx(this, HomeActivity.height * 5 / 100));

        relative_layout.setLayoutParams(params);

        toolbar_title = (TextView) findViewById(R.id.toolbar_title);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            if (!HomeActivity.isTV) {
                getSupportActionBar().setHomeButtonEnabled(true);
            }
        }

        toolbar_title.setText("Search");
        toolbar_title.setGravity(Gravity.LEFT);

        Utils.setUpMenuForTV(this, recycleMenuProl, 1);

        // Page 1 with an empty keyword; the results are laid out in the response callback, not
        // here.
        updateMovieList_new("", currentPage);
        Utils.setBackGroundTV(this, frame_main);

        LinearLayout lnr_menu_tv = (LinearLayout) findViewById(R.id.lnr_menu_tv);
        lnr_menu_tv.setVisibility(View.VISIBLE);

        // The scroll listener is attached after the load starts, and the grid then takes focus so
        // it holds the initial focus instead of the toolbar.
        setGridview_movie();
        gridview_movie.requestFocus();
    }

    /**
     * Two-step exit: the first call only shows a toast and sets the flag, and a call after that
     * closes the activity.
     */
    void exitApp(final Activity context) {
        if (exit_app) {
            // exit app
            super.onBackPressed();
            finish();
        } else {
            Toast.makeText(context, "Press Back again to Exit.",
                    Toast.LENGTH_SHORT).show();
            exit_app = true;
        }
    }

    private void showInputMethod(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, 0);
        }
    }

    /**
     * Builds the phone layout with an up arrow in the toolbar, binds the grid, starts the page-1
     * load and installs the refresh handler.
     */
    void notTV() {
        setContentView(R.layout.activity_search);
        //No connect
        frame_main = (FrameLayout) findViewById(R.id.frame_main);
        rltNoConnect = (RelativeLayout) findViewById(R.id.rltNoConnect);
        toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        gridview_movie = (RecyclerView) findViewById(R.id.gridview_movie);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshmain);
        if (toolbar != null) {

            setSupportActionBar(toolbar);
            // The up arrow reports android.R.id.home, which onOptionsItemSelected handles by
            // hiding the keyboard and finishing.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        toolbar.setNavigationIcon(R.drawable.baseline_keyboard_arrow_left_white_36);

        toolbar_title.setText("Search");
        emptyy = (TextView) findViewById(R.id.emptyy);

        //setGridview data
        setGridview_movie();
        updateMovieList_new("", currentPage);

        setRefreshmain();
        swipeRefreshLayout.setEnabled(false);
    }

    /**
     * On TV, Back first moves focus to the search field, and only a Back while the field is
     * focused goes to the two-press exit. searchView is set in onCreateOptionsMenu, so this
     * assumes the menu has already been created.
     */
    @Override
    public void onBackPressed() {
        if (HomeActivity.isTV) {
            if (!searchView.isFocused()) {
                searchView.requestFocus();
            } else {
                exitApp(this);
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // A missing extras bundle or a non-numeric "index" string throws here; the exception
            // is swallowed and index keeps its default of 1.
            index = Integer.parseInt(getIntent().getExtras().getString("index"));

        } catch (Exception ex) {

        }

        // Must exist before TV() or notTV(), because both start a fetch that is handed this list.
        lstMovie = new ArrayList<>();
        if(HomeActivity.isTV){
            TV();
        }else{
            notTV();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);

        MenuItem item = menu.findItem(R.id.action_search);
        // The action view from the menu item is the SearchView the rest of the activity uses for
        // focus and queries.
        searchView = (SearchView) MenuItemCompat.getActionView(item);

        //change color of search (magnifier) icon
        ImageView v = (ImageView) searchView.findViewById(R.id.search_button);
        v.setColorFilter(Color.WHITE);

        // show the submit button
        searchView.setSubmitButtonEnabled(true);

        if (HomeActivity.isTV) {
            // On TV the action bar is made transparent, and the search field gets an oval
            // background that the focus listener below swaps on and off.
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));

            searchView.setFocusable(true);
            searchView.requestFocus();
            searchView.setBackground(getResources().getDrawable(R.drawable.shape_oval));
        }

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (HomeActivity.isTV) {
                    searchView.onActionViewExpanded();
                }
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(final String s) {

                // A new query always restarts from page 1 with an empty list, and may page again.
                // Swipe-to-refresh is enabled only from here on, so refresh always has a keyword
                // to reload.
                currentPage = 1;
                isLoading = false;
                swipeRefreshLayout.setRefreshing(true);
                // Collapsing hides the text field again once the query is taken.
                searchView.onActionViewCollapsed();
                toolbar_title.setText("Search: " + s);
                keyword = s;
                // A fresh list is created before the fetch so that page 1 of the new query is not
                // mixed with earlier results.
                lstMovie = new ArrayList<>();
                updateMovieList_new(keyword, currentPage);
                swipeRefreshLayout.setEnabled(true);
                if (gridview_movie != null) {
                    gridview_movie.requestFocus();
                }
                searchView.requestFocus();
                return true;
            }

            // Returning false leaves typing to the SearchView's default handling; only submit
            // triggers a search.
            @Override
            public boolean onQueryTextChange(final String s) {
                return false;
            }
        });


        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, boolean hasFocus) {
                // The 200 ms delay gives the field time to take focus before the soft keyboard is
                // asked to show on the focused child.
                if (hasFocus) {
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            imm.showSoftInput(v.findFocus(), 0);
                        }
                    }, 200);
                } else {
                    // Losing focus collapses the field back to its icon.
                    searchView.onActionViewCollapsed();
                }
            }
        });

        searchView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onFocusChange(final View v, boolean hasFocus) {

                // Only TV changes the background: oval while focused, transparent otherwise.
                if (HomeActivity.isTV) {
                    if (hasFocus) {
                        v.setBackground(getResources().getDrawable(R.drawable.shape_oval));
                    } else {
                        v.setBackgroundColor(getResources().getColor(R.color.transparent));
                    }
                }
            }
        });

        // hide and disable the close button
        try {
            // Disabling the close button and clearing its image hides it. If it cannot be found,
            // the error is only logged and the menu is still created.
            final ImageView searchCloseButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
            searchCloseButton.setEnabled(false);
            searchCloseButton.setImageDrawable(null);
        } catch (Exception e) {
            Log.e("DDD", "Error finding close button");
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        try {
            if (intent != null) {

                // A new intent delivered to this running activity only moves focus back to the
                // grid; no new search is started.
                if (gridview_movie != null) {
                    gridview_movie.requestFocus();
                }

            }
        } catch (Exception ex) {

        }

    }

    /**
     * Returns true for every item, but only the home/up item does anything.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId() ;

        if (id == android.R.id.home) {
            Utils.hideKeyboard(this);
            finish();
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // If the current TV detection no longer matches HomeActivity.isTV, the activity
            // restarts with the same intent so that the matching layout gets built.
            if (HomeActivity.isTV != Utils.isTV(this)) {
                finish();
                startActivity(getIntent());
            }
        } catch (Exception ex) {

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Attaches next-page loading to the grid.
     */
    void setGridview_movie() {
        gridview_movie.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // canScrollVertically(1) is false once the list cannot move further down. The
                // check runs on each scroll-state change, so reaching the bottom and stopping
                // triggers it.
                if (!recyclerView.canScrollVertically(1)) {
                    //Load the next page when scrolled to the bottom
                    if (!isLoading) {
                        isLoading = true;
                        swipeRefreshLayout.setRefreshing(true);
                        // The page number is advanced before the request. onError moves it back so
                        // the same page is asked for again.
                        currentPage = currentPage + 1;
                        updateMovieList_new(keyword, currentPage);
                    }
                }
            }
        });
    }

    /**
     * Installed only by notTV(), so the TV layout has no refresh handler.
     */
    void setRefreshmain() {
        //RefreshMain
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                emptyy.setText(R.string.loading);
                emptyy.setVisibility(View.VISIBLE);
                //after 1 second, check the connection and reload the first page
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // After the one-second delay, no network shows the no-connection view and
                        // stops the spinner without fetching.
                        if (!Utility.hasNetworkConnection(SearchActivity.this)) {
                            rltNoConnect.setVisibility(View.VISIBLE);
                            swipeRefreshLayout.setRefreshing(false);
                        } else {
                            rltNoConnect.setVisibility(View.GONE);

                            // Refresh reloads page 1 of the current keyword into a new list, which
                            // may page again.
                            lstMovie = new ArrayList<>();
                            currentPage = 1;
                            isLoading = false;
                            updateMovieList_new(keyword, currentPage);

                        }
                    }
                }, 1000);


            }
        });
    }

    /**
     * The parameters shadow the fields of the same name, so inside the callback currentPage is the
     * page this request asked for, while the field may have changed since. The task is given the
     * shared lstMovie, the "search" endpoint and the page, and its response callback is attached
     * after execute.
     */
    private void updateMovieList_new(final String keyword, final int currentPage) {
        FetchListData fetchListData = new FetchListData(this);
        fetchListData.lstData = lstMovie;
        fetchListData.url = "search";
        fetchListData.currentPage = currentPage;
        fetchListData.execute(new SearchInfo(keyword, ""));
        fetchListData.response = new VolleyCallback() {
            @Override
            public void onError(String msg) {
                // The next scroll asks for the failed page again.
                SearchActivity.this.currentPage = currentPage - 1;
                isLoading = false;
                swipeRefreshLayout.setRefreshing(false);
                Toast.makeText(SearchActivity.this, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(ArrayList<Object> response, boolean isLoadmore) {
                // Page 1 rebuilds the layout manager and adapter from scratch; later pages only
                // refresh the adapter that already exists.
                if (currentPage == 1) {
                    // Resets ir, start and end to their starting values for each new first page.
                    ir = 0;
                    start = 1;
                    end = 5;

                    if (!HomeActivity.isTV) {

                        // On phones the empty-state text shows "no data" when page 1 comes back
                        // empty and is hidden otherwise.
                        if (response.size() != 0) {
                            emptyy.setVisibility(View.GONE);
                        } else {
                            emptyy.setText(R.string.no_data);
                            emptyy.setVisibility(View.VISIBLE);
                        }
                    }
                    if (response.size() == 0 && !HomeActivity.isTV) {
                        emptyy.setText(R.string.no_data);
                        emptyy.setVisibility(View.VISIBLE);
                    }

                    if (!HomeActivity.isTV) {
                        DisplayMetrics dm = new DisplayMetrics();
                        SearchActivity.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
                        int height = dm.heightPixels;
                        int width = dm.widthPixels;
                        size_item = height;
                        if (height > width) {
                            size_item = width;
                        }

                        // Columns are the screen width divided by half the shorter side, rounded.
                        // Portrait 1080x1920: size_item 1080, 1080/540 = 2 columns. Landscape
                        // 1920x1080: 1920/540 = 3.56, which rounds to 4.
                        numCol = (int) Math.round((width) / ((double) (size_item / 2)));
                        // The adapter is built on this response list, which the click handler
                        // below also reads by position.
                        adapterCategory = new AdapterCategory(R.layout.row_third,
                                SearchActivity.this, response, 2);
                        swipeRefreshLayout.setRefreshing(false);
                        gridLayoutManager = new GridLayoutManager(SearchActivity.this, numCol);
                        gridview_movie.setLayoutManager(gridLayoutManager);
                        gridview_movie.setAdapter(adapterCategory);
                        adapterCategory.notifyDataSetChanged();

                        // Recomputes the span count on every layout pass, so the grid follows size
                        // changes such as rotation without rebuilding the adapter. A later page 1
                        // replaces the listener before it.
                        gridview_movie.getViewTreeObserver().removeOnGlobalLayoutListener(spanListener);
                        spanListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @Override
                                    public void onGlobalLayout() {
                                        DisplayMetrics dm = new DisplayMetrics();
                                        SearchActivity.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
                                        int height = dm.heightPixels;
                                        int width = dm.widthPixels;
                                        size_item = height;
                                        if (height > width) {
                                            size_item = width;
                                        }

                                        numCol = (int) Math.round((width) / ((double) (size_item / 2)));
                                        try {
                                            // GridLayoutManager rejects span counts below 1, so a
                                            // rounded result of 0 falls back to 2 columns; any
                                            // exception from setting the span is swallowed.
                                            if (numCol < 1) {
                                                numCol = 2;
                                            }
                                            gridLayoutManager.setSpanCount(numCol);
                                        } catch (Exception ex) {

                                        }
                                    }
                                };
                        gridview_movie.getViewTreeObserver().addOnGlobalLayoutListener(spanListener);
                        adapterCategory.setOnClickListener(new ViewHolderUtil.SetOnClickListener() {
                            @Override
                            public void onItemClick(int position) {
                                // The clicked item is cast to MovieInfo. A failed cast, a bad
                                // position or a null name ends in the empty catch, and an empty
                                // title opens nothing. Otherwise the alias and title are passed to
                                // DetailNewsActivity.
                                if (response.size() > 0) {
                                    try {
                                        MovieInfo mMovieInfo = (MovieInfo) response.get(position);
                                        String title = mMovieInfo.getName();
                                        String alias = mMovieInfo.getAlias();
                                        if (!title.equals("")) {
                                            Intent detail_news = new Intent(SearchActivity.this, DetailNewsActivity.class);
                                            Bundle mBundle = new Bundle();
                                            mBundle.putString("alias", alias);
                                            mBundle.putString("title", title);

                                            detail_news.putExtras(mBundle);

                                            startActivity(detail_news);
                                        }
                                    } catch (Exception ex) {

                                    }
                                }
                            }
                        });
                    } else {
                        //is TV
                        int num_item = 5;

                        gridLayoutManager = new GridLayoutManager(SearchActivity.this, num_item);
                        gridview_movie.setLayoutManager(gridLayoutManager);

                        // isFirst makes sure the spacing decoration and animator are added only
                        // once. Each addItemDecoration call adds another decoration, so repeated
                        // page-1 loads would otherwise stack the spacing.
                        if (!isFirst) {
                            int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.recyclerView_item_space1);
                            gridview_movie.addItemDecoration(new Utils.SpaceItemDecoration(spacingInPixels));
                            DefaultItemAnimator defaultItemAnimator = new DefaultItemAnimator();
                            gridview_movie.setItemAnimator(defaultItemAnimator);
                        }

                        adapterCategory1 = new AdapterCategoryTV(
                                SearchActivity.this, response);
                        gridview_movie.setAdapter(adapterCategory1);
                        adapterCategory1.notifyDataSetChanged();
                        swipeRefreshLayout.setRefreshing(false);
                        isFirst = true;
                        // Same click handling as the phone grid, but it also hides the keyboard
                        // before opening the detail screen.
                        adapterCategory1.setOnClickListener(new ViewHolderUtil.SetOnClickListener() {
                            @Override
                            public void onItemClick(int position) {
                                if (response.size() > 0) {
                                    try {

                                        MovieInfo mMovieInfo = (MovieInfo) response.get(position);
                                        String title = mMovieInfo.getName();
                                        String alias = mMovieInfo.getAlias();
                                        if (!title.equals("")) {

                                            Intent detail_news = new Intent(SearchActivity.this, DetailNewsActivity.class);
                                            Bundle mBundle = new Bundle();
                                            mBundle.putString("alias", alias);
                                            mBundle.putString("title", title);

                                            detail_news.putExtras(mBundle);
                                            Utils.hideKeyboard(SearchActivity.this);
                                            startActivity(detail_news);
                                        }
                                    } catch (Exception ex) {

                                    }
                                }
                            }
                        });
                    }
                } else {
                    //load more
                    if (response.size() == 0) {
                        // An empty next page leaves isLoading set, so bottom scrolls stop
                        // requesting pages until a new submit or a refresh clears it.
                        isLoading = true;
                        swipeRefreshLayout.setRefreshing(false);
                        return;
                    }
                    // The layout manager's state is saved before notifying. On TV it is restored
                    // afterwards, keeping the scroll position after the dataset change, while
                    // phones only notify.
                    Parcelable parcelable = gridview_movie.getLayoutManager().onSaveInstanceState();
                    if (!HomeActivity.isTV) {
                        adapterCategory.notifyDataSetChanged();
                    } else {
                        adapterCategory1.notifyDataSetChanged();
                        gridview_movie.getLayoutManager().onRestoreInstanceState(parcelable);
                    }
                    swipeRefreshLayout.setRefreshing(false);
                    // Cleared only after a non-empty next page is shown, which allows the next
                    // bottom scroll to request another page.
                    isLoading = false;
                }
            }
        };
    }
}
