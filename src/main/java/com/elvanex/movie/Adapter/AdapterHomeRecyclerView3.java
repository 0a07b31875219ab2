/*
 * Feeds a finite RecyclerView of portrait MovieInfo cards with a cover image and title, for one of
 * the home rows chosen by the type string. The constructor reads the display metrics into size.
 * onCreateViewHolder sizes each card at a 2:3 ratio and pads it for TV or phone. onBindViewHolder
 * fills the card and installs a focus listener that routes D-pad up, down and right to the
 * controls of neighbouring rows. Clicks go through a handler set in the Viewholder constructor,
 * which reports the adapter position to the listener passed on at bind.
 */
package com.elvanex.movie.Adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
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

public class AdapterHomeRecyclerView3 extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    int layout;
    Context context;
    List<Object> lstMovie;
    String type;
    /**
     * Replaced in the constructor by the shorter screen side in pixels.
     */
    int size = 120;

    private ViewHolderUtil.SetOnClickListener  listener;

    public AdapterHomeRecyclerView3(int layout, Context context, List<Object> obj, String type) {
        this.layout = layout;
        this.context = context;
        this.lstMovie = obj;
        this.type = type;

        // The context must be an Activity for the window manager lookup. On a 1920 x 1080 display,
        // size becomes 1080, the smaller side.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        size = dm.widthPixels;
        if (dm.widthPixels > dm.heightPixels) {
            size = dm.heightPixels;
        }
    }

    @Override
    public int getItemCount() {
        return lstMovie.size();
    }



    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(layout,viewGroup,false);
        // Height is 1.5 times the width: 200 px wide gives 300 px tall.
        view.getLayoutParams().width = (int) Utils.setItemRecyclerType(context);
        view.getLayoutParams().height = (int)(1.5 * (int)Utils.setItemRecyclerType(context));
        Viewholder viewholder = new Viewholder(view);
        // TV cards get 8 dp padding on left, top and bottom; phones get 3 dp.
        if(Utils.isTV((Activity) context)){
            view.setPadding((int) Utils.pxFromDp(context,8),(int)Utils.pxFromDp(context,8),0,(int)Utils.pxFromDp(context,8));
        }else{
            view.setPadding((int) Utils.pxFromDp(context,3),(int)Utils.pxFromDp(context,3),0,(int)Utils.pxFromDp(context, 3));
        }
        return viewholder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        Viewholder holder = (Viewholder)viewHolder;
        // Elements must be MovieInfo, as the cast throws otherwise.
        MovieInfo data = (MovieInfo)lstMovie.get(position);
        holder.tv_title_item3.setText(data.getName());
        // An empty cover shows the default image without a request. The default also serves as
        // placeholder and error image.
        if(data.getCover().isEmpty()){
            holder.img_title_item3.setImageResource(R.drawable.default_movie);
        }else {
            Picasso.get().load(data.getCover()).error(R.drawable.default_movie)
                    .placeholder(R.drawable.default_movie)
                    .fit()
                    .into(holder.img_title_item3);
        }
        if(data.getCover()!=null)
        {
            holder.setItemClickListener(listener);

            // The focus targets are set on every focus change, gain or loss, so they are in place
            // when D-pad navigation leaves the card.
            holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    // type is compared with fixed strings. A value other than popular, trending or
                    // lastupdate leaves focus routing at the view defaults.
                    if (type.equals("popular")) {
                        holder.itemView.setNextFocusDownId(R.id.btnTrendingMore);
                        holder.itemView.setNextFocusUpId(R.id.btnPopularMore);
                        // Only the last card sends right-focus onward, here to the next row's
                        // button.
                        if (holder.getAdapterPosition() == getItemCount() - 1) {
                            holder.itemView.setNextFocusRightId(R.id.btnTrendingMore);
                        }
                    }else if (type.equals("trending")) {
                        holder.itemView.setNextFocusDownId(R.id.btnLastUpdateMore);
                        holder.itemView.setNextFocusUpId(R.id.btnTrendingMore);
                        if (holder.getAdapterPosition() == getItemCount() - 1) {
                            holder.itemView.setNextFocusRightId(R.id.btnLastUpdateMore);
                        }
                    }
                    else if (type.equals("lastupdate")) {
                        // The lastupdate row passes focus down to rcv_fifth, and right from its
                        // last card as well.
                        holder.itemView.setNextFocusDownId(R.id.rcv_fifth);
                        holder.itemView.setNextFocusUpId(R.id.btnLastUpdateMore);
                        if (holder.getAdapterPosition() == getItemCount() - 1) {
                            holder.itemView.setNextFocusRightId(R.id.rcv_fifth);
                        }
                    }
                }
            });
        }
    }

    @Override
    public long getItemId(int position) {
        // Item ids equal positions, so an id names a slot rather than a movie.
        return position;
    }

    public class Viewholder extends RecyclerView.ViewHolder {
        ImageView img_title_item3;
        RelativeLayout frame_item3;
        TextView tv_title_item3;
        Button btn_bookmark_item;
        private ViewHolderUtil.SetOnClickListener  listener;

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public Viewholder(View itemView) {
            super(itemView);
            img_title_item3 = itemView.findViewById(R.id.img_title_item3);
            frame_item3 = itemView.findViewById(R.id.frame_item3);
            tv_title_item3 = itemView.findViewById(R.id.tv_title_item3);
            btn_bookmark_item = itemView.findViewById(R.id.btn_bookmark_item);
            // Clicks report getAdapterPosition to the listener handed over at bind; before any
            // bind the field is null and clicks do nothing.
            itemView.setClickable(true);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null)
                        listener.onItemClick(Viewholder.this.getAdapterPosition());
                }
            });
        }

        void setItemClickListener(ViewHolderUtil.SetOnClickListener listener) {
            this.listener = listener;
        }

    }

    /**
     * Holders pick this up at their next bind.
     */
    public void setOnClickListener(ViewHolderUtil.SetOnClickListener listener) {
        this.listener = listener;
    }
}
