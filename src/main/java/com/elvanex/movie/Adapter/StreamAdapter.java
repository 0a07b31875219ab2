/*
 * Lists streaming servers from a Cursor, one row per cursor row, showing a speed icon, the server
 * name and a marker when a flag column contains "true". Public fields share focus and selection
 * state with the caller. positionStream follows the focused row, which gets focus again when it is
 * rebound. lastSelect keeps the chosen row's highlight from being reset. A click recolors the row,
 * reports the adapter position to the listener copied into each holder on bind, then rebinds the
 * row at focusedItem.
 */
package com.elvanex.movie.Adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvanex.movie.R;
import com.elvanex.movie.Utils.ViewHolderUtil;
import com.squareup.picasso.Picasso;

public class StreamAdapter extends RecyclerView.Adapter<StreamAdapter.ViewHolder> {
    private static final String LOG_TAG = StreamAdapter.class.getSimpleName();

    /**
     * Each bind moves this cursor to the bound row, so code elsewhere must not rely on the
     * position it is left at.
     */
    private final Cursor cursor;
    private Context context;

    /**
     * Row that is rebound after every click; it starts as RecyclerView.NO_POSITION and changes
     * only through this public field.
     */
    public int focusedItem = RecyclerView.NO_POSITION;
    /**
     * Row whose text keeps its current color when rebound; every other row is reset to white.
     */
    public int lastSelect;
    /**
     * Adapter position of the focused row, kept up to date by the focus listener set in
     * onBindViewHolder.
     */
    public int positionStream = 0;
    private ViewHolderUtil.SetOnClickListener listener;

    public static interface SetOnClickListener extends ViewHolderUtil.SetOnClickListener {
        void onItemClick(int position);
    }

    public StreamAdapter(Cursor cursor) {
        this.cursor = cursor;
    }

    public Cursor getCursor() {
        return cursor;
    }

    @Override
    public int getItemCount() {
        // A null cursor counts as empty, so onBindViewHolder never reads from it.
        if (null != cursor)
            return cursor.getCount();
        else
            return 0;
    }


    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {

        // Columns read below: 2 is a text flag, 4 the server name and 5 an integer speed level.
        cursor.moveToPosition(position);

        cursor.getString(2);
        String server_real = cursor.getString(4);
        String caption = "";
        // A flag containing "true" anywhere shows the marker; any other value leaves the caption
        // empty.
        if (cursor.getString(2).contains("true"))
            caption = "\u2713";
        int lvl = cursor.getInt(5);
        int imgSpeed;
        // Levels 1 to 5 pick the matching icon; any other value, such as 0 or 9, falls back to the
        // level-1 icon.
        switch (lvl) {
            case 1:
                imgSpeed = R.drawable.ic_speed_01;
                break;
            case 2:
                imgSpeed = R.drawable.ic_speed_02;
                break;
            case 3:
                imgSpeed = R.drawable.ic_speed_03;
                break;
            case 4:
                imgSpeed = R.drawable.ic_speed_04;
                break;

            case 5:
                imgSpeed = R.drawable.ic_speed_05;
                break;
            default:
                imgSpeed = R.drawable.ic_speed_01;
                break;

        }

        Picasso.get()
                .load(imgSpeed)
                .into(viewHolder.imgStream);
        viewHolder.stream_name.setText("\u25e6 " + server_real);
        viewHolder.stream_qualiy.setText("");
        viewHolder.stream_cast_info.setText(caption);
        viewHolder.stream_qualiy.setBackgroundColor(Color.TRANSPARENT);
        viewHolder.stream_cast_info.setBackgroundColor(Color.TRANSPARENT);
        // The lastSelect row keeps whatever color it already has, such as the highlight set when
        // it was clicked.
        if (position != lastSelect) {
            viewHolder.stream_name.setTextColor(Color.WHITE);
            viewHolder.stream_cast_info.setTextColor(Color.WHITE);
        }
        viewHolder.parentView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b == true) {
                    // Records the focused row so that a later bind can give focus back to it.
                    positionStream = viewHolder.getAdapterPosition();
                }
            }
        });

        // Rebinding, for example after notifyItemChanged, gives focus back to the remembered row.
        if (position == positionStream) {
            viewHolder.parentView.requestFocus();
        }
        viewHolder.setItemClickListener(listener);
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.list_streaming, viewGroup, false);
        // Return a new holder instance
        return new ViewHolder(view);
    }

    public void setOnClickListener(ViewHolderUtil.SetOnClickListener listener) {
        this.listener = listener;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView stream_name;
        final TextView stream_qualiy;
        final TextView stream_cast_info;
        final ImageView imgStream;
        private ViewHolderUtil.SetOnClickListener listener;
        final View parentView;

        ViewHolder(View view) {
            super(view);

            parentView = view;

            stream_name = view.findViewById(R.id.stream_name);
            stream_qualiy = view.findViewById(R.id.stream_quality);
            stream_cast_info = view.findViewById(R.id.stream_cast_info);
            imgStream = view.findViewById(R.id.imgStream);
            view.setClickable(true);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (listener != null) {
                        // The highlight is applied only when a listener exists; without one the
                        // click does nothing.
                        stream_name.setTextColor(Color.parseColor("#9b5806"));
                        stream_cast_info.setTextColor(Color.parseColor("#9b5806"));
                        listener.onItemClick(getAdapterPosition());
                        // Rebinds the focusedItem row, and that bind resets its text to white
                        // unless it is the lastSelect row.
                        notifyItemChanged(focusedItem);
                    }
                }
            });
        }

        void setItemClickListener(ViewHolderUtil.SetOnClickListener listener) {
            this.listener = listener;
        }
    }
}
