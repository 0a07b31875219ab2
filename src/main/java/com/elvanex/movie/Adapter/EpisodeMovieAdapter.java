/*
 * Shows a list of episodes as rows with a thumbnail and a title, loading the thumbnails with
 * Picasso. Row clicks go through a ViewHolderUtil.SetOnClickListener. setOnClickListener stores it
 * on the adapter, onBindViewHolder copies it into each holder, and the holder's click handler
 * recolors the title and passes the adapter position on. A listener set after rows are bound
 * reaches those rows only when they are bound again.
 */
package com.elvanex.movie.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvanex.movie.Data.Episode;
import com.elvanex.movie.R;
import com.elvanex.movie.Utils.ViewHolderUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/*
 * EpisodeMovieAdapter is an adapter used to display episode season data about movie
 */

public class EpisodeMovieAdapter extends RecyclerView.Adapter<EpisodeMovieAdapter.ViewHolder> {
    private static final String LOG_TAG = EpisodeMovieAdapter.class.getSimpleName();
    private final ArrayList<Episode> listEpisode;
    private Context context;
    private ViewHolderUtil.SetOnClickListener listener;

    /**
     * Re-declares onItemClick(int) on a subtype of ViewHolderUtil.SetOnClickListener;
     * setOnClickListener itself accepts the base type.
     */
    public static interface SetOnClickListener extends ViewHolderUtil.SetOnClickListener {
        void onItemClick(int position);
    }

    public EpisodeMovieAdapter(ArrayList<Episode> listEpisode, Context context) {
        this.context = context;
        this.listEpisode = listEpisode;
    }

    public ArrayList<Episode> getListEpisode() {
        return listEpisode;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so onBindViewHolder is never called and never reads from
        // it.
        if (null != listEpisode)
            return listEpisode.size();
        else
            return 0;
    }

    /**
     * Each position gets its own view type, so RecyclerView reuses a holder only for the same
     * position; onCreateViewHolder ignores the type and always inflates the same layout.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
        Episode episode = listEpisode.get(position);
        String episode_name = episode.getTitle();

        // Pressing D-pad left on any episode row sends focus to the view with id lnrGenres.
        viewHolder.viewItem.setNextFocusLeftId(R.id.lnrGenres);

        // An empty thumb string skips the network load and shows the loading drawable directly;
        // otherwise that drawable is the placeholder while loading and the fallback on error.
        if(episode.getThumb().length() > 0) {
            Picasso.get()
                    .load(episode.getThumb())
                    .error(R.drawable.loadingrectangle)
                    .placeholder(R.drawable.loadingrectangle)
                    .fit()
                    .into(viewHolder.imageView);
        }else{
            Picasso.get()
                    .load(R.drawable.loadingrectangle)
                    .fit()
                    .into(viewHolder.imageView);
        }

        viewHolder.episode_name.setText(episode_name.trim());

        viewHolder.setItemClickListener(listener);
    }

    @Override
    public EpisodeMovieAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.list_episode_movie, viewGroup, false);
        // Return a new holder instance
        return new ViewHolder(view);
    }

    public void setOnClickListener(ViewHolderUtil.SetOnClickListener listener) {
        this.listener = listener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder  {
        final TextView episode_name;
        ImageView imageView;
        LinearLayout viewItem;
        private ViewHolderUtil.SetOnClickListener listener;

        ViewHolder(View itemView) {
            super(itemView);

            episode_name = itemView.findViewById(R.id.episode_name);
            imageView = itemView.findViewById(R.id.imageView);
            viewItem = itemView.findViewById(R.id.viewItem);

            viewItem.setFocusable(true);
            viewItem.setClickable(true);
            viewItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without a listener the click changes nothing, not even the title color;
                    // nothing in this adapter sets the color back once it has changed.
                    if (listener != null){
                        episode_name.setTextColor(Color.parseColor("#9b5806"));
                        listener.onItemClick(getAdapterPosition());
                    }
                }
            });
        }

        void setItemClickListener(ViewHolderUtil.SetOnClickListener listener) {
            this.listener = listener;
        }
    }
}
