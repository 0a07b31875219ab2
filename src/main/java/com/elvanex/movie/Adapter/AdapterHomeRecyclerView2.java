/*
 * Feeds a finite RecyclerView of MovieInfo cards that show only a cover image loaded with Picasso.
 * onCreateViewHolder sizes each card for TV or phone. onBindViewHolder loads the image and sets
 * D-pad focus targets. Each Viewholder's own click handler reports the adapter position to the
 * listener it was handed at bind time, so setOnClickListener reaches a holder only at its next
 * bind.
 */
package com.elvanex.movie.Adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elvanex.movie.Common.FocusRelativeLayout;
import com.elvanex.movie.Data.MovieInfo;
import com.elvanex.movie.R;
import com.elvanex.movie.Utils.Utils;
import com.elvanex.movie.Utils.ViewHolderUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AdapterHomeRecyclerView2 extends RecyclerView.Adapter<AdapterHomeRecyclerView2.Viewholder>{

    int layout;
    Context context;
    List<Object> lstMovieInfo;
    String type;
    boolean checkLeft = false;

    private ViewHolderUtil.SetOnClickListener  listener;

    public AdapterHomeRecyclerView2(int layout, Context context, List<Object> obj) {
        this.layout = layout;
        this.context = context;
        this.lstMovieInfo = obj;
    }

    @Override
    public int getItemCount() {
        // No wrapping: adapter positions map one-to-one to list indexes.
        return lstMovieInfo.size();
    }

    @Override
    public Viewholder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(layout,viewGroup,false);

        // The context must be an Activity for this cast. TV cards are 5:4: a width of 400 px gives
        // a height of 320.
        if(Utils.isTV((Activity) context)){
            view.setPadding((int)Utils.pxFromDp(context, 5),(int)Utils.pxFromDp(context, 15),0,(int)Utils.pxFromDp(context, 15));
            view.getLayoutParams().width = (int) Utils.setItemRecyclerTopicEvent(context);
            view.getLayoutParams().height = (int)(0.8 * (int)Utils.setItemRecyclerTopicEvent(context));
        }else{
            // Phone cards get 3 dp left and top padding only, and a height of width / 1.875.
            view.setPadding((int) Utils.pxFromDp(context,3),(int)Utils.pxFromDp(context,3),(int)Utils.pxFromDp(context,0) ,0);
            view.getLayoutParams().width = (int) Utils.setItemRecyclerTopicEvent(context);
            view.getLayoutParams().height = (int)(((int) Utils.setItemRecyclerTopicEvent(context)) /1.875);
        }

        return new Viewholder(view);
    }

    @Override
    public void onBindViewHolder(final Viewholder holder, final int i) {
        MovieInfo data = (MovieInfo)lstMovieInfo.get(i);
        // An empty cover URL shows the default image without a request.
        if(data.getCover().isEmpty()){
            holder.imageCategory.setImageResource(R.drawable.default_movie);
        }else {
            // The default image also serves as placeholder and as the image on load error.
            Picasso.get().load(data.getCover()).error(R.drawable.default_movie)
                    .placeholder(R.drawable.default_movie)
                    .fit()
                    .into(holder.imageCategory);
        }

        // Hands the adapter's current listener to the holder, whose click handler reads it.
        holder.setItemClickListener(listener);
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onFocusChange(View view, boolean b) {
                // Only the last item sends right-focus to btnPopularMore, so D-pad right at the
                // end of the row leaves it.
                if(holder.getAdapterPosition() == getItemCount() - 1){
                    holder.itemView.setNextFocusRightId(R.id.btnPopularMore);
                }
            }
        });
        // Down from any card goes to btnPopularMore.
        holder.itemView.setNextFocusDownId(R.id.btnPopularMore);
    }


    public class Viewholder extends RecyclerView.ViewHolder{
        ImageView imageCategory;
        FocusRelativeLayout lnr_item1;
        private ViewHolderUtil.SetOnClickListener  listener;

        public Viewholder(View itemView) {
            super(itemView);
            imageCategory = itemView.findViewById(R.id.imageCategory);
            lnr_item1 = itemView.findViewById(R.id.lnr_item1);

            // The click handler is attached once per holder at creation and reads the holder's
            // listener field at click time. While that field is null, clicks do nothing.
            itemView.setClickable(true);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The adapter position equals the list index here, since nothing wraps.
                    if (listener != null)
                        listener.onItemClick(Viewholder.this.getAdapterPosition());
                }
            });
        }

        void setItemClickListener(ViewHolderUtil.SetOnClickListener listener) {
            this.listener = listener;
        }
    }

    public void setOnClickListener(ViewHolderUtil.SetOnClickListener listener) {
        this.listener = listener;
    }

}
