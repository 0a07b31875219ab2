/*
 * Shows the movie entries of either the watch history or the bookmarks in a grid. The "title"
 * argument picks the source: a title containing "History" reads HistoryModel, and anything else
 * reads BookmarkModel, both queried with type "0". onCreateView builds the grid and its adapter
 * through setupGridView and creates the one model it needs. onResume then calls loadData, which
 * swaps a fresh cursor into the adapter and switches between the grid and an empty-state text.
 * Tapping a cell copies that row's columns into a DetailNewsActivity intent.
 */
package com.elvanex.movie.View.Fragment;

import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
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

public class FragmentHistory_Movie extends Fragment implements AsyncResponse {
    String title = "";
    GridView gridview_movie;
    TextView info;
    /**
     * Starts at 120, but setupGridView replaces it with the shorter screen side in pixels before
     * any layout pass reads it.
     */
    public int size_item = 120;
    private AdapterHistory listAdapter;
    /**
     * Holds the same cursor the adapter holds after loadData; closing is left to the adapter's
     * changeCursor, not to this field.
     */
    Cursor dataCursor;
    HistoryModel historyModel;
    BookmarkModel bookmarkModel;
    private Boolean isShow=false;
    private static final int MOVIE_LOADER = 0;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history_movie, container, false);
        Bundle bundle = getArguments();
        // The arguments must carry a "title" string; if the key is absent, getString returns null
        // and the contains check below throws.
        title = bundle.getString("title");
        this.info = (TextView) view.findViewById(R.id.emptyy);

        this.gridview_movie = (GridView) view.findViewById(R.id.gridview_movie);

        setupGridView();
        if(HomeActivity.isTV){
            gridview_movie.setBackgroundColor(Color.TRANSPARENT);
            info.setBackgroundColor(Color.TRANSPARENT);
        }
        // This uses contains, not equals, so any title with "History" in it picks the history
        // model and every other title falls to bookmarks; only one of the two models is created.
        if (title.contains("History")) {
            this.historyModel = new HistoryModel(getActivity());
        } else {
            this.bookmarkModel = new BookmarkModel(getActivity());
        }

        return view;
    }

    /**
     * Runs on every resume, so the grid is requeried each time the fragment comes back; it needs
     * onCreateView to have built the adapter and the matching model first.
     */
    void loadData(String title)
    {
        Cursor data = null;

        if(title.contains("History"))
        {
            // Type "0" selects the entries this fragment lists; the show fragment queries the same
            // tables with "1".
            data = historyModel.getListHistoryByType("0");
        }
        else
        {
            data = bookmarkModel.getListBookmarkByType("0");
        }

        // changeCursor closes the cursor of the previous load.
        listAdapter.changeCursor(data);
        listAdapter.notifyDataSetChanged();
         this.isShow = true;
        this.dataCursor = data;
        Log.e("dataMovieList", DatabaseUtils.dumpCursorToString(this.dataCursor));
        // The empty text is set only for the exact titles "History" and "Bookmarks"; any other
        // title makes the label visible with whatever text it already held.
        if (this.listAdapter.getCount() == 0) {
            if (title.equals("History")) {
                this.info.setText(R.string.history_empty);
            } else if (title.equals("Bookmarks")) {
                this.info.setText(R.string.bookmarks_empty);
            }
            this.info.setVisibility(View.VISIBLE);
        } else {
            // When there are rows, the grid takes focus so key or remote navigation starts inside
            // it.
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
        // size_item becomes the shorter side of the display, for example 1080 on a 1080x1920
        // screen in either orientation.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        size_item = height > width ? width : height;
        // The adapter starts with no cursor, so the grid stays empty until onResume runs loadData.
        listAdapter = new AdapterHistory(getActivity(), null,0);

        gridview_movie.setAdapter(listAdapter);
        // This listener is not removed, so it runs on each global layout pass and recomputes the
        // column count whenever the grid is laid out again.
        gridview_movie.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                int gridViewWidth = gridview_movie.getWidth();
                // widen the measured width on large screens
                if(HomeActivity.width >= 1920)
                    gridViewWidth = gridViewWidth + 80;

                // size_item / 2 is integer division done before widening to double, so an odd side
                // such as 1081 gives 540.0.
                double halfSize = size_item / 2;

                // Columns = grid width / half the short side, rounded. A 1080-wide grid with
                // halfSize 540 gives 2.
                int column = (int) Math.round(gridViewWidth / halfSize);

                // On TV the computed count is ignored, and the grid uses a fixed five columns with
                // 8dp gaps both ways.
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
                // The item is the adapter's cursor positioned on the tapped row, so the reads
                // below take that row's values; getColumnIndexOrThrow throws if the query lacks
                // any of these columns.
                Cursor cursor = (Cursor) parent.getItemAtPosition(position);
                // This local title shadows the field and holds the row's own title, not the
                // History or Bookmarks label.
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
