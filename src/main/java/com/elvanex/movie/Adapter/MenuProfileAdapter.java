/*
 * Builds the navigation menu from MenuProfile entries, each row showing an icon and a title
 * inflated from a layout the caller picks. The index passed in marks the current screen: its row
 * is tinted and takes focus, and clicking the row for the screen already shown does nothing. Other
 * rows start the matching activity, pass the target's index as a string extra, and close the
 * current screen when it is a HistoryActivity. The last entry opens an external web page through
 * the system's viewer.
 */
package com.elvanex.movie.Adapter;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvanex.movie.Data.MenuProfile;
import com.elvanex.movie.R;
import com.elvanex.movie.View.Activity.CategoryActivity;
import com.elvanex.movie.View.Activity.DownloadActivity;
import com.elvanex.movie.View.Activity.GenresActivity;
import com.elvanex.movie.View.Activity.HistoryActivity;
import com.elvanex.movie.View.Activity.HomeActivity;
import com.elvanex.movie.View.Activity.SearchActivity;
import com.elvanex.movie.View.Activity.SettingActivity;

import java.util.List;

public class MenuProfileAdapter extends RecyclerView.Adapter<MenuProfileAdapter.ViewHolder> {
    /**
     * Layout resource inflated for every row; it must contain views with ids titleMenuPl and
     * iconMenuPf.
     */
    int layout;
    Context context;
    List<MenuProfile> lstMenu;
    /**
     * Marks the current screen; onBindViewHolder compares it with row positions and the click
     * cases compare it with fixed values.
     */
    int index = 0;

    public MenuProfileAdapter(int layout, Context context, List<MenuProfile> lstMenu, int index) {
        this.layout = layout;
        this.context = context;
        this.lstMenu = lstMenu;
        this.index = index;

    }

    @Override
    public int getItemCount() {
        return lstMenu.size();
    }

    /**
     * setImageTintList needs API 21, hence the annotation.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        final MenuProfile menu = lstMenu.get(position);
        // On the last row, D-pad down is sent to the view with id recycleMenuProl instead of
        // whatever view the framework would choose.
        if (holder.getAdapterPosition() == getItemCount() - 1) {
            holder.itemView.setNextFocusDownId(R.id.recycleMenuProl);
        }

        // Highlights the current screen's row and gives it focus; if index is past the end of the
        // list, no row is highlighted.
        if (index == position) {
            holder.titleMenuPl.setTextColor(context.getResources().getColor(R.color.notification_icon));
            holder.iconMenuPf.setImageTintList(context.getResources().getColorStateList(R.color.notification_icon));
            holder.itemView.requestFocus();
            if (index == 3 || index == 4 || index == 5) {
                holder.itemView.requestFocus();
            }
        }
        holder.iconMenuPf.setImageResource(menu.icon);
        holder.titleMenuPl.setText(menu.title);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every handled case replaces this intent before starting anything; an id other
                // than "0" to "7" matches no case, so the click does nothing.
                Intent intent = new Intent(context, CategoryActivity.class);
                // Simple class name of the hosting activity, used below to decide whether to
                // finish it after navigating.
                String currentContext = context.getClass().getSimpleName();
                switch (menu.id) {

                    // Id "0" opens search and passes index "1", while id "1" opens home and passes
                    // index "0", so for these two entries the menu id and the index value differ.
                    case "0":
                        if (index == 1) break;
                        try {
                            intent = new Intent(context, SearchActivity.class);
                            intent.putExtra("index", "1");
                            // REORDER_TO_FRONT brings an existing instance of the target activity
                            // to the front of the task instead of stacking a new one.
                            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            context.startActivity(intent);
                            // Finishing a HistoryActivity when leaving it keeps it out of the back
                            // stack; the cast needs the context to be an Activity. Any exception
                            // while starting is caught and ignored, so the click then has no
                            // effect.
                            if (currentContext.equals("HistoryActivity"))
                                ((Activity) context).finish();
                        } catch (Exception ex) {

                        }
                        break;
                    case "1":
                        if (index == 0) break;
                        try {
                            intent = new Intent(context, HomeActivity.class);
                            intent.putExtra("index", "0");
                            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            context.startActivity(intent);
                            if (currentContext.equals("HistoryActivity"))
                                ((Activity) context).finish();
                        } catch (Exception ex) {

                        }
                        break;
                    case "2":
                        if (index == 2) break;
                        try {
                            intent = new Intent(context, GenresActivity.class);
                            intent.putExtra("index", "2");
                            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            context.startActivity(intent);
                            if (currentContext.equals("HistoryActivity"))
                                ((Activity) context).finish();
                        } catch (Exception ex) {

                        }
                        break;
                    case "3":
                        if (index == 3) break;
                        try {

                            intent = new Intent(context, DownloadActivity.class);
                            intent.putExtra("index", "3");
                            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            context.startActivity(intent);
                            if (currentContext.equals("HistoryActivity"))
                                ((Activity) context).finish();
                        } catch (Exception ex) {

                        }
                        break;
                    case "4":
                        if (index == 4) break;
                        try {
                            // Bookmarks and History both open HistoryActivity and differ only in
                            // the title extra. With no reorder flag a new instance starts each
                            // time, and the finish below closes the old one when switching between
                            // the two lists.
                            intent = new Intent(context, HistoryActivity.class);
                            intent.putExtra("title", "Bookmarks");
                            intent.putExtra("index", "4");
                            context.startActivity(intent);
                            if (currentContext.equals("HistoryActivity"))
                                ((Activity) context).finish();
                        } catch (Exception ex) {

                        }
                        break;
                    case "5":
                        if (index == 5) break;
                        try {
                            intent = new Intent(context, HistoryActivity.class);
                            intent.putExtra("title", "History");
                            intent.putExtra("index", "5");
                            context.startActivity(intent);
                            if (currentContext.equals("HistoryActivity"))
                                ((Activity) context).finish();
                        } catch (Exception ex) {

                        }
                        break;
                    case "6":
                        if (index == 6) break;
                        try {
                            intent = new Intent(context, SettingActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            // The settings screen opens with the fadein and fadeout animations
                            // instead of the default transition.
                            ActivityOptions options = ActivityOptions.makeCustomAnimation(context, R.anim.fadein, R.anim.fadeout);
                            context.startActivity(intent, options.toBundle());
                            if (currentContext.equals("HistoryActivity"))
                                ((Activity) context).finish();
                        } catch (Exception ex) {

                        }
                        break;

                    // This entry has no index check: it always starts an ACTION_VIEW intent for a
                    // web address, which whatever app the system picks will handle, and any
                    // failure is ignored.
                    case "7":
                        try {
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/ExampleAccount"));
                            context.startActivity(intent);
                        } catch (Exception ex) {

                        }
                        break;
                }

            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates the layout given to the constructor rather than a fixed one, so the creator of
        // the adapter decides how rows look.
        View view = LayoutInflater.from(parent.getContext()).inflate(this.layout, parent, false);
        return new ViewHolder(view);
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iconMenuPf;
        TextView titleMenuPl;

        public ViewHolder(View itemView) {
            super(itemView);
            titleMenuPl = itemView.findViewById(R.id.titleMenuPl);
            iconMenuPf = itemView.findViewById(R.id.iconMenuPf);
        }
    }
}
