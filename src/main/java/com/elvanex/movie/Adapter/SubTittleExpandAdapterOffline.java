/*
 * Shows subtitles saved on the device in an expandable list grouped by title, and switches the
 * player to a saved file when a row is tapped. A bind fills in the row, highlights it if it
 * matches the current choice and attaches a click handler. The handler records the row id at once.
 * After 500 ms it writes static fields, calls VideoPlayerActivity.changeSubtitle with the row's
 * file name and saves the choice to shared preferences. checkOnline and rating here are read by
 * SubTittleExpandAdapter, and this adapter reads that adapter's nameSubOffline and rating, so a
 * choice made in either list shows in both.
 */
package com.elvanex.movie.Adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvanex.movie.Data.SubTittleObject;
import com.elvanex.movie.Data.TitleLanguageChildrenOffline;
import com.elvanex.movie.Data.TittleLanguageParent;
import com.elvanex.movie.R;
import com.elvanex.movie.Utils.ViewHolderUtil;
import com.elvanex.movie.View.Activity.VideoPlayerActivity;
import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SubTittleExpandAdapterOffline extends ExpandableRecyclerViewAdapter<SubTittleExpandAdapterOffline.TittleParentViewHolder, SubTittleExpandAdapterOffline.TittleChildViewHolder> {
    private static final String LOG_TAG = SubtitleAdapter.class.getSimpleName();
    private final Cursor cursor;
    private Context context;
    List<TittleLanguageParent> tittleLanguageParents;
    /**
     * Static and shared by every instance; it is replaced with a new empty list on each tap.
     */
    static List<SubTittleObject> lstSubtitleDetail;

    public static String nameSubOffline = "";
    String vttSubtitle;
    /**
     * Rating of the last row tapped here; null until then. The online adapter compares its rows'
     * ratings to it.
     */
    public static String rating;
    /**
     * Subtitle id of the last tapped row; per instance here, unlike the online adapter's static.
     */
    String lastSelect = "";
    /**
     * Language type of the latest choice from either adapter; null until the first tap, so equals
     * against it is false and no online row is highlighted yet.
     */
    static public String checkOnline;
    public SubTittleExpandAdapterOffline(List<? extends ExpandableGroup> groups, Cursor cursor, Context context) {
        super(groups);
        this.cursor = cursor;
        this.context = context;
    }

    public Cursor getCursor() {
        return cursor;
    }

    @Override
    public int getItemCount() {
        // Only the visible rows: group rows plus the children of expanded groups.
        return expandableList.getVisibleItemCount();
    }

    public List<TittleLanguageParent> getTitle() {
        return tittleLanguageParents;
    }

    @Override
    public void onBindChildViewHolder(final TittleChildViewHolder holder, final int flatPosition, final ExpandableGroup group, final int childIndex) {
        // childIndex indexes within the group; the cast relies on this adapter's groups holding
        // TitleLanguageChildrenOffline items.
        final TitleLanguageChildrenOffline subtitle = (TitleLanguageChildrenOffline) group.getItems().get(childIndex);
        holder.languagerating.setText(subtitle.languagerating.toString());
        holder.languagetype.setText(subtitle.languagetype.toString());
        // Cleared first so a recycled holder does not keep a previous row's highlight.
        holder.parentView.setBackgroundColor(Color.TRANSPARENT);
        // Example: after a tap on a row whose filename is "abc.srt", nameSubOffline becomes
        // "abc.srt" and lastSelect becomes its id, so that row turns gray on its next bind while
        // the subtitle box stays checked.
        if (VideoPlayerActivity.ckb_subtitle.isChecked() == true && subtitle.filename.equals(SubTittleExpandAdapter.nameSubOffline)) {
            if ((subtitle.languagerating.equals(SubTittleExpandAdapter.rating)) || subtitle.subTittleId.equals(lastSelect)) {
                holder.parentView.setBackgroundColor(Color.parseColor("#665e5e5e"));
            }
        }
        // Attached on every bind so the click uses the subtitle the holder shows now.
        holder.setItemClickListener(new ServerMovieAdapter.SetOnClickListener() {
            @Override
            public void onItemClick(final int position) {
                VideoPlayerActivity.slideUp.animateOut();
                // Set at tap time, before the 500 ms delay. The online adapter sets its choice
                // only inside the delayed block.
                lastSelect = subtitle.subTittleId;
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        checkOnline = subtitle.languagetype;
                        lstSubtitleDetail = new ArrayList<>();
                        VideoPlayerActivity.progressDoalog.setMessage("Loading Subtitle ...");
                        VideoPlayerActivity.progressDoalog.show();
                        notifyDataSetChanged();
                        if (!VideoPlayerActivity.isMovie) {
                            VideoPlayerActivity.titleVideo = VideoPlayerActivity.episode_name + " ::: " + VideoPlayerActivity.movie_name;
                        }

                        // Writes the online adapter's static so both highlight rules see this file
                        // name.
                        SubTittleExpandAdapter.nameSubOffline = subtitle.filename;
                        rating = subtitle.languagerating;
                        VideoPlayerActivity.ckb_subtitle.setChecked(true);
                        // Passes the stored file name, where the online adapter passes a subtitle
                        // id.
                        VideoPlayerActivity.changeSubtitle(subtitle.filename);
                        // Same keys as the online adapter, so the list used last decides the
                        // stored choice.
                        VideoPlayerActivity.editorSP.putString("alias", subtitle.alias);
                        VideoPlayerActivity.editorSP.putString("filename", subtitle.filename);
                        VideoPlayerActivity.editorSP.putString("languagetype", subtitle.languagetype);
                        VideoPlayerActivity.editorSP.putString("languagerating", subtitle.languagerating);
                        VideoPlayerActivity.editorSP.putString("title", group.getTitle());
                        VideoPlayerActivity.editorSP.putString("displaysub", "yes");
                        // Synchronous write, finished before focus returns to the player view.
                        VideoPlayerActivity.editorSP.commit();
                        VideoPlayerActivity.simpleExoPlayerView.requestFocus();
                    }
                }, 500);
            }
        });
    }

    @Override
    public void onBindGroupViewHolder(TittleParentViewHolder holder, int flatPosition, ExpandableGroup group) {
        holder.tvParent.setText(group.getTitle());
    }

    @Override
    public TittleChildViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_child_recyclerview, parent, false);
        return new TittleChildViewHolder(view);
    }

    @Override
    public TittleParentViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_parent_recyclerview, parent, false);
        return new TittleParentViewHolder(view);
    }

    /**
     * expand and collapse are called by the library on a group toggle and only swap the arrow
     * icon.
     */
    static public class TittleParentViewHolder extends GroupViewHolder {
        public TextView tvParent;
        public ImageView imgarrow;
        View currentView;

        public TittleParentViewHolder(final View itemView) {
            super(itemView);
            tvParent = (TextView) itemView.findViewById(R.id.txtlanguage);
            imgarrow = (ImageView) itemView.findViewById(R.id.imgarrow);
            currentView = itemView;
        }

        @Override
        public void expand() {
            imgarrow.setImageResource(R.drawable.ic_group_collapse_00);
        }

        @Override
        public void collapse() {
            imgarrow.setImageResource(R.drawable.ic_group_expand_00);
        }
    }

    /**
     * Both the inner layout and the whole row send clicks to the listener attached at bind time,
     * passing the current adapter position.
     */
    static public class TittleChildViewHolder extends ChildViewHolder {
        final View parentView;
        public TextView languagetype;
        public TextView languagerating;
        RelativeLayout rlt_Child;

        private ViewHolderUtil.SetOnClickListener listener;

        public TittleChildViewHolder(final View itemView) {
            super(itemView);
            parentView = itemView;
            languagetype = (TextView) itemView.findViewById(R.id.languagetype);
            languagerating = (TextView) itemView.findViewById(R.id.languagerating);
            rlt_Child = (RelativeLayout) itemView.findViewById(R.id.rlt_Child);
            rlt_Child.setFocusable(true);
            rlt_Child.setClickable(true);
            rlt_Child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(getAdapterPosition());
                }
            });
            itemView.setClickable(true);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(getAdapterPosition());
                }
            });
        }

        void setItemClickListener(ViewHolderUtil.SetOnClickListener listener) {
            this.listener = listener;
        }
    }

    private ViewHolderUtil.SetOnClickListener listener;

    public void setOnClickListener(ViewHolderUtil.SetOnClickListener listener) {
        this.listener = listener;
    }

    public interface SetOnClickListener extends ViewHolderUtil.SetOnClickListener {
        void onItemClick(int position);
    }
}
