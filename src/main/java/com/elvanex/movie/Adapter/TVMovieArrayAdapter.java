/*
 * Shows cursor rows as poster tiles with a rating underneath. The constructor reads the display
 * metrics from the Activity context and keeps the shorter screen side in size. newView uses that
 * value to set each tile's height and stores a ViewHolder as the view's tag. bindView then reads
 * the tag back, chooses the poster column from the row-kind flags, loads the poster with Glide and
 * writes the rating.
 */
package com.elvanex.movie.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvanex.movie.R;
import com.elvanex.movie.FetchData.Database.MovieContract;
import com.bumptech.glide.Glide;

public class TVMovieArrayAdapter extends CursorAdapter {
    /**
     * Starts at 120 but the constructor always replaces it with the shorter screen side in pixels.
     */
    public int size = 120;
    /**
     * These flags pick the poster column in bindView: isTVBookmark is checked first, then
     * isMovieBookmark, then isMovie, and isHistory overrides all of them.
     */
    private final boolean isMovie;
    private final boolean isMovieBookmark;
    private final boolean isHistory;
    private final boolean isTVBookmark;

    //ViewHolder contains the layout information of the movies
    private static class ViewHolder {
        final ImageView imageView;
        final TextView userRating;

        //Movie poster
        ViewHolder(View view) {
            imageView = view.findViewById(R.id.grid_item_poster);
            userRating = view.findViewById(R.id.vote_text);
        }
    }

    /**
     * The context must be an Activity, because it is cast to one to reach the window's display;
     * any other context throws ClassCastException.
     */
    public TVMovieArrayAdapter(Context context, boolean isMovie, boolean isMovieBookmark, boolean isHistory, boolean isTVBookmark, Cursor c, int flags) {
        super(context, c, flags);
        this.isMovie = isMovie;
        this.isMovieBookmark = isMovieBookmark;
        this.isTVBookmark = isTVBookmark;
        this.isHistory = isHistory;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);
        size = displayMetrics.widthPixels; // width
        // Taking the smaller side makes tile size independent of orientation: 1080x1920 in
        // portrait and 1920x1080 in landscape both give 1080.
        if (displayMetrics.widthPixels > displayMetrics.heightPixels)
            size = displayMetrics.heightPixels; // height

    }


    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_movie, parent, false);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // size / 2 is integer division before the 1.5 factor, so 1080 gives 540 and then 810 px,
        // and 1081 gives the same 810.
        params.height = (int) Math.round((size / 2) * 1.5);
        view.setLayoutParams(params);
        ViewHolder viewHolder = new ViewHolder(view);

        // Tagging the holder lets bindView reach the child views of a recycled tile without
        // calling findViewById again.
        view.setTag(viewHolder);

        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();

        String imageUrl, userRating;


        // Any exception while binding is printed and the row is cleared, so it keeps no previous
        // poster or rating.
        try {
            // Poster URL column by row kind: TV bookmark 14, movie bookmark 10, plain movie or TV
            // 2.
            if (isTVBookmark) {
                imageUrl = cursor.getString(14);

            } else if (isMovieBookmark) {
                imageUrl = cursor.getString(10);
            } else if (isMovie) {
                imageUrl = cursor.getString(2);
            } else {
                //tv
                imageUrl = cursor.getString(2);
            }

            // Runs after the choice above, so history rows always read column 10 whatever the
            // other flags say.
            if (isHistory) {
                imageUrl = cursor.getString(10);
            }

            // Loading into the holder's ImageView replaces any earlier request on a recycled tile,
            // so an old poster does not appear in a reused row.
            Glide.with(context).load(imageUrl).into(viewHolder.imageView);

            if (isTVBookmark) {
                cursor.getString(3);

            } else if (isMovieBookmark) {
                cursor.getString(11);
            } else if (isMovie) {
                cursor.getString(5);
            } else {
                // tv
                cursor.getString(4);
            }
            //Test if this is a movie
            if (isMovie) {
                // get the id of our movie
                String favouriteMovieID = isMovieBookmark ? cursor.getString(1) : cursor.getString(6);
                // Get the URI for the favourite record, using the movieID
                Uri favouriteMovieUri = MovieContract.FavouritesMovies.buildMoviesUriWithMovieId(favouriteMovieID);
                //Query database to see if the movie is a favourite or not
                Cursor movie = context.getContentResolver().query(favouriteMovieUri, null, null, null, null);
                if (movie != null && movie.moveToFirst()) {
                    if (movie.getCount() == 0) {
                    } else {
                        movie.close();
                    }
                } else if (movie != null) {
                    movie.close();
                }
            }
            //extract the rating text from the cursor
            userRating = cursor.getString(7);
            // The rating comes from column 7 for every row kind.
            viewHolder.userRating.setText(userRating);
        } catch (Exception e) {
            e.printStackTrace();
            // Clearing cancels any pending load, so a late image cannot land on the cleared tile.
            Glide.clear(viewHolder.imageView);
            viewHolder.userRating.setText("");
        }

    }
}
