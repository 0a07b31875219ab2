// Working replacement written for this project: the TvRecyclerView library is served by no
// registry. A RecyclerView for D-pad use: when a row gets the focus, the list scrolls so that
// the row sits in its middle.
package app.com.tvrecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class TvRecyclerView extends RecyclerView {

    public TvRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
        LayoutManager layoutManager = getLayoutManager();
        if (child == null || layoutManager == null) {
            return;
        }
        int dx = 0;
        int dy = 0;
        if (layoutManager.canScrollHorizontally()) {
            dx = (child.getLeft() + child.getRight()) / 2 - getWidth() / 2;
        }
        if (layoutManager.canScrollVertically()) {
            dy = (child.getTop() + child.getBottom()) / 2 - getHeight() / 2;
        }
        if (dx != 0 || dy != 0) {
            smoothScrollBy(dx, dy);
        }
    }
}
