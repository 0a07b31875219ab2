// Working replacement written for this project: thoughtbot expandablerecyclerview is served by no
// registry. The row of a group; the adapter calls expand() or collapse() as the group opens or
// closes, and subclasses show that state (the app swaps an arrow).
package com.thoughtbot.expandablerecyclerview.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GroupViewHolder extends RecyclerView.ViewHolder {

    public GroupViewHolder(View itemView) {
        super(itemView);
    }

    public void expand() {
    }

    public void collapse() {
    }
}
