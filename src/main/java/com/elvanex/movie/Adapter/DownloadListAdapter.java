/*
 * Lists download records from a Cursor, one row per record, showing status, a thumbnail, and movie
 * and episode names, with play, retry and delete buttons. The cursor and context are static, so
 * every instance and every ViewHolder share the cursor last passed to a constructor.
 * onBindViewHolder moves that cursor to the row and reads columns 2 (display name), 5 (status) and
 * 6 (thumbnail URL). Button clicks report the adapter position and an action code to the listener
 * set through setOnClickListener, which reaches holders when they bind.
 */
package com.elvanex.movie.Adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvanex.movie.Listener.ViewHolderUtilDownload;
import com.elvanex.movie.R;
import com.elvanex.movie.Utils.RoundedTransformation;
import com.elvanex.movie.View.Activity.HomeActivity;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

public class DownloadListAdapter extends RecyclerView.Adapter<DownloadListAdapter.ViewHolder> {
    private static final String LOG_TAG = DownloadListAdapter.class.getSimpleName();
    /**
     * Static: creating another adapter replaces the cursor that all instances and the retry
     * buttons read.
     */
    private static Cursor cursor;
    private static Context context;

    private ViewHolderUtilDownload.SetOnClickListener listener;

    @Override
    public int getItemCount() {

        // A null cursor reports an empty list.
        if (cursor != null) return cursor.getCount();
        return 0;
    }

    public Cursor getCursor() {
        return cursor;
    }

    public DownloadListAdapter(Cursor cursor, Context context) {
        DownloadListAdapter.cursor = cursor;
        DownloadListAdapter.context = context;
    }

    @Override
    public void onBindViewHolder(final DownloadListAdapter.ViewHolder holder, int position) {
        // Binding moves the shared cursor, so afterwards it sits on the last bound row.
        cursor.moveToPosition(position);

        String status = "";
        String displayName = cursor.getString(2);
        // Status is a substring test. Any value containing -1 is Failed, any other containing 0 is
        // Downloading (for example 10 or 100), and the rest is Complete.
        if (cursor.getString(5).contains("-1")) {
            status = "Failed";
            // Retry stays hidden in every state; Play shows only for Complete.
            holder.btnPlay.setVisibility(View.GONE);
            holder.btnRetry.setVisibility(View.GONE);
        } else if (cursor.getString(5).contains("0")) {
            status = "Downloading";
            holder.btnPlay.setVisibility(View.GONE);
            holder.btnRetry.setVisibility(View.GONE);
        } else {
            status = "Complete";
            holder.btnPlay.setVisibility(View.VISIBLE);
            holder.btnRetry.setVisibility(View.GONE);
        }
        holder.status.setText(status);
        final String url = cursor.getString(6);
        // An empty URL shows the default image without a request.
        if (url.isEmpty()) {
            holder.episode_thumb.setImageResource(R.drawable.default_movie);
        } else {
            // try the offline cache first, then fall back to the network
            Picasso.get().load(url)
                .networkPolicy(NetworkPolicy.OFFLINE)
                .transform(new RoundedTransformation(10, 10))
                .fit()
                .centerCrop()
                .placeholder(R.drawable.default_movie)
                .into(holder.episode_thumb, new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError(Exception e) {
                    // The network fallback has no rounded-corner transform, so only cache hits
                    // come out rounded. If this load fails too, the default image shows.
                    Picasso.get().load(url)
                            .error(R.drawable.default_movie).fit()
                            .centerCrop()
                            .into(holder.episode_thumb, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(Exception e) {

                        }
                    });
                }
            });
        }
        holder.episode_thumb.setAdjustViewBounds(true);
        displayName = displayName.trim();
        String tenTap = "";
        String tenPhim = displayName;
        // A name like Episode 3:::My Movie splits into episode Episode 3 and movie My Movie. Only
        // the first two parts are used, and names without ::: hide the episode line.
        if (displayName.contains(":::")) {
            String[] data = displayName.split(":::");
            tenTap = data[0];
            tenPhim = data[1];
            holder.episode_name.setText(tenTap);
            holder.episode_name.setVisibility(View.VISIBLE);
        } else {
            holder.episode_name.setVisibility(View.GONE);
        }
        // Only the movie part is trimmed; the episode part keeps any spaces next to the separator.
        holder.movie_name.setText(tenPhim.trim());
        // The holder takes the adapter's listener at bind time.
        holder.setItemClickListener(listener);
    }


    @Override
    public DownloadListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // This local context shadows the static field and comes from the parent.
        Context context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.list_download, parent, false);
        // When the static HomeActivity.isTV flag is set, each row gets a bottom border.
        if (HomeActivity.isTV) {
            view.setBackground(context.getResources().getDrawable(R.drawable.border_bottom));
        }
        return new DownloadListAdapter.ViewHolder(view);
    }

    /**
     * Static nested class, so it reaches the cursor only through the static field.
     */
    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {
        final Button btnPlay, btnDel, btnRetry;
        final TextView episode_name, movie_name, status;
        final ImageView episode_thumb;

        private ViewHolderUtilDownload.SetOnClickListener listener;

        ViewHolder(View view) {
            super(view);
            episode_name = view.findViewById(R.id.episode_name_download);
            movie_name = view.findViewById(R.id.tvCity);
            status = view.findViewById(R.id.tvCondition);
            episode_thumb = view.findViewById(R.id.list_image);
            btnPlay = (Button) view.findViewById(R.id.download_play);
            btnDel = (Button) view.findViewById(R.id.download_del);
            btnRetry = (Button) view.findViewById(R.id.download_retry);

            view.setClickable(true);
            // Tapping the row itself does nothing; only the buttons report actions.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            // Action codes: 0 play, 1 retry, 2 delete.
            btnPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null)
                        listener.onItemClick(getAdapterPosition(), 0);
                }
            });
            btnDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null)
                        listener.onItemClick(getAdapterPosition(), 2);
                }
            });
            btnRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Retry also moves the shared cursor to this row before notifying, so the
                    // listener can read the record through getCursor.
                    cursor.moveToPosition(getAdapterPosition());
                    if (listener != null)
                        listener.onItemClick(getAdapterPosition(), 1);
                }
            });
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            // Items go in group 0 with ids 1001 Play, 1002 Delete and 1003 Delete with file.
            menu.add(0, 1001, 0, "Play");
            menu.add(0, 1002, 0, "Delete");
            menu.add(0, 1003, 0, "Delete with file");

        }

        void setItemClickListener(ViewHolderUtilDownload.SetOnClickListener listener) {
            this.listener = listener;
        }
    }

    public void setOnClickListener(ViewHolderUtilDownload.SetOnClickListener listener) {
        this.listener = listener;
    }

    /**
     * Callers can implement this instead of the ViewHolderUtilDownload interface. onItemClick
     * receives the adapter position and the action code 0, 1 or 2.
     */
    public interface SetOnClickListener extends ViewHolderUtilDownload.SetOnClickListener {
        @Override
        void onItemClick(int position, int action);
    }
}
