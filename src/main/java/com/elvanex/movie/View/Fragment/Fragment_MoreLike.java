/*
 * Shows a grid of titles similar to the one on the detail screen, fetched the first time the
 * fragment becomes visible. onCreateView binds the views into static fields, and
 * setUserVisibleHint then calls loadSimilarMovie once per reset of isLoaded, provided the view
 * exists. The FetchSimilarMovieTask callback hides the spinner and sizes the grid from display
 * metrics. It then attaches the adapter and a grid manager whose span count is recomputed on later
 * layout passes. The static fields let DetailNewsActivity reset the load flag and feed the scroll
 * position.
 */
package com.elvanex.movie.View.Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import app.com.tvrecyclerview.TvRecyclerView;

import com.elvanex.movie.Adapter.AdapterCategory;
import com.elvanex.movie.Adapter.EpisodeMovieAdapter;
import com.elvanex.movie.Adapter.SimilarMovieArrayAdapter;
import com.elvanex.movie.Data.MovieInfo;
import com.elvanex.movie.FetchData.Asynctask.FetchSimilarMovieTask;
import com.elvanex.movie.Interface.AsyncResponseSimilarMovie;
import com.elvanex.movie.R;
import com.elvanex.movie.Utils.Utils;
import com.elvanex.movie.View.Activity.DetailNewsActivity;
import com.elvanex.movie.View.Activity.HomeActivity;
import com.github.ybq.android.spinkit.SpinKitView;

import java.util.ArrayList;

public class Fragment_MoreLike extends Fragment {
    public static TvRecyclerView rcvMorelike;
    /**
     * Starting value only; loadSimilarMovie replaces it with the shorter screen side before it is
     * used.
     */
    public int size_item = 120;
    AdapterCategory adapterCategory;
    public SimilarMovieArrayAdapter listSimilarAdapter;
    ArrayList<MovieInfo> arrMoreLike;
    GridLayoutManager gridLayoutManager;
    /**
     * Span count computed from screen width, kept so the layout listener can reapply it.
     */
    int numCol;
    /**
     * Gap handed to the item decoration added for each successful load.
     */
    int itemSpace = 8;
    /**
     * Static: DetailNewsActivity resets it for each screen, which loads its list once.
     */
    public static boolean isLoaded = false;
    Utils.SpaceItemDecoration spaceItemDecoration;
    LinearLayout lnrMorelike;
    /**
     * Scroll target that the layout listener added in setUserVisibleHint restores on phones;
     * DetailNewsActivity keeps it at the scroll view's position.
     */
    public static int x = 0, y = 0;
    /**
     * True while the fragment's view exists and it was last reported visible; set only by
     * setUserVisibleHint.
     */
    public static boolean isViewShown = false;
    public static SpinKitView loadingMoreLike;

    /**
     * Used as an Activity to read display metrics; if it is null or not an Activity, the exception
     * is swallowed and the metrics stay zero.
     */
    public Context context;

    public Fragment_MoreLike() {

    }


    /**
     * Requests page "1" of similar titles for DetailNewsActivity's current title and alias. All
     * view setup happens in the callback, so rcvMorelike and loadingMoreLike must already be bound
     * by onCreateView.
     */
    public void loadSimilarMovie() {
        FetchSimilarMovieTask fetchSimilarMovieTask = new FetchSimilarMovieTask(getContext());
        fetchSimilarMovieTask.response = new AsyncResponseSimilarMovie() {
            @Override
            public void onFinish(boolean isSimilar) {

            }

            @Override
            public void onLoadFinish(final ArrayList<Object> listSimilarMovie) {
                loadingMoreLike.setVisibility(View.INVISIBLE);
                // A null or empty result leaves only the hidden spinner, with no adapter or layout
                // manager attached.
                if (listSimilarMovie != null && listSimilarMovie.size() > 0) {
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    try {
                        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    } catch (Exception e) {

                    }
                    int height = displayMetrics.heightPixels;
                    int width = displayMetrics.widthPixels;
                    size_item = height;

                    spaceItemDecoration = new Utils.SpaceItemDecoration(itemSpace);
                    rcvMorelike.addItemDecoration(spaceItemDecoration);

                    RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
                    rcvMorelike.setItemAnimator(itemAnimator);
                    if (height > width) {
                        size_item = width;
                    }
                    // Columns are screen width divided by half the shorter side. At 1920x1080 that
                    // gives round(1920 / 540) = 4, and a 1080x1920 portrait screen gives
                    // round(1080 / 540) = 2. With zero metrics it computes 0.0 / 0.0 = NaN, which
                    // rounds to 0 and falls back to 2 below.
                    numCol = (int) Math.round((double) width / (double) (size_item / 2));

                    // TV always uses two columns, whatever the screen size.
                    if (HomeActivity.isTV) {
                        numCol = 2;
                    }

                    if (numCol < 1) {
                        numCol = 2;
                    }

                    adapterCategory = new AdapterCategory(R.layout.row_third, getActivity(), listSimilarMovie, 2);
                    gridLayoutManager = new GridLayoutManager(getContext(), numCol) {
                        @Override
                        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
                            LinearSmoothScroller smoothScroller = new LinearSmoothScroller(getContext()) {
                                // Milliseconds per inch: at 320 dpi, each pixel takes about 0.94
                                // ms, far slower than the scroller's default of 25.
                                private static final float SPEED = 300f;

                                @Override
                                protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                                    return SPEED / displayMetrics.densityDpi;
                                }
                            };
                            smoothScroller.setTargetPosition(position);
                            startSmoothScroll(smoothScroller);
                        }
                    };
                    // Repeats the column calculation on every global layout pass, so the span
                    // count follows any later change in display metrics.
                    rcvMorelike.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            DisplayMetrics displayMetrics = new DisplayMetrics();
                            try {
                                ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                            } catch (Exception e) {

                            }
                            int height = displayMetrics.heightPixels;
                            int width = displayMetrics.widthPixels;
                            size_item = height;
                            if (height > width) {
                                size_item = width;
                            }

                            numCol = (int) Math.round((double) width / (double) (size_item / 2));

                            if (HomeActivity.isTV) {
                                numCol = 2;
                            }

                            if (numCol < 1) {
                                numCol = 2;
                            }

                            gridLayoutManager.setSpanCount(numCol);
                        }
                    });
                    rcvMorelike.setLayoutManager(gridLayoutManager);
                    rcvMorelike.setAdapter(adapterCategory);
                    adapterCategory.notifyDataSetChanged();

                    // Opens a fresh DetailNewsActivity with the tapped title's fields, then
                    // finishes the current one, so the new detail screen takes its place instead
                    // of stacking on it.
                    adapterCategory.setOnClickListener(new EpisodeMovieAdapter.SetOnClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            MovieInfo itemDetail = (MovieInfo) listSimilarMovie.get(position);
                            Intent i = new Intent(getContext(), DetailNewsActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("alias", itemDetail.getAlias());
                            bundle.putString("title", itemDetail.getName());
                            bundle.putString("trakt_id", itemDetail.getTrakt());
                            bundle.putString("is_show", itemDetail.getTvshow());
                            bundle.putString("season", itemDetail.getSeason());
                            bundle.putString("poster", itemDetail.getCover());
                            i.putExtras(bundle);
                            getActivity().startActivity(i);
                            getActivity().finish();
                        }
                    });

                    if (!HomeActivity.isTV) {
                        // On phones, stops the outer pager from taking touches that start on this
                        // list.
                        DetailNewsActivity.viewPagerContent1.requestDisallowInterceptTouchEvent(true);
                    }
                }
            }
        };
        fetchSimilarMovieTask.execute(Integer.toString(1), DetailNewsActivity.title, DetailNewsActivity.alias);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_morelike, container, false);
        rcvMorelike = (TvRecyclerView) view.findViewById(R.id.rcvMorelike);
        lnrMorelike = (LinearLayout) view.findViewById(R.id.lnrMorelike);
        loadingMoreLike = (SpinKitView)view.findViewById(R.id.loadingMoreLike);
        // Phones turn off the list's own nested scrolling and make the container unfocusable. TV
        // keeps nested scrolling on and the container focusable for remote navigation.
        if (!HomeActivity.isTV) {
            rcvMorelike.setNestedScrollingEnabled(false);
            lnrMorelike.setFocusable(false);
        } else {
            rcvMorelike.setNestedScrollingEnabled(true);
            lnrMorelike.setFocusable(true);
        }
        return view;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can be called before onCreateView, so the null view check keeps it from touching
        // rcvMorelike too early.
        if (this.getView() != null && isVisibleToUser) {
            isViewShown = true;
            // A new listener is added on each visible call. After every later layout on a phone,
            // it scrolls the detail scroll view back to the static x, y.
            rcvMorelike.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (!HomeActivity.isTV) {
                        DetailNewsActivity.scrollView.smoothScrollTo(x, y);
                    }
                }
            });
            if (!isLoaded) {
                loadSimilarMovie();
            }
            // Set after the first visible call, so returning to this page does not fetch again
            // until DetailNewsActivity resets the flag.
            isLoaded = true;

        } else
            isViewShown = false;
    }
}
