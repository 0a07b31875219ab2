// Working replacement written for this project: thoughtbot expandablerecyclerview is served by no
// registry. A RecyclerView adapter over groups and their children: every group is a row, the
// children of an expanded group follow it, and a click on a group row expands or collapses it.
// Adapter positions ("flat positions") count the visible rows only.
package com.thoughtbot.expandablerecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import java.util.List;

public abstract class ExpandableRecyclerViewAdapter<GVH extends GroupViewHolder, CVH extends ChildViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_GROUP = 1;
    private static final int TYPE_CHILD = 2;

    protected ExpandableList expandableList;

    public ExpandableRecyclerViewAdapter(List<? extends ExpandableGroup> groups) {
        expandableList = new ExpandableList(groups);
    }

    public abstract GVH onCreateGroupViewHolder(ViewGroup parent, int viewType);

    public abstract CVH onCreateChildViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindChildViewHolder(CVH holder, int flatPosition, ExpandableGroup group, int childIndex);

    public abstract void onBindGroupViewHolder(GVH holder, int flatPosition, ExpandableGroup group);

    @Override
    public int getItemCount() {
        return expandableList.getVisibleItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return expandableList.childIndexAt(position) < 0 ? TYPE_GROUP : TYPE_CHILD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_CHILD) {
            return onCreateChildViewHolder(parent, viewType);
        }
        final GVH holder = onCreateGroupViewHolder(parent, viewType);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    toggleGroup(holder, position);
                }
            }
        });
        return holder;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int groupIndex = expandableList.groupIndexAt(position);
        int childIndex = expandableList.childIndexAt(position);
        ExpandableGroup group = expandableList.groups.get(groupIndex);
        if (childIndex < 0) {
            GVH groupHolder = (GVH) holder;
            onBindGroupViewHolder(groupHolder, position, group);
            if (expandableList.expanded[groupIndex]) {
                groupHolder.expand();
            } else {
                groupHolder.collapse();
            }
        } else {
            onBindChildViewHolder((CVH) holder, position, group, childIndex);
        }
    }

    private void toggleGroup(GVH holder, int position) {
        int groupIndex = expandableList.groupIndexAt(position);
        int childCount = expandableList.childCount(groupIndex);
        boolean expand = !expandableList.expanded[groupIndex];
        expandableList.expanded[groupIndex] = expand;
        if (expand) {
            holder.expand();
            notifyItemRangeInserted(position + 1, childCount);
        } else {
            holder.collapse();
            notifyItemRangeRemoved(position + 1, childCount);
        }
        // The rows below moved: bind them again so that each gets its new flat position.
        int below = position + 1 + (expand ? childCount : 0);
        notifyItemRangeChanged(below, getItemCount() - below);
    }

    /** The groups, which of them are expanded, and the mapping of flat positions onto them. */
    protected static class ExpandableList {
        final List<? extends ExpandableGroup> groups;
        final boolean[] expanded;

        ExpandableList(List<? extends ExpandableGroup> groups) {
            this.groups = groups;
            this.expanded = new boolean[groups.size()];
        }

        int childCount(int groupIndex) {
            List<?> items = groups.get(groupIndex).getItems();
            return items == null ? 0 : items.size();
        }

        private int rowsOf(int groupIndex) {
            return 1 + (expanded[groupIndex] ? childCount(groupIndex) : 0);
        }

        public int getVisibleItemCount() {
            int count = 0;
            for (int i = 0; i < groups.size(); i++) {
                count += rowsOf(i);
            }
            return count;
        }

        /** Index of the group whose row or child row sits at this flat position. */
        int groupIndexAt(int flatPosition) {
            int start = 0;
            for (int i = 0; i < groups.size(); i++) {
                int rows = rowsOf(i);
                if (flatPosition < start + rows) {
                    return i;
                }
                start += rows;
            }
            throw new IndexOutOfBoundsException("position " + flatPosition + " of " + start);
        }

        /** Index of the child at this flat position within its group, -1 for a group row. */
        int childIndexAt(int flatPosition) {
            int start = 0;
            for (int i = 0; i < groups.size(); i++) {
                int rows = rowsOf(i);
                if (flatPosition < start + rows) {
                    return flatPosition - start - 1;
                }
                start += rows;
            }
            throw new IndexOutOfBoundsException("position " + flatPosition + " of " + start);
        }
    }
}
