/*
 * Feeds a horizontal RecyclerView of MovieInfo cards, each showing a cover image loaded with
 * Picasso and a title. The constructor fixes the item count. With loop false the count stays at
 * Integer.MAX_VALUE and MIDDLE marks a start position aligned to item 0; with loop true the count
 * is the list size. Every adapter position is reduced modulo the list size before indexing, so
 * positions far past the list repeat it. onCreateViewHolder sizes each card for TV or phone, and
 * onBindViewHolder fills it and wires focus and clicks to the listener given through
 * setOnClickListener.
 */
package com.elvanex.movie.Adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvanex.movie.Common.FocusRelativeLayout;
import com.elvanex.movie.Data.MovieInfo;
import com.elvanex.movie.R;
import com.elvanex.movie.Utils.Utils;
import com.elvanex.movie.Utils.ViewHolderUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AdapterHomeRecyclerView1 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    int layout;
    Context context;
    /**
     * Elements are cast to MovieInfo on bind. The list reference is stored as given, so later
     * changes to it show at the next bind.
     */
    public List<Object> lstMovieInfo;
    /**
     * Stays 0 when loop is true; only the loop false branch sets it.
     */
    public int MIDDLE = 0;
    /**
     * Divisor for MIDDLE. It stays 1 for an empty list, so the modulo never divides by zero and
     * MIDDLE becomes HALF_MAX_VALUE.
     */
    public int sizeItem = 1;
    /**
     * This adapter's count for a non-empty list (an empty one has none): the list size with loop
     * true, else Integer.MAX_VALUE.
     */
    public int leng = Integer.MAX_VALUE;
    /**
     * Half of Integer.MAX_VALUE: 2147483647 / 2 = 1073741823.
     */
    public static final int HALF_MAX_VALUE = Integer.MAX_VALUE / 2;

    private ViewHolderUtil.SetOnClickListener  listener;

    public AdapterHomeRecyclerView1(int layout, Context context, List<Object> obj, boolean loop) {
        this.layout = layout;
        this.context = context;
        this.lstMovieInfo = obj;
        // With loop false and 10 items: 1073741823 % 10 = 3, so MIDDLE = 1073741820, and
        // 1073741820 % 10 = 0 maps to the first item.
        if(!loop){
            if(lstMovieInfo.size()>0){
                sizeItem = lstMovieInfo.size();
            }
            // middle of the virtually endless list, aligned to the first item
            MIDDLE = HALF_MAX_VALUE - (HALF_MAX_VALUE % sizeItem);
        }else {
            leng = obj.size();
        }
    }

    @Override
    public int getItemCount() {
        // An empty list reports 0 whatever leng holds.
        return lstMovieInfo.size()>0? leng:0;
    }

    @Override
    public int getItemViewType(int position) {
        // Maps any position into the list; for example, 1073741823 with 10 items gives index 3.
        // Every position gets view type 0.
        int pos = lstMovieInfo.size()>0? position%lstMovieInfo.size():position;

        lstMovieInfo.get(pos);
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int adapterPosition) {
        int position = lstMovieInfo.size()>0?adapterPosition%lstMovieInfo.size():adapterPosition;
        // getItemViewType returns 0 for every position, so this body runs on each bind.
        if(getItemViewType(position)!=1){
            // Any exception while binding is caught and dropped, such as an element that is not a
            // MovieInfo or a null cover. The recycled view then keeps what it showed before.
            try{
                final Viewholder holder = (Viewholder)viewHolder;
                MovieInfo data = (MovieInfo)lstMovieInfo.get(position);
                // Covers shorter than five characters, including an empty string, get the default
                // image without any network request.
                if(data.getCover().length()<5){
                    holder.img_title_item2.setImageResource(R.drawable.default_movie);
                }else {
                    try {
                        Picasso.get().load(data.getCover()).error(R.drawable.loadingrectangle).placeholder(R.drawable.loadingrectangle).fit().into(holder.img_title_item2);
                    }catch (Exception e){
                        holder.img_title_item2.setImageResource(R.drawable.default_movie);
                    }
                }
                holder.tv_title_item2.setText(data.getName());

                holder.setItemClickListener(listener);

                holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public void onFocusChange(View view, boolean b) {
                        // Only the holder at the last adapter position routes right-focus to
                        // rcv_second. That position is Integer.MAX_VALUE - 1 while leng keeps its
                        // initial value.
                        if(holder.getAdapterPosition() == getItemCount() - 1){
                            holder.itemView.setNextFocusRightId(R.id.rcv_second);
                        }
                    }
                });
                holder.itemView.setClickable(true);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The listener gets the raw adapter position, not the list index, so with
                        // leng at Integer.MAX_VALUE it can be far above the list size. The
                        // adapter's listener field is read when the click happens.
                        if (listener != null)
                            listener.onItemClick(holder.getAdapterPosition());
                    }
                });
            }catch (Exception ex){

            }

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflating with the parent but without attaching gives the view layout params, which the
        // size changes below edit.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(layout,viewGroup,false);
        // The context must be an Activity for this cast. On TV the card gets a 4:3 box: a width of
        // 400 px gives a height of 300.
        if(Utils.isTV((Activity) context)){
            view.setPadding((int) Utils.pxFromDp(context, 5),(int)Utils.pxFromDp(context, 15),0,(int)Utils.pxFromDp(context, 15));
            view.getLayoutParams().width = (int) Utils.setItemRecyclerTopPick(context);
            view.getLayoutParams().height = (int)(0.75 * (int)Utils.setItemRecyclerTopPick(context));
        }else{
            view.setPadding((int) Utils.pxFromDp(context,3),(int) Utils.pxFromDp(context,3),0,(int) Utils.pxFromDp(context,3));
            view.getLayoutParams().width = (int) Utils.setItemRecyclerTopPick(context);
            // Phones use a flatter box: 400 / 1.875 = 213.3, truncated to 213.
            view.getLayoutParams().height = (int)(((int)Utils.setItemRecyclerTopPick(context)) /1.875);
        }
        return new Viewholder(view);
    }

    /**
     * Keeps the card's image, title and lnr_item1 views found once at creation, so binds skip
     * findViewById.
     */
    public class Viewholder extends RecyclerView.ViewHolder{
        ImageView img_title_item2;
        TextView tv_title_item2;
        FocusRelativeLayout lnr_item1;
        private ViewHolderUtil.SetOnClickListener  listener;

        public Viewholder(View itemView) {
            super(itemView);
            img_title_item2 = itemView.findViewById(R.id.img_title_item2);
            lnr_item1 = itemView.findViewById(R.id.lnr_item1);
            tv_title_item2 = itemView.findViewById(R.id.tv_title_item2);
        }

        /**
         * Copied from the adapter on each bind; the click handler set in onBindViewHolder reads
         * the adapter's own field instead.
         */
        void setItemClickListener(ViewHolderUtil.SetOnClickListener listener) {
            this.listener = listener;
        }
    }

    public void setOnClickListener(ViewHolderUtil.SetOnClickListener listener) {
        this.listener = listener;
    }
}
