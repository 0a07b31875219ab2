/*
 * Lists subtitle rows read from a Cursor in a flat RecyclerView. Each bind moves the cursor to the
 * row's position, reads language, name and rating from columns 0, 1 and 2, and grays the row whose
 * position equals lastSelect. Clicks go to the listener given to setOnClickListener, which each
 * holder takes on its next bind.
 */
package com.elvanex.movie.Adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvanex.movie.R;
import com.elvanex.movie.Utils.ViewHolderUtil;

public class SubtitleAdapter extends RecyclerView.Adapter<SubtitleAdapter.ViewHolder> {
    private static final String LOG_TAG = SubtitleAdapter.class.getSimpleName();
    private final Cursor cursor;
    private Context context;
    /**
     * -1 means no row is highlighted, since positions start at 0. Callers set it, and the gray
     * moves only when rows are rebound.
     */
    public int lastSelect = -1;

    public SubtitleAdapter(Cursor cursor) {
        this.cursor = cursor;
    }

    public Cursor getCursor() {
        return cursor;
    }

    @Override
    public int getItemCount() {
        // A null cursor yields 0 rows, so onBindViewHolder never runs without one.
        return cursor != null ? cursor.getCount() : 0;
    }

    @Override
    public void onBindViewHolder(SubtitleAdapter.ViewHolder holder, int position) {
        // All rows share one cursor, so it must be moved to this position before any column is
        // read.
        cursor.moveToPosition(position);
        String rating = cursor.getString(2);
        String name = cursor.getString(1);
        String lang = cursor.getString(0);
        holder.subtitle_name.setText(name);
        holder.subtitle_lang.setText(lang);
        holder.subtitle_rating.setText(rating);
        // Resets the name to white because a click tints it; without this, a recycled holder would
        // keep the tint.
        holder.subtitle_name.setTextColor(Color.WHITE);
        holder.subtitle_name.setBackgroundColor(Color.TRANSPARENT);
        holder.subtitle_rating.setBackgroundColor(Color.TRANSPARENT);
        // Example: with lastSelect = 2, only the row at position 2 is gray and every other bound
        // row is cleared to transparent.
        if(position == lastSelect){
            holder.parentView.setBackgroundColor(Color.GRAY);
        }else {
            holder.parentView.setBackgroundColor(Color.TRANSPARENT);
        }
        // Holders receive the adapter's listener only here, so a listener set after a holder was
        // bound reaches it only on that holder's next bind.
        holder.setItemClickListener(listener);
    }
    @Override
    public SubtitleAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_subtitle, parent, false);

        return new ViewHolder(view);
    }
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView subtitle_name;
        final TextView subtitle_lang;
        final TextView subtitle_rating;
        private ViewHolderUtil.SetOnClickListener listener;
        final View parentView;

        ViewHolder(final View itemView) {
            super(itemView);
            parentView = itemView;
            subtitle_name = (TextView) itemView.findViewById(R.id.subtitle_name);
            subtitle_lang = (TextView) itemView.findViewById(R.id.subtitle_lang);
            subtitle_rating = (TextView) itemView.findViewById(R.id.subtitle_rating);
            itemView.setClickable(true);
            itemView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // Clicks are ignored until a listener arrives. The tint set here lasts until
                    // the row is bound again.
                    if(listener!=null) {
                        subtitle_name.setTextColor(Color.parseColor("#9b5806"));
                        listener.onItemClick(getAdapterPosition());
                    }
                }
            });
        }
        void setItemClickListener(ViewHolderUtil.SetOnClickListener listener) {
            this.listener=listener;
        }
    }
    private ViewHolderUtil.SetOnClickListener listener;
    public void setOnClickListener(ViewHolderUtil.SetOnClickListener listener)
    {
        this.listener=listener;
    }
    public interface SetOnClickListener extends ViewHolderUtil.SetOnClickListener {
        void onItemClick(int position);
    }
}
