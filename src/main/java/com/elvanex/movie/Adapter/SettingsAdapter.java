/*
 * Lists settings entries, each row showing a MenuProfile icon and title inflated from a layout the
 * caller supplies. Tapping a row reports its current adapter position to the listener set with
 * setOnClickListener; while no listener is set, taps do nothing.
 */
package com.elvanex.movie.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvanex.movie.Data.MenuProfile;
import com.elvanex.movie.R;
import com.elvanex.movie.Utils.ViewHolderUtil;

import java.util.List;

public class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.ViewHolder> {

    int layout;
    Context context;
    List<MenuProfile> lstMenu;
    /**
     * Read when a row is clicked, not when it is bound, so a listener set later also applies to
     * rows already on screen.
     */
    ViewHolderUtil.SetOnClickListener listener;

    public SettingsAdapter(int layout, Context context, List<MenuProfile> lstMenu) {
        this.layout = layout;
        this.context = context;
        this.lstMenu = lstMenu;
    }

    @Override
    public int getItemCount() {
        return lstMenu.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final MenuProfile menu = lstMenu.get(position);

        holder.iconMenuPf.setImageResource(menu.icon);
        holder.titleMenuPl.setText(menu.title);
        // The listener is also stored on the holder, but the click handler below reads the
        // adapter's field instead.
        holder.setItemClickListener(listener);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (listener != null) {
                    // The position is taken at click time so it stays right after items move;
                    // RecyclerView may return NO_POSITION here while changes are still pending.
                    listener.onItemClick(holder.getAdapterPosition());
                }
            }
        });

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The layout must contain views with ids titleMenuPl and iconMenuPf for the holder's
        // fields to be found.
        View view = LayoutInflater.from(parent.getContext()).inflate(this.layout, parent, false);
        return new ViewHolder(view);
    }

    public void setOnClickListener(ViewHolderUtil.SetOnClickListener listener) {
        this.listener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder  {
        TextView titleMenuPl;
        ImageView iconMenuPf;

        private ViewHolderUtil.SetOnClickListener listener;

        public ViewHolder(View itemView) {
            super(itemView);
            titleMenuPl = itemView.findViewById(R.id.titleMenuPl);
            iconMenuPf = itemView.findViewById(R.id.iconMenuPf);
        }

        void setItemClickListener(ViewHolderUtil.SetOnClickListener listener) {
            this.listener = listener;
        }
    }

}
