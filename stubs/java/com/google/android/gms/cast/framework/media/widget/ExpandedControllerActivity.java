// Stand-in written for this project: the Cast framework is served by no registry. A plain
// AppCompat screen with no cast controls, for the app's ExpandedControlsActivity to extend.
package com.google.android.gms.cast.framework.media.widget;

import android.support.v7.app.AppCompatActivity;

public class ExpandedControllerActivity extends AppCompatActivity {
}
