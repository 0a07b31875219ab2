/*
 * Shows a grid of movie genres loaded from a server, in a TV or phone layout picked by
 * HomeActivity.isTV. onCreate inflates the matching layout and calls TV() or notTV(); each creates
 * a fresh lstGenres and calls updateMovieList. That method hands lstGenres to a FetchGenres task,
 * and its callback builds the adapter over lstGenres, sizes the grid and opens CategoryActivity
 * for a tapped genre. On the phone layout, swipe-to-refresh replaces the list and reruns the fetch
 * after one second. onResume restarts the screen if the TV flag no longer matches the device
 * check.
 */
package com.elvanex.movie.View.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.com.tvrecyclerview.TvRecyclerView;

import com.elvanex.movie.Adapter.AdapterGenres;
import com.elvanex.movie.Data.GenresInfo;
import com.elvanex.movie.FetchData.Asynctask.FetchGenres;
import com.elvanex.movie.Interface.VolleyCallBackGenres;
import com.elvanex.movie.R;
import com.elvanex.movie.Utils.Utility;
import com.elvanex.movie.Utils.Utils;
import com.elvanex.movie.Utils.ViewHolderUtil;

import java.util.ArrayList;

public class GenresActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Set by the first back press; once true, the next back press leaves the app.
     */
    private boolean exit_app=false;
    private boolean mTwoPane=false;
    /**
     * Side length in pixels used to derive the column count; replaced by the smaller screen
     * dimension when data arrives.
     */
    public int size_item=120;
    RelativeLayout rltNoConnect;
    int numCol;
    //Adapter
    AdapterGenres adapterGenres;
    ArrayList<GenresInfo> lstGenres;
    //List view
    RecyclerView gridview_movie;
    TextView info,title_category;
    TvRecyclerView gridview_movie1;
    RecyclerView recycleMenuProl;
    /**
     * Reset to true on each fetch; together with currentPage it tracks paging state for the list.
     */
    private Boolean loadmore = true;
    private int currentPage = 1;
    FrameLayout frame_main;
    RelativeLayout relative_layout;

    SwipeRefreshLayout swipeRefreshLayout;

    GridLayoutManager gridLayoutManager;
    ViewTreeObserver.OnGlobalLayoutListener spanListener;
    private Boolean isShow = false;
    boolean isLoading = false;

    /**
     * The first call only shows a toast and sets exit_app. The second runs the default back
     * handling and then finishAffinity, which also finishes the activities below this one in the
     * task. The flag is not cleared afterwards.
     */
    void exitApp(Activity activity) {
        if (exit_app) {
            super.onBackPressed();
            finishAffinity();
        } else {
            Toast.makeText(activity, "Press Back again to Exit.",
                    Toast.LENGTH_SHORT).show();
            exit_app = true;
        }
    }

    @Override
    public void onBackPressed() {
        exitApp(this);
    }

    /**
     * Position of this screen's entry in the navigation menu. It is checked in the drawer, passed
     * to Utils.doMenuAction and used for the TV menu setup.
     */
    int index=2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each branch looks up only the views in its own layout. Fields from the other layout stay
        // null: title_category is only set on TV, and gridview_movie only on phone.
        if (HomeActivity.isTV) {
            setContentView(R.layout.activity_genres_tv);

            rltNoConnect = (RelativeLayout) findViewById(R.id.rltNoConnect);
            frame_main = (FrameLayout) findViewById(R.id.frame_main);
            relative_layout = (RelativeLayout) findViewById(R.id.relative_layout);
            title_category = (TextView) findViewById(R.id.title_category);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) relative_layout.getLayoutParams();
            // Each margin is 5% of the screen size from HomeActivity, computed with integer
            // division, then passed through Utils.dpFromPx. For example, a width of 1920 gives
            // 1920*5/100 = 96 before conversion.
            params.setMargins((int) Utils.dpFromPx(this, HomeActivity.width * 5 / 100)
                    , (int) Utils.dpFromPx(this, HomeActivity.height * 5 / 100)
                    , (int) Utils.dpFromPx(this, HomeActivity.width * 5 / 100)
                    , (int) Utils.dpFromPx(this, HomeActivity.height * 5 / 100));
            relative_layout.setLayoutParams(params);
            TV();
        } else {
            setContentView(R.layout.activity_genres);
            frame_main = (FrameLayout) findViewById(R.id.frame_main);
            rltNoConnect = (RelativeLayout) findViewById(R.id.rltNoConnect);
            notTV();

        }
        // Runs after either branch, so frame_main must exist in both layouts.
        Utils.setBackGroundTV(this, frame_main);
    }
    /**
     * TV setup: binds the TV grid and menu, sets the title, then fetches. Unlike notTV it does no
     * network check and registers no refresh listener.
     */
    void TV() {
        recycleMenuProl = (RecyclerView) findViewById(R.id.recycleMenuProl);

        lstGenres = new ArrayList<>();
        info = (TextView) findViewById(R.id.emptyy);
        gridview_movie1 = (TvRecyclerView) findViewById(R.id.gridview_genres_tv);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshmain);
        title_category.setText("Genres");
        info.setAlpha(1);
        info.setBackgroundColor(getResources().getColor(R.color.transparent));
        // Failures while building the TV side menu are swallowed, so the genre fetch below still
        // runs.
        try {
            Utils.setUpMenuForTV(this,recycleMenuProl,2);

        } catch (Exception e) {
        }
        // currentPage starts at 1, so on creation this fetch always runs.
        if (currentPage == 1) {
            updateMovieList();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    void notTV() {

        info = (TextView) findViewById(R.id.emptyy);
        gridview_movie = (RecyclerView) findViewById(R.id.gridview_movie);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshmain);

        NavigationView navigationView = Utils.setNavigation(this, "Genres");
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.getMenu().getItem(index).setChecked(true);
        lstGenres = new ArrayList<>();
        if (currentPage == 1) {
            // Without a connection, only the no-connection panel is shown and nothing is fetched;
            // the user can retry by swiping to refresh.
            if (!Utility.hasNetworkConnection(this)) {
                rltNoConnect.setVisibility(View.VISIBLE);
            } else {
                rltNoConnect.setVisibility(View.GONE);
                updateMovieList();
            }
        }
        setRefreshmain();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Utils.doMenuAction decides the navigation; the drawer is closed whichever item was
        // picked.
        Utils.doMenuAction(item.getItemId(), this, index);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Starts one genre fetch and installs the callback that rebuilds the grid. A new adapter and
     * layout manager are created on every response, so a refresh replaces the previous ones rather
     * than updating them.
     */
    private void updateMovieList() {

        loadmore = true;
        info.setVisibility(View.VISIBLE);
        // A token is requested with the current UTC time before each fetch.
        Utility.getToken("YOUR_TOKEN_KEY", Utility.getCurrentTimeUTC(this));
        FetchGenres genres = new FetchGenres(this);
        genres.lstData=lstGenres;
        genres.url="genre";
        genres.execute();
        genres.response = new VolleyCallBackGenres() {
            @Override
            public void onError(String data) {
                info.setText(R.string.no_data);
                info.setVisibility(View.VISIBLE);
                swipeRefreshLayout.setRefreshing(false);
            }
            @Override
            public void onResponse(ArrayList<GenresInfo> lstData) {
                // An empty result keeps the info text visible with the no-data message, but the
                // grid is still built, so a refresh leaves an empty grid.
                if (lstData.size() == 0) {
                    info.setText(R.string.no_data);
                    info.setVisibility(View.VISIBLE);
                } else {
                    info.setVisibility(View.GONE);
                    if(HomeActivity.isTV){
                        title_category.setVisibility(View.VISIBLE);
                    }
                }
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int height = displayMetrics.heightPixels;
                int width = displayMetrics.widthPixels;
                size_item = height;
                // size_item ends as the smaller of the two screen dimensions.
                if (height > width) {
                    size_item = width;
                }
                // Columns equal the screen width divided by the shorter side, rounded. A 1920x1080
                // landscape screen gives 1920/1080 ≈ 1.78, so 2 columns. A 1080x1920 portrait
                // screen gives 1080/1080 = 1 column.
                numCol = (int) Math.round((double) width / size_item);

                if (HomeActivity.isTV) {
                    adapterGenres = new AdapterGenres(R.layout.row_genres_tv, GenresActivity.this, lstGenres);
                    // The TV grid always uses 5 columns and ignores numCol; the focus request lets
                    // remote navigation start inside the grid.
                    gridLayoutManager = new GridLayoutManager(GenresActivity.this, 5);
                    LinearLayout lnr_menu_tv =(LinearLayout) findViewById(R.id.lnr_menu_tv);
                    lnr_menu_tv.setVisibility(View.VISIBLE);
                    gridview_movie1.setLayoutManager(gridLayoutManager);
                    gridview_movie1.setAdapter(adapterGenres);
                    gridview_movie1.requestFocus();
                } else {
                    adapterGenres = new AdapterGenres(R.layout.row_genres, GenresActivity.this, lstGenres);
                    gridLayoutManager = new GridLayoutManager(GenresActivity.this, numCol);
                    gridview_movie.setLayoutManager(gridLayoutManager);
                    gridview_movie.setAdapter(adapterGenres);
                    // Recompute the column count whenever the grid is laid out
                    ViewTreeObserver vto = gridview_movie.getViewTreeObserver();
                    // Each response replaces the listener before it, which recomputes the span on
                    // each layout pass, such as after rotation.
                    vto.removeOnGlobalLayoutListener(spanListener);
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
                            numCol = (int) Math.round((double) width / size_item);
                            // Because size_item is at most the width, the ratio is at least 1, so
                            // this branch only guards the division result.
                            if (numCol < 1) {
                                numCol = 2;
                            }

                            gridLayoutManager.setSpanCount(numCol);
                        }
                    };
                    vto.addOnGlobalLayoutListener(spanListener);

                }
                // The adapter was just built over lstGenres, so this makes it render whatever the
                // fetch task put in that list.
                adapterGenres.notifyDataSetChanged();
                swipeRefreshLayout.setRefreshing(false);
                adapterGenres.setOnClickListener(new ViewHolderUtil.SetOnClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // The position indexes lstGenres, the same list the adapter shows. The
                        // size check stops a tap from reading an empty list.
                        if (lstGenres.size() > 0) {
                            String name = lstGenres.get(position).getName();
                            String alias = lstGenres.get(position).getAlias();

                            Intent intent = new Intent(GenresActivity.this, CategoryActivity.class);
                            intent.putExtra("keyword", alias);
                            intent.putExtra("title", name);
                            // CategoryActivity receives the genre alias as the keyword, the name
                            // as the title, and a fixed type and menu index; the index is passed
                            // as a String.
                            intent.putExtra("type", "category");
                            intent.putExtra("index", "9");

                            startActivity(intent);
                        }

                    }
                });


            }
        };
    }





    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // If the stored TV flag no longer matches Utils.isTV, the activity finishes and
            // restarts with its own intent so that onCreate picks the other layout. Any exception
            // from the check is ignored.
            if (HomeActivity.isTV != Utils.isTV(this)) {
                this.finish();
                startActivity(this.getIntent());
            }
        } catch (Exception e) {
        }

    }
    /**
     * When the activity is brought back with a new intent, focus returns to the TV grid. This only
     * happens when the TV layout created that grid.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        try {
            if (intent != null) {
                if (gridview_movie1 != null) {
                    gridview_movie1.requestFocus();
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The search icon opens SearchActivity and the home arrow closes this screen; in every
            // case the superclass result is returned.
            case R.id.search_icon: {
                Intent intent = new Intent(this, SearchActivity.class);
                startActivity(intent);
                break;
            }

            case android.R.id.home:
                finish();
                break;


        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only called from notTV, so refresh by swiping is wired only in the phone layout.
     */
    void setRefreshmain() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!Utility.hasNetworkConnection(GenresActivity.this)) {

                    rltNoConnect.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setRefreshing(false);

                } else {
                    rltNoConnect.setVisibility(View.GONE);
                    info.setText(R.string.loading);
                    info.setVisibility(View.VISIBLE);
                    // After one second the list reference is replaced and the fetch restarts from
                    // page 1. The current adapter keeps the old list until the response builds a
                    // new adapter over the new one.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            lstGenres = new ArrayList<>();
                            currentPage = 1;
                            updateMovieList();
                        }
                    }, 1000);
                }
            }
        });
    }
}
