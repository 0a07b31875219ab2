/*
 * Inflates the episode list screen and exposes its RecyclerView through a static field, so other
 * code can reach the list through the class. Nothing in this class attaches an adapter to the
 * RecyclerView or fills listEpisode.
 */
package com.elvanex.movie.View.Fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvanex.movie.Adapter.EpisodeMovieAdapter;
import com.elvanex.movie.Data.Episode;
import com.elvanex.movie.R;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class Fragment_Episode extends Fragment {

    /**
     * Reassigned on each onCreateView, so it points at the list of the most recently inflated
     * view.
     */
    public static RecyclerView recyclerViewEpisodes;
    ArrayList<Episode> listEpisode;
    // ads
    private final static String ADMOB_APP_ID = "ca-app-pub-0000000000000000~0000000000";

    private EpisodeMovieAdapter listEpisodeAdapter;
    public Context context;

    @SuppressLint("ValidFragment")
    public Fragment_Episode(){
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_episode_news, container, false);

        // Every view creation starts a new empty list.
        this.listEpisode = new ArrayList<>();

        recyclerViewEpisodes = (RecyclerView) view.findViewById(R.id.recyclerview_episode_list);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
