/*
 * Turns the rows of a history Cursor into movie poster tiles for a cursor-backed list. newView
 * inflates and sizes each tile and stores a ViewHolder as its tag. bindView, which CursorAdapter
 * calls for new and reused views, reads that tag back, so it relies on newView having created the
 * view. Column 7 supplies the poster URL and column 6 the rating text.
 */
package com.elvanex.movie.Adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvanex.movie.R;
import com.elvanex.movie.Utils.Utils;
import com.elvanex.movie.Utils.ViewHolderUtil;
import com.elvanex.movie.View.Activity.HomeActivity;
import com.squareup.picasso.Picasso;

public class AdapterHistory extends CursorAdapter {
    public int size = 120;
    Context context;

    public AdapterHistory(Context context, Cursor cursor, int flags) {
        super(context, cursor, flags);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        this.size = displayMetrics.widthPixels;
        if (displayMetrics.widthPixels > displayMetrics.heightPixels) {
            this.size = displayMetrics.heightPixels;
        }
    }

    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {
        final ViewHolder viewHolder = (ViewHolder) view.getTag();

        // Columns are read by index, so the query behind the cursor must keep this column order.
        String poster = cursor.getString(7);

        // Only values longer than five characters go to Picasso; a null, empty or shorter value
        // shows the default poster.
        if (poster != null && poster.length() > 5) {
            Picasso.get().load(poster).fit().placeholder(R.drawable.default_movie).error(R.drawable.default_movie).into(viewHolder.imageView);
        } else {
            viewHolder.imageView.setImageResource(R.drawable.default_movie);
        }

        // A failed rating read is only logged, so a reused view keeps its previous rating text.
        try {
            String rating = cursor.getString(6);
            viewHolder.userRating.setText(rating);
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
        }


        // The position is captured on each bind, so the handler below sees the row this view
        // currently shows.
        final int position = cursor.getPosition();
        viewHolder.itemview.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The first five tiles route D-pad Up to the tab bar.
                if (position < 5) {
                    viewHolder.itemview.setNextFocusUpId(R.id.tabLayout);
                }
            }
        });
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflating against parent without attaching gives the root non-null layout params, which
        // the sizing below changes.
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_movie, parent, false);

        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

        if (HomeActivity.isTV) {
            layoutParams.width = (int) Utils.setItemRecyclerType(context);
            layoutParams.height = (int) ((int) Utils.setItemRecyclerType(context) * 1.5);
        } else {
            // Phone tiles are half the shorter screen side times 1.5, with integer division first:
            // size 1080 or 1081 both give 540 * 1.5 = 810 px.
            layoutParams.height = (int) Math.round((size / 2) * 1.5);
        }
        view.setLayoutParams(layoutParams);

        ViewHolder viewHolder = new ViewHolder(view);

        view.setTag(viewHolder);
        return view;
    }

    private static class ViewHolder {
        Button btn_bookmark_item;
        private ViewHolderUtil.SetOnClickListener listener;
        final ImageView imageView;
        final TextView userRating;
        View itemview;

        ViewHolder(View view) {
            this.itemview = view;
            imageView = (ImageView) view.findViewById(R.id.grid_item_poster);
            userRating = (TextView) view.findViewById(R.id.vote_text);
        }
    }
}
