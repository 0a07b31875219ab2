/*
 * Lists show entries from the history or bookmark tables in a grid, using type "1" in both
 * queries. The "title" argument chooses the table: containing "History" means HistoryModel, and
 * anything else means BookmarkModel. The view, grid adapter and model are made in onCreateView,
 * and every onResume reloads through loadData. loadData hands the adapter a new cursor and shows
 * either the grid or the empty-state label. A tap on a cell opens DetailNewsActivity with that
 * row's fields as string extras.
 */
package com.elvanex.movie.View.Fragment;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.elvanex.movie.Adapter.AdapterHistory;
import com.elvanex.movie.FetchData.Database.BookmarkModel;
import com.elvanex.movie.FetchData.Database.HistoryModel;
import com.elvanex.movie.Interface.AsyncResponse;
import com.elvanex.movie.R;
import com.elvanex.movie.Utils.Utils;
import com.elvanex.movie.View.Activity.DetailNewsActivity;
import com.elvanex.movie.View.Activity.HomeActivity;

public class FragmentHistory_Show extends Fragment implements AsyncResponse {
    String title = "";
    GridView gridview_movie;
    TextView info;
    /**
     * setupGridView overwrites this default with the shorter screen side before the column math
     * uses it.
     */
    public int size_item = 120;
    private AdapterHistory listAdapter;
    /**
     * Mirrors the cursor passed to the adapter on the latest load; the adapter's changeCursor
     * calls are what close it.
     */
    Cursor dataCursor;
    HistoryModel historyModel;
    BookmarkModel bookmarkModel;
    private Boolean isShow=false;
    private static final int MOVIE_LOADER = 1;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history_show, container, false);
        Bundle bundle = getArguments();
        // A missing "title" argument leaves title null, and the contains call below then throws,
        // so callers must always supply it.
        title = bundle.getString("title");
        this.info = (TextView) view.findViewById(R.id.emptyy);

        this.gridview_movie = (GridView) view.findViewById(R.id.gridview_movie);

        setupGridView();
        if(HomeActivity.isTV){
            gridview_movie.setBackgroundColor(Color.TRANSPARENT);
            info.setBackgroundColor(Color.TRANSPARENT);
        }
        // Exactly one model is created here, and loadData relies on the same contains test to
        // reach the non-null one.
        if (title.contains("History")) {
            this.historyModel = new HistoryModel(getActivity());
        } else {
            this.bookmarkModel = new BookmarkModel(getActivity());
        }

        return view;
    }

    /**
     * onResume calls this each time, so the grid reflects the tables as they are when the fragment
     * becomes visible again.
     */
    void loadData(String title)
    {
        Cursor data = null;
        if(title.contains("History"))
        {
            // "1" is the type value this fragment asks for, where the movie fragment passes "0".
            data = historyModel.getListHistoryByType("1");
        }
        else
        {
            data = bookmarkModel.getListBookmarkByType("1");
        }

        // changeCursor closes the cursor of the previous load.
        listAdapter.changeCursor(data);
        listAdapter.notifyDataSetChanged();
         this.isShow = true;

        this.dataCursor = data;

        // The label text is chosen only for the titles "History" and "Bookmarks" exactly; any
        // other title leaves the earlier text but still shows the label.
        if (this.listAdapter.getCount() == 0) {
            if (title.equals("History")) {
                this.info.setText(R.string.history_empty);
            } else if (title.equals("Bookmarks")) {
                this.info.setText(R.string.bookmarks_empty);
            }
            this.info.setVisibility(View.VISIBLE);
        } else {

            this.gridview_movie.requestFocus();
            this.info.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFinish(boolean isEmpty) {
        listAdapter.notifyDataSetChanged();
            if (!isEmpty) {
                if (listAdapter.getCount() == 0) {
                    info.setText(R.string.no_data);
                    info.setVisibility(View.VISIBLE);
                } else {
                    gridview_movie.requestFocus();
                    info.setVisibility(View.GONE);
                }
            }
    }

    @Override
    public void onResume() {
        loadData(this.title);
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // The grid goes with the view, and its last cursor is closed.
        listAdapter.changeCursor(null);
        super.onDestroyView();
    }

    void setupGridView() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        // This takes the smaller of the two display sides, so the value is the same in portrait
        // and landscape.
        size_item = height > width ? width : height;
        listAdapter = new AdapterHistory(getActivity(), null,0);

        gridview_movie.setAdapter(listAdapter);
        gridview_movie.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // HomeActivity.width is at least 1920 on a 1920x1080 screen, so a 1920 grid width
                // becomes 2000. With halfSize 540, that gives 2000 / 540 = 3.70, which rounds to 4
                // columns.
                int gridViewWidth = gridview_movie.getWidth();
                // widen the measured width on large screens
                if(HomeActivity.width >= 1920)
                    gridViewWidth = gridViewWidth + 80;

                // The division is in int and only then widened to double, so halfSize has no
                // fractional part.
                double halfSize = size_item / 2;

                int column = (int) Math.round(gridViewWidth / halfSize);

                // TV mode overrides the computed column count with a fixed five columns and 8dp
                // spacing.
                if(HomeActivity.isTV){
                    gridview_movie.setNumColumns(5);
                    gridview_movie.setVerticalSpacing((int) Utils.pxFromDp(getActivity(), 8));
                    gridview_movie.setHorizontalSpacing((int) Utils.pxFromDp(getActivity(), 8));
                }else
                    gridview_movie.setNumColumns(column);
            }
        });
        gridview_movie.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter hands back its cursor moved to this position; all six columns must
                // exist in the query, or getColumnIndexOrThrow throws.
                Cursor cursor = (Cursor) parent.getItemAtPosition(position);
                String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                String alias = cursor.getString(cursor.getColumnIndexOrThrow("alias"));
                String is_show = cursor.getString(cursor.getColumnIndexOrThrow("is_show"));
                String trakt_id = cursor.getString(cursor.getColumnIndexOrThrow("trakt_id"));
                String season = cursor.getString(cursor.getColumnIndexOrThrow("season"));
                String poster = cursor.getString(cursor.getColumnIndexOrThrow("poster"));
                Intent detail = new Intent(getActivity(), DetailNewsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("alias", alias);
                bundle.putString("title", title);
                bundle.putString("is_show", is_show);
                bundle.putString("trakt_id", trakt_id);
                bundle.putString("season", season);
                bundle.putString("poster", poster);
                detail.putExtras(bundle);
                startActivity(detail);
            }
        });
    }
}
