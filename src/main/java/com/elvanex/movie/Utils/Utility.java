package com.elvanex.movie.Utils;

import android.content.Context;

/**
 * STAND-IN for decrypt and encrypt: the real app hides its backend address in R.string.toou, encrypted.
 * These decode and encode nothing. decrypt answers the backend address from the setting
 * backend.url (a Java system property, empty when unset), so that runs point the app at the
 * stand-in backend in stubs/; encrypt hands its text back unchanged.
 */
public class Utility {

    public static String decrypt(String key, String iv, String cipherText) {
        return System.getProperty("backend.url", "");
    }

    public static String encrypt(String key, String salt, String plain) {
        return plain;
    }

    /** The key the backend calls are signed with; null when none is available. */
    public static String getHashKey(Context context) {
        return null;
    }

    // Trakt (issue 8).
    public static boolean hasNetworkConnection(Context context) {
        android.net.ConnectivityManager manager = (android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getDefaultUserAgentString(Context context) {
        return android.webkit.WebSettings.getDefaultUserAgent(context);
    }
}
