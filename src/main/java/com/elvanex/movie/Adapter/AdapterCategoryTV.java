/*
 * Binds MovieInfo items into fixed-width poster tiles for a TV-style RecyclerView, sizing title
 * and cover from Utils.setItemRecyclerType. Binding and focus share positionStream: a focused tile
 * records its position, and rebinding that position pulls focus back to it, except at position 0.
 * The focus handler also decides where D-pad Up goes for each tile. Clicks go through a listener
 * copied from the adapter into each holder on bind and receive the holder's adapter position.
 */
package com.elvanex.movie.Adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvanex.movie.Data.MovieInfo;
import com.elvanex.movie.R;
import com.elvanex.movie.Utils.Utils;
import com.elvanex.movie.Utils.ViewHolderUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AdapterCategoryTV extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<Object> lstMovie;
    Context context;
    private ViewHolderUtil.SetOnClickListener listener;
    int size = 120;
    public int positionStream = 0;
    int width = 0;
    int height = 0;

    public AdapterCategoryTV(Context context, List<Object> lstMovie) {
        this.context = context;
        this.lstMovie = lstMovie;

        // The context must be an Activity; a failed cast here is not caught, so the constructor
        // throws.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        size = displayMetrics.widthPixels;
        if (displayMetrics.widthPixels > displayMetrics.heightPixels) {
            size = displayMetrics.heightPixels;
        }
    }

    @Override
    public int getItemCount() {
        return lstMovie.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        Viewholder holder = (Viewholder) viewHolder;
        // Every element must be a MovieInfo, or this cast throws ClassCastException.
        MovieInfo movie = (MovieInfo) lstMovie.get(position);
        holder.tv_title_item3.setText(movie.getName());
        // An empty cover shows the default poster without a network request; otherwise the default
        // doubles as placeholder and error image.
        if (movie.getCover().isEmpty()) {
            holder.img_title_item3.setImageResource(R.drawable.default_movie);
        } else {
            Picasso.get()
                    .load(movie.getCover())
                    .placeholder(R.drawable.default_movie).error(R.drawable.default_movie)
                    .fit()
                    .into(holder.img_title_item3);
        }
        // The handler is replaced on each bind so it always reads the holder's current adapter
        // position.
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    positionStream = holder.getAdapterPosition();
                }

                // The check uses the host's simple class name. In SearchActivity, the first five
                // positions send D-pad Up to the search action; a reused tile further down does not.
                String currentContext = context.getClass().getSimpleName();
                if(holder.getAdapterPosition()<5 && currentContext.equals("SearchActivity")) {
                    holder.itemView.setNextFocusUpId(R.id.action_search);
                } else {
                    holder.itemView.setNextFocusUpId(View.NO_ID);
                }
            }
        });
        // Holders take the adapter's listener only here, so a later setOnClickListener call
        // reaches a tile on its next bind.
        holder.setItemClickListener(listener);
        // Excluding 0 keeps the initial value of positionStream from pulling focus to the first
        // tile when the list first appears. Once another tile has had focus, rebinding that
        // position restores focus there.
        if (position == positionStream && position != 0) {
            holder.itemView.requestFocus();
        }
    }

    @NonNull
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // With a null root the item view gets no layout params from inflation, so RecyclerView
        // generates default ones when it adds the view; the child views' params from the row
        // layout still exist and are resized below.
        View view = View.inflate(this.context, R.layout.row_third, null);
        return new Viewholder(view);
    }

    public void setOnClickListener(ViewHolderUtil.SetOnClickListener listener) {
        this.listener = listener;
    }


    public class Viewholder extends RecyclerView.ViewHolder {
        ImageView img_title_item3;
        RelativeLayout frame_item3;
        TextView tv_title_item3;
        Button btn_bookmark_item;
        private ViewHolderUtil.SetOnClickListener listener;

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public Viewholder(View itemView) {
            super(itemView);
            img_title_item3 = (ImageView) itemView.findViewById(R.id.img_title_item3);
            frame_item3 = (RelativeLayout) itemView.findViewById(R.id.frame_item3);

            tv_title_item3 = (TextView) itemView.findViewById(R.id.tv_title_item3);
            btn_bookmark_item = (Button) itemView.findViewById(R.id.btn_bookmark_item);
            // Title and poster both take the width returned by Utils.setItemRecyclerType, so the
            // caption is exactly as wide as the poster.
            tv_title_item3.getLayoutParams().width = (int) Utils.setItemRecyclerType(context);
            img_title_item3.getLayoutParams().width = (int) Utils.setItemRecyclerType(context);
            ViewGroup.LayoutParams layoutParams = img_title_item3.getLayoutParams();
            // The width is truncated to int before scaling: 200.7 becomes 200, and the poster is
            // 300 px tall.
            layoutParams.height = (int) ((int) Utils.setItemRecyclerType(context) * 1.5);
            // This fires whenever the poster is laid out and overwrites the adapter-wide
            // width/height with the latest poster size; it goes with the poster's view.
            img_title_item3.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    width = img_title_item3.getWidth();
                    height = img_title_item3.getHeight();
                }
            });
            itemView.setClickable(true);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The null check keeps a click on a never-bound holder from failing; the
                    // position sent may be NO_POSITION (-1) while an adapter update is pending.
                    if (listener != null) {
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
