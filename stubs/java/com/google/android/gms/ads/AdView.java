// Stand-in written for this project: Google Mobile Ads is served by no registry. A banner view
// for layouts that never shows an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Never fills: the banner stays empty. */
    public void loadAd(AdRequest request) {
    }
}
