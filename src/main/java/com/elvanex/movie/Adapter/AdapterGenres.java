/*
 * Binds GenresInfo entries into image cards with an upper-cased name, inflating the layout
 * resource passed to the constructor. The constructor stores the shorter screen side in size,
 * which sets card heights on phones. When HomeActivity.isTV is set, widths and heights come from
 * Utils.setItemRecyclerTopicEvent instead. Each holder keeps its own click listener, copied from
 * the adapter on every bind and called with the holder's adapter position.
 */
package com.elvanex.movie.Adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvanex.movie.Data.GenresInfo;
import com.elvanex.movie.R;
import com.elvanex.movie.Utils.Utils;
import com.elvanex.movie.Utils.ViewHolderUtil;
import com.elvanex.movie.View.Activity.HomeActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AdapterGenres extends RecyclerView.Adapter<AdapterGenres.Viewholder> {
    ArrayList<GenresInfo> lstGenres;
    int width = 0;
    int height = 0;
    int layout;
    Context context;
    private ViewHolderUtil.SetOnClickListener listener;
    public int size = 120;

    public AdapterGenres(int layout, Context context, ArrayList<GenresInfo> lstGenres) {
        this.layout = layout;
        this.context = context;
        this.lstGenres = lstGenres;
        // context must be an Activity, and a failed cast here is not caught. size becomes the
        // shorter side, for example 1080 on a 1080x1920 screen.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        size = displayMetrics.widthPixels;
        if (displayMetrics.widthPixels > displayMetrics.heightPixels) {
            size = displayMetrics.heightPixels;
        }

    }

    @Override
    public int getItemCount() {
        return this.lstGenres.size();
    }

    public void onBindViewHolder(Viewholder viewholder, int i) {
        GenresInfo item = this.lstGenres.get(i);
        // toUpperCase without arguments uses the default locale, so the shown text can vary with
        // the device language.
        viewholder.tv_genres.setText(item.getName().toUpperCase());
        // An empty image uses default_movie directly, while a pending or failed download shows
        // loadingrectangle instead.
        if (item.getImage().isEmpty()) {
            viewholder.img_genres.setImageResource(R.drawable.default_movie);
        } else {
            Picasso.get()
                    .load(item.getImage())
                    .placeholder(R.drawable.loadingrectangle).error(R.drawable.loadingrectangle)
                    .fit()
                    .into(viewholder.img_genres);
        }
        // Holders get the adapter's listener only on bind, so a listener set later reaches a card
        // on its next bind.
        viewholder.setItemClickListener(listener);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public Viewholder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflating against the parent without attaching gives the root view layout params. The
        // layout must contain img_genres, tv_genres and cardview_genres, plus frame_genres outside
        // TV mode, because the holder and binder use them without null checks.
        return new Viewholder(LayoutInflater.from(viewGroup.getContext()).inflate(this.layout, viewGroup, false));
    }

    public void setOnClickListener(ViewHolderUtil.SetOnClickListener listener) {
        this.listener = listener;
    }

    public class Viewholder extends RecyclerView.ViewHolder {
        Button btn_bookmark_item;
        ImageView img_genres;
        FrameLayout frame_genres;
        TextView tv_genres;
        CardView cardview_genres;
        LinearLayout lnr_genres;
        private ViewHolderUtil.SetOnClickListener listener;

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public Viewholder(View view) {
            super(view);
            img_genres = (ImageView) view.findViewById(R.id.img_genres);
            tv_genres = (TextView) view.findViewById(R.id.tv_genres);
            cardview_genres = (CardView) view.findViewById(R.id.cardview_genres);
            lnr_genres = (LinearLayout) view.findViewById(R.id.lnr_genres);

            // In phone mode the frame and the image both get half the shorter screen side, for
            // example round(1080 * 0.5) = 540 px.
            if (!HomeActivity.isTV) {
                frame_genres = (FrameLayout) view.findViewById(R.id.frame_genres);
                ViewGroup.LayoutParams layoutParams2 = frame_genres.getLayoutParams();
                layoutParams2.height = (int) Math.round(size * 0.5);

                ViewGroup.LayoutParams layoutParams1 = img_genres.getLayoutParams();
                layoutParams1.height = (int) Math.round(size * 0.5);

                // The card's params are replaced with full width, content height and zero margins,
                // which drops any size or margins set for it in the layout XML.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT
                );
                layoutParams.setMargins(0, 0, 0, 0);
                cardview_genres.setLayoutParams(layoutParams);

            } else {
                // In TV mode card and image share the width from Utils.setItemRecyclerTopicEvent
                // and get 0.6 of it as height after truncation to int, so 300.9 gives 300 x 180.
                cardview_genres.getLayoutParams().width = (int) Utils.setItemRecyclerTopicEvent(context);
                ViewGroup.LayoutParams layoutParams1 = cardview_genres.getLayoutParams();
                layoutParams1.height = (int) ((int) Utils.setItemRecyclerTopicEvent(context) * 0.6);

                img_genres.getLayoutParams().width = (int) Utils.setItemRecyclerTopicEvent(context);
                layoutParams1 = img_genres.getLayoutParams();
                layoutParams1.height = (int) ((int) Utils.setItemRecyclerTopicEvent(context) * 0.6);
            }

            // This fires whenever the image is laid out and stores its latest size in the
            // adapter-wide fields; it goes with the image's view.
            img_genres.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    AdapterGenres.this.width = Viewholder.this.img_genres.getWidth();
                    AdapterGenres.this.height = Viewholder.this.img_genres.getHeight();
                }
            });
            view.setClickable(true);
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The listener may still be null if no bind has happened; the position passed
                    // may be NO_POSITION (-1) during a pending update.
                    if (Viewholder.this.listener != null) {
                        Viewholder.this.listener.onItemClick(Viewholder.this.getAdapterPosition());
                    }
                }
            });


        }

        void setItemClickListener(ViewHolderUtil.SetOnClickListener listener) {
            this.listener = listener;
        }
    }
}
