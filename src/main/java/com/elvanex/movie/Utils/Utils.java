package com.elvanex.movie.Utils;

import android.app.UiModeManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import com.elvanex.movie.R;

public class Utils {

    /**
     * The layout chosen in Settings (1 phone, 2 TV, see setLayoutTV); until one is chosen, the
     * device's own UI mode decides.
     */
    public static boolean isTV(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
        int layout = preferences.getInt("layout", 0);
        if (layout != 0) {
            return layout == 2;
        }
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        return uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    public static void setLayoutTV(Context context, int layout) {
        context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE).edit().putInt("layout", layout).apply();
    }

    /** The backend's base address, ending in "/". */
    public static String getUrlDecrypt(Context context) {
        String hash = Utility.getHashKey(context);
        return Utility.decrypt(hash, "", context.getString(R.string.toou).trim());
    }
}
