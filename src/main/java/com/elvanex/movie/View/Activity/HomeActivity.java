/*
 * Builds the start screen from five horizontal rows. Top picks and topic events come from one
 * FetchTopPick request, and the popular, trending and last-update rows each come from their own
 * FetchListData request. Each row's callback falls back in onError to the JSON saved under that
 * row's key in the mycache preferences, and the same path runs at once when there is no network.
 * Tapping a film opens DetailNewsActivity with its alias and title, while events and More buttons
 * open CategoryActivity. onCreate also stores device facts in static fields.
 */
package com.elvanex.movie.View.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;

import com.elvanex.movie.Adapter.AdapterHomeRecyclerView1;
import com.elvanex.movie.Adapter.AdapterHomeRecyclerView2;
import com.elvanex.movie.Adapter.AdapterHomeRecyclerView3;
import com.elvanex.movie.Data.MovieInfo;
import com.elvanex.movie.FetchData.API.VolleyUtils;
import com.elvanex.movie.FetchData.Asynctask.FetchListData;
import com.elvanex.movie.FetchData.Asynctask.FetchTopPick;
import com.elvanex.movie.Interface.VolleyCallBackHome;
import com.elvanex.movie.Interface.VolleyCallback;
import com.elvanex.movie.R;
import com.elvanex.movie.Utils.Utility;
import com.elvanex.movie.Utils.Utils;
import com.elvanex.movie.Utils.ViewHolderUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The start screen: top picks, topic events and the popular, trending and last-update rows from
 * the backend; offline, or when a request fails, the copies cached in mycache.
 */
public class HomeActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Assigned at the start of each onCreate; being static, they can be read by other classes
     * without a reference to this activity.
     */
    public static boolean isTV;
    public static int width;
    public static int height;
    public static String urlMain;
    public static String appVersion;

    /**
     * Assigned in onCreate before any request starts, so the callbacks find them set.
     */
    RecyclerView rcvTopPick, rcvTopicEvent, recycleMenuProl;

    /** Shows top picks and topic events; onError shows the cached copy instead. */
    private final VolleyCallBackHome showTopPick = new VolleyCallBackHome() {
        @Override
        public void onResponse(ArrayList<Object> list, ArrayList<Object> listPromote) {
            // An empty top-pick list leaves that row without an adapter, while the event row is
            // built even when its list is empty.
            if (!list.isEmpty()) {
                AdapterHomeRecyclerView1 adapter = new AdapterHomeRecyclerView1(R.layout.row_home_toppick, HomeActivity.this, list, false);
                adapter.setOnClickListener(openDetail(list));
                rcvTopPick.setAdapter(adapter);
                // The top-pick row opens at the adapter's MIDDLE position rather than at 0.
                rcvTopPick.scrollToPosition(adapter.MIDDLE);
            }
            AdapterHomeRecyclerView2 adapterEvent = new AdapterHomeRecyclerView2(R.layout.row_home_event, HomeActivity.this, listPromote);
            adapterEvent.setOnClickListener(openEvent(listPromote));
            rcvTopicEvent.setAdapter(adapterEvent);
        }

        @Override
        public void onError(String s) {
            // The offline parser gets fresh empty lists, the JSON cached under "toppick" and this
            // same callback.
            VolleyUtils.makeJsonObjectHomeOffline(HomeActivity.this, new ArrayList<Object>(), new ArrayList<Object>(), cached("toppick"), this);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Device facts are captured before the layout is chosen, because isTV decides between the
        // TV layout with a menu list and the phone layout with a drawer.
        isTV = Utils.isTV(this);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        width = displayMetrics.widthPixels;
        height = displayMetrics.heightPixels;
        appVersion = getString(R.string.app_version_b);
        urlMain = Utils.getUrlDecrypt(this);
        if (isTV) {
            setContentView(R.layout.activity_home_tv);
            recycleMenuProl = (RecyclerView) findViewById(R.id.recycleMenuProl);
            Utils.setUpMenuForTV(this, recycleMenuProl, 0);
        } else {
            setContentView(R.layout.activity_home);
            NavigationView navigationView = Utils.setNavigation(this, getString(R.string.home));
            navigationView.setNavigationItemSelectedListener(this);
            // The first drawer item is checked to mark this screen as the current one.
            navigationView.getMenu().getItem(0).setChecked(true);
        }
        rcvTopPick = row(R.id.rcv_first);
        rcvTopicEvent = row(R.id.rcv_second);
        findViewById(R.id.btnPopularMore).setOnClickListener(openList("popular", R.string.home_popular));
        findViewById(R.id.btnTrendingMore).setOnClickListener(openList("trending", R.string.home_trending));
        findViewById(R.id.btnLastUpdateMore).setOnClickListener(openList("lastupdate", R.string.home_last_update));

        // The network check decides up front: without a connection, the cached copy is shown and
        // no request is made.
        if (Utility.hasNetworkConnection(this)) {
            FetchTopPick fetchTopPick = new FetchTopPick(this);
            // A failed request comes back as empty lists.
            fetchTopPick.response = new VolleyCallBackHome() {
                @Override
                public void onResponse(ArrayList<Object> list, ArrayList<Object> listPromote) {
                    // An empty top-pick list is routed to onError so the cache is used, whereas an
                    // empty event list on its own is accepted.
                    if (list.isEmpty()) {
                        showTopPick.onError("");
                    } else {
                        showTopPick.onResponse(list, listPromote);
                    }
                }

                @Override
                public void onError(String s) {
                    showTopPick.onError(s);
                }
            };
            fetchTopPick.execute();
        } else {
            showTopPick.onError("offline");
        }
        // The three list rows load independently of the top picks and of each other; each uses its
        // type as its cache key.
        loadRow("popular", row(R.id.rcv_third));
        loadRow("trending", row(R.id.rcv_fourth));
        loadRow("lastupdate", row(R.id.rcv_fifth));
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Menu handling is delegated to Utils; the drawer then closes, and the item is always
        // reported as handled.
        Utils.doMenuAction(item.getItemId(), this, 0);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    private RecyclerView row(int id) {
        RecyclerView recyclerView = (RecyclerView) findViewById(id);
        // Every row built here scrolls horizontally.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        return recyclerView;
    }

    private String cached(String key) {
        // A key with no cached value reads as an empty string.
        return getSharedPreferences("mycache", Context.MODE_PRIVATE).getString(key, "");
    }

    /** Fills a row with page 1 of the list named type; onError shows the cached copy instead. */
    private void loadRow(final String type, final RecyclerView row) {
        VolleyCallback show = new VolleyCallback() {
            @Override
            public void onResponse(ArrayList<Object> list, boolean canLoadMore) {
                // type is also passed to the adapter, so one adapter class serves all three list
                // rows.
                AdapterHomeRecyclerView3 adapter = new AdapterHomeRecyclerView3(R.layout.row_third, HomeActivity.this, list, type);
                adapter.setOnClickListener(openDetail(list));
                row.setAdapter(adapter);
            }

            @Override
            public void onError(String mess) {
                // This is the same fallback as for top picks, keyed by the row's type; the offline
                // parser is given the row itself to fill.
                VolleyUtils.makeJsonObjectRequestOffline(HomeActivity.this, new ArrayList<Object>(), row, cached(type), this);
            }
        };
        if (Utility.hasNetworkConnection(this)) {
            FetchListData fetchListData = new FetchListData(this);
            // The list name doubles as the request's url field, for example "trending".
            fetchListData.url = type;
            fetchListData.response = show;
            fetchListData.execute();
        } else {
            show.onError("offline");
        }
    }

    /** A film opens the detail screen; top-pick positions run past the list, hence the modulo. */
    private ViewHolderUtil.SetOnClickListener openDetail(final List<Object> list) {
        return new ViewHolderUtil.SetOnClickListener() {
            @Override
            public void onItemClick(int position) {
                // Example: with 10 films in the list, position 23 opens the film at index 3.
                MovieInfo movie = (MovieInfo) list.get(position % list.size());
                Intent intent = new Intent(HomeActivity.this, DetailNewsActivity.class);
                intent.putExtra("alias", movie.getAlias());
                intent.putExtra("title", movie.getName());
                startActivity(intent);
            }
        };
    }

    /** A topic event opens the list of its condition. */
    private ViewHolderUtil.SetOnClickListener openEvent(final List<Object> list) {
        return new ViewHolderUtil.SetOnClickListener() {
            @Override
            public void onItemClick(int position) {
                MovieInfo event = (MovieInfo) list.get(position);
                // The event's description serves as the category keyword, and its name as the
                // title.
                startActivity(categoryIntent(event.getDescription(), event.getName()));
            }
        };
    }

    /** A "More" button opens the whole list. */
    private View.OnClickListener openList(final String keyword, final int title) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // title is a string resource id and is resolved only when the button is clicked.
                startActivity(categoryIntent(keyword, getString(title)));
            }
        };
    }

    /**
     * Shared by topic events and More buttons, so both open CategoryActivity with the same three
     * extras.
     */
    private Intent categoryIntent(String keyword, String title) {
        Intent intent = new Intent(this, CategoryActivity.class);
        intent.putExtra("keyword", keyword);
        intent.putExtra("title", title);
        intent.putExtra("index", "0");
        return intent;
    }

    /** The download-complete receiver of the older search screen (activity/SearchActivity). */
    public static android.content.BroadcastReceiver onComplete;
}
