/*
 * Shows online subtitles grouped by language title in an expandable list, and switches the player
 * to the subtitle a user taps. Each child bind fills in the row's texts, decides its highlight and
 * attaches a click handler. That handler waits 500 ms, then updates static selection fields and
 * calls VideoPlayerActivity.changeSubtitle. It also inserts the choice into the subtitleoffline
 * table, refreshes SubtitleOfflineFragment and saves the choice to shared preferences. The
 * highlight rule reads fields that SubTittleExpandAdapterOffline writes, and that adapter reads
 * nameSubOffline and rating from here, so a choice made in either list shows up in both.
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

import com.elvanex.movie.Data.TittleLanguageChildren;
import com.elvanex.movie.Data.TittleLanguageParent;
import com.elvanex.movie.R;
import com.elvanex.movie.Utils.ViewHolderUtil;
import com.elvanex.movie.View.Activity.VideoPlayerActivity;
import com.elvanex.movie.View.Fragment.SubtitleOfflineFragment;
import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import java.util.List;

public class SubTittleExpandAdapter extends ExpandableRecyclerViewAdapter<SubTittleExpandAdapter.TittleParentViewHolder, SubTittleExpandAdapter.TittleChildViewHolder> {
    private static final String LOG_TAG = SubtitleAdapter.class.getSimpleName();
    private final Cursor cursor;
    private Context context;
    List<TittleLanguageParent> tittleLanguageParents;
    /**
     * File name derived from the last subtitle id tapped here; the offline adapter also writes it
     * on its own taps and compares each of its rows' filename against it. Null until the first
     * tap.
     */
    public static String nameSubOffline;
    String vttSubtitle;
    /**
     * Static, so it is shared by every instance. It holds the subtitle id of the last tapped
     * child; empty means none yet.
     */
    public static String lastSelect = "";
    /**
     * Rating of the last subtitle tapped here; the offline adapter compares its rows' ratings to
     * it when deciding its highlight.
     */
    public static String rating = "";

    /**
     * The groups go to the library, which builds the flat visible list from them; the cursor and
     * context are only stored.
     */
    public SubTittleExpandAdapter(List<? extends ExpandableGroup> groups, Cursor cursor, Context context) {
        super(groups);
        this.cursor = cursor;
        this.context = context;
    }

    public Cursor getCursor() {
        return cursor;
    }

    @Override
    public int getItemCount() {
        // Counts only the rows now visible: each group row plus the children of expanded groups,
        // so the count changes on every expand or collapse.
        return expandableList.getVisibleItemCount();
    }

    public List<TittleLanguageParent> getTitle(){
        return tittleLanguageParents;
    }

    // Doubles single quotes so a value can sit inside a quoted SQL literal.
    private static String escapeSql(Object value) {
        return String.valueOf(value).replace("'", "''");
    }

    @Override
    public void onBindChildViewHolder(final SubTittleExpandAdapter.TittleChildViewHolder holder, final int flatPosition, final ExpandableGroup group,final int childIndex) {
        // Captured so the delayed click block can store the group title along with the chosen
        // subtitle.
        final String tittleLanguageParent = group.getTitle();
        // childIndex is the position inside this group, not in the flat list; the cast relies on
        // the groups given to this adapter holding TittleLanguageChildren items.
        final TittleLanguageChildren subtitle = (TittleLanguageChildren) group.getItems().get(childIndex);
        holder.languagerating.setText(subtitle.languagerating.toString());
        holder.languagetype.setText(subtitle.languagetype.toString());
        // Reset first because holders are recycled: without it, a row reused from a highlighted
        // one would stay gray.
        holder.parentView.setBackgroundColor(Color.TRANSPARENT);
        // A row is highlighted only while subtitles are switched on and its language type equals
        // the one last picked in either adapter. It then also needs the offline adapter's rating
        // or this adapter's last tapped subtitle to match.
        if(VideoPlayerActivity.ckb_subtitle.isChecked() == true && subtitle.languagetype.equals(SubTittleExpandAdapterOffline.checkOnline)) {
            if ((subtitle.languagerating.equals(SubTittleExpandAdapterOffline.rating)) || subtitle.subTittleId.equals(lastSelect)) {
                holder.parentView.setBackgroundColor(Color.parseColor("#665e5e5e"));
            }
        }
        // A new listener is attached on every bind, so a click acts on the subtitle this holder
        // shows now and not on the one it held before recycling.
        holder.setItemClickListener(new ServerMovieAdapter.SetOnClickListener() {
            @Override
            public void onItemClick(final int position) {
                // Hides the slide-up panel at once; the rest runs 500 ms later on a Handler bound
                // to the clicking thread's looper.
                VideoPlayerActivity.slideUp.animateOut();
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        VideoPlayerActivity.progressDoalog.setMessage("Loading Subtitle ...");
                        VideoPlayerActivity.progressDoalog.show();
                        if (!VideoPlayerActivity.isMovie) {
                            VideoPlayerActivity.titleVideo = VideoPlayerActivity.episode_name + " ::: " + VideoPlayerActivity.movie_name;
                        }
                        VideoPlayerActivity.ckb_subtitle.setChecked(true);
                        notifyDataSetChanged();
                        VideoPlayerActivity.slideUp.animateOut();
                        notifyDataSetChanged();
                        // Stores the subtitle id, which stays with its row when groups above it
                        // expand or collapse.
                        lastSelect = subtitle.subTittleId;
                        // The offline adapter's tap writes the same field, so both highlight rules
                        // follow the language type chosen last in either list.
                        SubTittleExpandAdapterOffline.checkOnline = subtitle.languagetype;
                        // This adapter passes the subtitle id, whereas the offline adapter passes
                        // a file name.
                        VideoPlayerActivity.changeSubtitle(subtitle.subTittleId.toString());
                        // Deletes runs of the characters in the class from the id and appends
                        // .srt, e.g. id "ab.c" gives "abc.srt". The offline adapter matches its
                        // rows' filename against this value.
                        nameSubOffline = subtitle.subTittleId.replaceAll("[-\\\\[\\\\]^/,'*:.!><~@#$%+=?|\\\"\\\\\\\\()]+", "") + ".srt";
                        rating = subtitle.languagerating;
                        // Each value passes through escapeSql so a quote cannot end the literal
                        // early, e.g. it's is written as 'it''s'. The first column gets null, and
                        // each tap issues a new INSERT, including repeat taps on the same
                        // subtitle.
                        VideoPlayerActivity.dbOfflineSub.QueryData("INSERT INTO subtitleoffline VALUES(null,'" + escapeSql(tittleLanguageParent) + "','" + escapeSql(subtitle.languagetype) + "','" + escapeSql(subtitle.languagerating) + "','" + escapeSql(subtitle.subTittleId) + "','" + escapeSql(subtitle.alias) + "','" + escapeSql(nameSubOffline) + "','" + escapeSql(subtitle.idSubFile) + "')");
                        // Refreshes the offline list so the row just inserted appears there.
                        SubtitleOfflineFragment.updateRecyclerView();
                        // Uses the same keys as the offline adapter, with filename set to the
                        // derived .srt name, so whichever list was used last decides what is
                        // stored.
                        VideoPlayerActivity.editorSP.putString("alias", subtitle.alias);
                        VideoPlayerActivity.editorSP.putString("filename", nameSubOffline);
                        VideoPlayerActivity.editorSP.putString("languagetype", subtitle.languagetype);
                        VideoPlayerActivity.editorSP.putString("languagerating", subtitle.languagerating);
                        VideoPlayerActivity.editorSP.putString("title", group.getTitle());
                        VideoPlayerActivity.editorSP.putString("displaysub", "yes");
                        // commit writes synchronously, so the values are stored before the player
                        // view takes focus back.
                        VideoPlayerActivity.editorSP.commit();
                        VideoPlayerActivity.simpleExoPlayerView.requestFocus();
                }
                }, 500);
            }
        });
    }

    @Override
    public void onBindGroupViewHolder(TittleParentViewHolder holder, int flatPosition, ExpandableGroup group) {
        // A group row shows only its title; the arrow icon is handled by expand and collapse.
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
     * The library calls expand and collapse when a group toggles; each one only swaps the arrow
     * drawable.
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
     * Both the inner RelativeLayout and the whole row send clicks to the listener set in
     * onBindChildViewHolder. They pass the holder's current adapter position, which the listener
     * there does not use.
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
