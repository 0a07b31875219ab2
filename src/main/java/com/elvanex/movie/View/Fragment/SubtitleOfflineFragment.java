/*
 * Lists the offline subtitles saved for the movie in VideoPlayerActivity, grouped by language.
 * onCreateView stores the fragment, a database helper and the views in static fields, then builds
 * the list. The static update and reload methods depend on those fields, so they work only after a
 * view has been created. updateRecyclerView reads matching rows from the subtitleoffline table and
 * groups them by language in a map. It then sorts the languages and builds parent groups, plus a
 * MatrixCursor holding the same rows in the same order, for SubTittleExpandAdapterOffline.
 */
package com.elvanex.movie.View.Fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvanex.movie.Adapter.SubTittleExpandAdapterOffline;
import com.elvanex.movie.Data.SubTittleOffline;
import com.elvanex.movie.Data.TitleLanguageChildrenOffline;
import com.elvanex.movie.Data.TittleLanguageParent;
import com.elvanex.movie.FetchData.Database.MovieDBHelper;
import com.elvanex.movie.R;
import com.elvanex.movie.View.Activity.VideoPlayerActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubtitleOfflineFragment extends Fragment {
    static RecyclerView.LayoutManager mLayoutManager;
    static SubtitleOfflineFragment mFragment;

    public static RecyclerView rccSubtitleOffline;
    public static TextView tv_nothing;
    public static SubTittleExpandAdapterOffline mSubtitleAdapter;
    public static ProgressDialog progressDialog;
    static MovieDBHelper dbOfflineSub;
    static String alias = "";
    static List<TittleLanguageParent> tittleLanguageParents;
    static List<SubTittleOffline> arrSub;
    static List<SubTittleOffline> list;

    /**
     * Columns of the flat cursor passed to the adapter next to the grouped list; each row is one
     * subtitle.
     */
    static String[] menuCols = {"language", "title", "rating", "subtitleId"};
    static MatrixCursor menuCursor = new MatrixCursor(menuCols);

    @SuppressLint("WrongConstant")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_subtitle_offline, container, false);
        mFragment = this;
        progressDialog = new ProgressDialog(mFragment.getActivity());
        dbOfflineSub = new MovieDBHelper(getContext());
        rccSubtitleOffline = (RecyclerView) view.findViewById(R.id.rccSubtitleOffline);
        tv_nothing = (TextView) view.findViewById(R.id.tv_nothing);
        updateRecyclerView();
        return view;
    }

    /**
     * Needs onCreateView to have run, because mFragment and rccSubtitleOffline are set there. An
     * existing adapter is reattached rather than rebuilt.
     */
    public static void reloadRecyclerView() {
        if (mSubtitleAdapter == null) {
            updateRecyclerView();
        } else {
            mLayoutManager = new LinearLayoutManager(mFragment.getContext(), LinearLayoutManager.VERTICAL, false);
            rccSubtitleOffline.setLayoutManager(mLayoutManager);
            rccSubtitleOffline.setAdapter(mSubtitleAdapter);
            mSubtitleAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds every collection and the adapter from the database on each call, replacing whatever
     * was attached before.
     */
    public static void updateRecyclerView() {
        arrSub = new ArrayList<>();
        list = new ArrayList<>();
        // A fresh cursor keeps rows from an earlier call from piling up.
        menuCursor = new MatrixCursor(menuCols);
        // escape quotes so the alias cannot alter the query
        String escapedAlias = VideoPlayerActivity.movieAlias == null ? null : VideoPlayerActivity.movieAlias.replace("'", "''");
        Cursor cursor = dbOfflineSub.GetData("SELECT * FROM subtitleoffline WHERE alias ='"
                + escapedAlias + "' ORDER BY _id ASC");
        // An empty result attaches an empty list and shows tv_nothing.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Column order is 1 language, 2 subtitle name, 3 rating, 4 subtitleId, 5 alias, 6
                // filename. alias is overwritten per row, and its last value goes into every child
                // below.
                alias = cursor.getString(5);
                // The query has already filtered by alias; this repeats the check as an exact Java
                // string comparison. When movieAlias is null, no row matches.
                if (alias.equals(VideoPlayerActivity.movieAlias)) {
                    String title = cursor.getString(2);
                    String rating = cursor.getString(3);
                    String subtitleId = cursor.getString(4);
                    String language = cursor.getString(1);
                    String filename = cursor.getString(6);
                    arrSub.add(new SubTittleOffline(title, rating, subtitleId, language, filename));
                }
            }
            cursor.close();
            // The empty message follows the number of matched rows, not the number of database
            // rows.
            tv_nothing.setVisibility(arrSub.size() > 0 ? View.INVISIBLE : View.VISIBLE);
            tittleLanguageParents = new ArrayList<>();
            final Map<String, List<SubTittleOffline>> langList = new HashMap<String, List<SubTittleOffline>>();
            for (SubTittleOffline subtitle : arrSub) {
                String languageKey = subtitle.getLanguage();
                // add the current object to the existing list
                if (langList.get(languageKey) == null) {
                    langList.put(languageKey, new ArrayList<SubTittleOffline>());
                }
                langList.get(languageKey).add(subtitle);
            }
            // Languages are sorted in natural string order, so groups appear as, for example,
            // "English" before "French"; within a group, rows keep their ascending _id order.
            Object[] languageId = langList.keySet().toArray();
            Arrays.sort(languageId);

            for (Object id : languageId) {
                List<TitleLanguageChildrenOffline> children = new ArrayList<>();
                list = langList.get(id);
                // Each subtitle goes both into the group's children and into menuCursor, keeping
                // the cursor's row order the same as the expanded list order.
                for (int i = 0; i < list.size(); i++) {
                    children.add(new TitleLanguageChildrenOffline(list.get(i).getTitle(), list.get(i).getRating(), list.get(i).getSubtitleId(), alias, list.get(i).filename));
                    menuCursor.addRow(new Object[]{id.toString(), list.get(i).getTitle(), list.get(i).getRating(), list.get(i).getSubtitleId()});
                }
                tittleLanguageParents.add(new TittleLanguageParent(id.toString(), children));
            }

            // Creating a new adapter here is what makes reloadRecyclerView later reuse it instead
            // of querying again.
            mSubtitleAdapter = new SubTittleExpandAdapterOffline(tittleLanguageParents, menuCursor, mFragment.getContext());
            mLayoutManager = new LinearLayoutManager(mFragment.getContext(), LinearLayoutManager.VERTICAL, false);
            rccSubtitleOffline.setLayoutManager(mLayoutManager);
            rccSubtitleOffline.setAdapter(mSubtitleAdapter);
            mSubtitleAdapter.notifyDataSetChanged();
        }
    }
}
