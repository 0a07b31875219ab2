/*
 * Cast expanded controller screen whose options menu is built by the parent and then always shown,
 * since true is returned.
 */
package com.elvanex.movie.WebServer;

import android.view.Menu;

import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;

public class ExpandedControlsActivity extends ExpandedControllerActivity {

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        return true;
    }
}
