package com.elvanex.movie;

import android.app.Activity;

import com.elvanex.movie.Utils.Utils;
import com.elvanex.movie.View.Activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void startsInPhoneAndTvLayouts() {
        Activity phone = StartApp.launch();
        assertFalse(HomeActivity.isTV);
        assertNotNull(phone.findViewById(R.id.drawer_layout));
        phone.finish();

        Utils.setLayoutTV(RuntimeEnvironment.getApplication(), 2);
        Activity tv = StartApp.launch();
        assertTrue(HomeActivity.isTV);
        assertNotNull(tv.findViewById(R.id.recycleMenuProl));
        assertNull(tv.findViewById(R.id.drawer_layout));
    }
}
