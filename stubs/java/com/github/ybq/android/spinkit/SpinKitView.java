// Working replacement written for this project: Android-SpinKit is served by no registry.
// A loading indicator for layouts: a ProgressBar whose indeterminate drawable is a DoubleBounce,
// animating while the view is shown.
package com.github.ybq.android.spinkit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.github.ybq.android.spinkit.style.DoubleBounce;

public class SpinKitView extends ProgressBar {

    public SpinKitView(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyle);
        setIndeterminate(true);
        setIndeterminateDrawable(new DoubleBounce());
    }
}
