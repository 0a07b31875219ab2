package com.elvanex.movie;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elvanex.movie.Utils.Utils;
import com.elvanex.movie.View.Activity.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences cache = context.getSharedPreferences("mycache", Context.MODE_PRIVATE);

    @Before
    public void setUp() {
        TraktStandIn.start();
        Utils.setLayoutTV(context, 1);
    }

    /** Settings as the menu opens it: no extras. */
    private SettingActivity open() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class, new Intent(context, SettingActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static TextView row(SettingActivity activity) {
        RecyclerView rows = activity.findViewById(R.id.gridview_settings);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        return rows.getChildAt(0).findViewById(R.id.titleMenuPl);
    }

    @Test
    public void loginStoresTheTokenTheUserApproved() {
        SettingActivity settings = open();
        TextView login = row(settings);
        assertEquals("Trakt Login", login.getText().toString());
        ((android.view.View) login.getParent()).performClick();

        TraktStandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String code = ((TextView) dialog.findViewById(R.id.txtCode)).getText().toString();
        TraktStandIn.approve(code, "login");
        // The app asks again after the interval the server gave.
        TraktStandIn.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return !cache.getString("tokenTrakt", "").isEmpty();
        });

        String token = cache.getString("tokenTrakt", "");
        assertEquals(200, TraktStandIn.call("GET", "/sync/last_activities", token, null).status);
        assertFalse(dialog.isShowing());
        assertEquals("Trakt Logout", row(settings).getText().toString());
    }
}
