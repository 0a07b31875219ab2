package com.elvanex.movie.Utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.webkit.WebSettings;

import java.security.MessageDigest;

/**
 * STAND-IN for decrypt and encrypt: the real app hides its backend address in R.string.toou, encrypted.
 * These decode and encode nothing. decrypt answers the backend address from the setting
 * backend.url (a Java system property, empty when unset), so that runs point the app at the
 * stand-in backend in stubs/; encrypt hands its text back unchanged.
 * The other members do their real work.
 */
public class Utility {

    public static String decrypt(String key, String iv, String cipherText) {
        return System.getProperty("backend.url", "");
    }

    public static String encrypt(String key, String salt, String plain) {
        return plain;
    }

    /** The key the backend calls are signed with (a hash of the app's signature); null when none is available. */
    public static String getHashKey(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                return Base64.encodeToString(md.digest(), Base64.NO_WRAP);
            }
        } catch (Exception e) {
        }
        return null;
    }

    public static boolean hasNetworkConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /** Now, in milliseconds since the epoch (UTC). */
    public static long getCurrentTimeUTC(Context context) {
        return System.currentTimeMillis();
    }

    /** A request token: the SHA-256 (hex) of the secret followed by the time. */
    public static String getToken(String secret, long time) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            StringBuilder hex = new StringBuilder();
            for (byte b : md.digest((secret + time).getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** The system's browser User-Agent, or the HTTP stack's when no WebView is available. */
    public static String getDefaultUserAgentString(Context context) {
        try {
            return WebSettings.getDefaultUserAgent(context);
        } catch (Exception e) {
            return System.getProperty("http.agent");
        }
    }
}
