/*
 * Shows similar movies as poster-and-title cards, loading covers with Picasso and reporting clicks
 * through a ViewHolderUtil.SetOnClickListener that is copied into each holder on bind. Card height
 * is fixed in the holder constructor. On mobile it comes from the shorter screen side measured in
 * the Context constructor. On TV it is 1.5 times the width of the first measured card, and later
 * cards share it through adapter fields.
 */
package com.elvanex.movie.Adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvanex.movie.FetchData.Database.MovieBaseInfo;
import com.elvanex.movie.R;
import com.elvanex.movie.Utils.ViewHolderUtil;
import com.elvanex.movie.View.Activity.HomeActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/*
 * SimilarMovieArrayAdapter is an adapter used to display a list of similar movies
 */

public class SimilarMovieArrayAdapter extends RecyclerView.Adapter<SimilarMovieArrayAdapter.ViewHolder> {
    private final ArrayList<MovieBaseInfo> listMovie;
    private Context context;
    private ViewHolderUtil.SetOnClickListener listener;
    /**
     * Set once a TV card has been measured; holders built after that take height directly.
     */
    boolean checkFirstLoadTV = false;
    /**
     * size is the shorter screen side in pixels and stays 120 when the (list, isTV) constructor is
     * used; width and height hold the first TV card's measurement.
     */
    int size = 120, width, height = 0;
    private final boolean isTV;
    public static interface SetOnClickListener extends ViewHolderUtil.SetOnClickListener {
        void onItemClick(int position);
    }

    public SimilarMovieArrayAdapter(ArrayList<MovieBaseInfo> listMovie, boolean isTV) {
        this.listMovie = listMovie;
        this.isTV = isTV;
    }

    public SimilarMovieArrayAdapter(ArrayList<MovieBaseInfo> listMovie, Context context) {

        this.listMovie = listMovie;
        this.isTV = false;
        this.context = context;
        // Takes the smaller of width and height, so the value is the same in portrait and
        // landscape; the context must be an Activity to reach its window manager.
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        size = metrics.widthPixels;
        if (metrics.widthPixels > metrics.heightPixels) {
            size = metrics.heightPixels;
        }
    }

    public ArrayList<MovieBaseInfo> getListMovie() {
        return listMovie;
    }

    @Override
    public int getItemCount() {
        if (null != listMovie) 
            return listMovie.size();
        else 
            return 0;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
        MovieBaseInfo movie = listMovie.get(position);

        String posterUrl = movie.getCover();
        // A cover of five characters or fewer loads nothing: Picasso cancels the row's earlier
        // request and shows the placeholder.
        Picasso.get()
                    .load(posterUrl.length() > 5 ? posterUrl : null)
                    .placeholder(R.drawable.default_movie)
                    .error(R.drawable.default_movie)
                    .fit()
                    .into(viewHolder.imageView);

        viewHolder.imageView.setAdjustViewBounds(true);

        viewHolder.name.setText(movie.getTitle());

        viewHolder.setItemClickListener(listener);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Replaces any context from the constructor with the parent's, so an adapter built with
        // the (list, isTV) constructor also has a context once rows exist.
        context = viewGroup.getContext();
        View view = LayoutInflater.from(context)
                .inflate(R.layout.list_item_similar_movie, viewGroup, false);
        // Return a new holder instance
        return new ViewHolder(view);
    }

    public void setOnClickListener(ViewHolderUtil.SetOnClickListener listener) {
        this.listener = listener;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ViewHolderUtil.SetOnClickListener listener;
        final ImageView imageView;
        final TextView name;
        CardView frame_item3;

        ViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.similar_movie_poster);
            name = view.findViewById(R.id.name);

            frame_item3 = itemView.findViewById(R.id.frame_item3);
            // Read as (!HomeActivity.isTV) == true, so this branch runs when that static flag is
            // false; the adapter's own isTV field plays no part here.
            if (!HomeActivity.isTV == true) {
                // Mobile view
                ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                // Half the shorter side, halved as an integer first, times 1.5: a 1080 px side
                // gives 540 × 1.5 = 810 px, and the default 120 gives 90 px.
                layoutParams.height = (int) Math.round((size/2) * 1.5);


            }
            else if (checkFirstLoadTV == false){
                // Measure the first item once, then reuse its height for the rest
                itemView.post(new Runnable() {
                    @Override
                    public void run() {
                        // The card's width is known only after layout, so this runs later from the
                        // view's queue. For example, a 300 px card gives height 450. Every holder
                        // created before the first of these runs posts its own, and each one sets
                        // the shared height from its own width.
                        width = itemView.getMeasuredWidth();
                        height = (int) (width * 1.5);
                        checkFirstLoadTV = true;
                        itemView.getLayoutParams().height = height;
                        itemView.requestLayout();
                    }

                });
            }
            else{
                // Reached only after checkFirstLoadTV is set, which happens after height has been
                // assigned.
                itemView.getLayoutParams().height = height;
            }
            view.setClickable(true);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Clicks are ignored until onBindViewHolder has copied a listener into this
                    // holder.
                    if (listener != null){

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
