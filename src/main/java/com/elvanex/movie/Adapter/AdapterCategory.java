/*
 * Binds a list of MovieInfo items into poster tiles for a RecyclerView grid, each tile showing a
 * title and a cover loaded through Picasso. The constructor stores the shorter screen side in
 * size, and each holder derives its frame height from that value and the column count. Binding and
 * focus handling share positionStream: a tile that gains focus stores its position, and binding
 * that position again requests focus, so D-pad focus returns to that tile after a rebind. A
 * listener passed to setOnClickListener reaches a holder only when that holder is bound.
 */
package com.elvanex.movie.Adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvanex.movie.Data.MovieInfo;
import com.elvanex.movie.R;
import com.elvanex.movie.Utils.Utils;
import com.elvanex.movie.Utils.ViewHolderUtil;
import com.elvanex.movie.View.Activity.HomeActivity;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AdapterCategory extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<Object> lstMovie;
    int layout;
    Context context;
    private ViewHolderUtil.SetOnClickListener listener;
    int size = 120;
    public int positionStream = 0;
    int width = 0;
    int height = 0;
    int col = 0;
    boolean checkFirstLoadTV = false;
    public AdapterCategory(int layout, Context context, List<Object> lstMovie, int col) {
        this.layout = layout;
        this.context = context;
        this.lstMovie = lstMovie;
        this.col = col;

        // Reading the display needs context to be an Activity; any failure here, such as a
        // ClassCastException, is swallowed and size keeps its default of 120.
        try {
            DisplayMetrics size = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(size);

            this.size = size.widthPixels;
            // size becomes the shorter screen side, so tiles get the same size in portrait and
            // landscape; on a 1080x1920 screen it is 1080.
            if (size.widthPixels > size.heightPixels) {
                this.size = size.heightPixels;
            }
        } catch (Exception ex) {}
    }


    @Override
    public int getItemCount() {
        return lstMovie.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        Viewholder holder = (Viewholder) viewHolder;
        // Every list element must be a MovieInfo, or this cast throws ClassCastException.
        MovieInfo movie = (MovieInfo) lstMovie.get(position);
        holder.tv_title_item3.setText(movie.getName());
        // An empty cover skips Picasso and shows the default poster directly; otherwise the same
        // drawable serves as both placeholder and error image.
        if (movie.getCover().isEmpty()) {
            holder.img_title_item3.setImageResource(R.drawable.default_movie);
        } else {
            Picasso.get()
                    .load(movie.getCover())
                    .placeholder(R.drawable.default_movie).error(R.drawable.default_movie)
                    .fit()
                    .into(holder.img_title_item3);
        }

        // The handler is replaced on every bind, so a reused view records its current adapter
        // position rather than the one it was created for.
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    positionStream = holder.getAdapterPosition();
                }
            }
        });

        // positionStream starts at 0, so the first tile takes focus when it is first bound.
        if (position == positionStream) {
            holder.itemView.requestFocus();
        }
        // Holders pick up the adapter's listener only here, so a listener set after binding
        // reaches a tile on its next bind.
        holder.setItemClickListener(listener);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_third2, parent, false);
        return new Viewholder(view);
    }

    public void setOnClickListener(ViewHolderUtil.SetOnClickListener listener) {
        this.listener = listener;
    }

    public class Viewholder extends RecyclerView.ViewHolder {
        ImageView img_title_item3;
        FrameLayout frame_item3;
        TextView tv_title_item3;
        Button btn_bookmark_item;
        CardView cardview_item3;
        private ViewHolderUtil.SetOnClickListener listener;

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public Viewholder(View itemView) {
            super(itemView);
            img_title_item3 = (ImageView) itemView.findViewById(R.id.img_title_item3);
            frame_item3 = (FrameLayout) itemView.findViewById(R.id.frame_item3);
            tv_title_item3 = (TextView) itemView.findViewById(R.id.tv_title_item3);

            ViewGroup.LayoutParams layoutParams = frame_item3.getLayoutParams();
            // size/col is integer division done before scaling, so col must not be 0; with size
            // 1080 and col 3 the frame is 360 * 1.5 = 540 px tall.
            layoutParams.height = (int) Math.round((size/col) * 1.5);

            btn_bookmark_item = (Button) itemView.findViewById(R.id.btn_bookmark_item);
            btn_bookmark_item.getLayoutParams().height = (int) Utils.pxFromDp(context,40);
            btn_bookmark_item.getLayoutParams().width = (int) Utils.pxFromDp(context,40);

            itemView.setFocusable(true);
            itemView.setClickable(true);

            if (HomeActivity.isTV) {
                // On TV the tile starts at a fixed 466 px until a measured width is known.
                itemView.getLayoutParams().height = 466;
                if (!checkFirstLoadTV) {
                    // Measurement waits until after layout through post. Holders created before
                    // the first runnable runs post their own as well, and once the flag is set,
                    // later holders reuse the stored height; a 300 px wide tile becomes 450 px
                    // tall.
                    itemView.post(new Runnable() {
                        @Override
                        public void run() {
                            width = itemView.getMeasuredWidth();
                            height = (int) (width * 1.5);
                            checkFirstLoadTV = true;
                            itemView.getLayoutParams().height = height;
                        }
                    });
                } else {
                    itemView.getLayoutParams().height = height;
                }
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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
