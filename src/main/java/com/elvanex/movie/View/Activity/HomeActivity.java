package com.elvanex.movie.View.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;

import com.elvanex.movie.R;
import com.elvanex.movie.Utils.Utils;

public class HomeActivity extends AppCompatActivity {

    public static boolean isTV;
    public static int width;
    public static int height;
    public static String urlMain;
    public static String appVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isTV = Utils.isTV(this);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        width = displayMetrics.widthPixels;
        height = displayMetrics.heightPixels;
        appVersion = getString(R.string.app_version_b);
        urlMain = Utils.getUrlDecrypt(this);
        if (isTV) {
            setContentView(R.layout.activity_home_tv);
        } else {
            setContentView(R.layout.activity_home);
            Utils.setNavigation(this, getString(R.string.home)).getMenu().getItem(0).setChecked(true);
        }
    }
}
