package com.elvanex.movie.Common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** The frame of a home tile (layouts row_home_toppick and row_home_event). */
public class FocusRelativeLayout extends RelativeLayout {

    public FocusRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
