package com.elvanex.movie;

import android.content.Context;

import com.elvanex.stubs.TraktServer;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

/**
 * Starts the Trakt stand-in (stubs/java/com/elvanex/stubs/TraktServer.java) once for the test JVM
 * on 127.0.0.1:443, where the build's hosts file sends api.trakt.tv, and speaks to it as the user's
 * browser and other devices would.
 */
public final class TraktStandIn {
    private static TraktServer server;

    public static synchronized void start() {
        if (server != null || answers()) {
            return;
        }
        try {
            server = new TraktServer("127.0.0.1", 443, new File("stubs/catalogue.json"));
            server.startTls(new File(System.getProperty("standin.keystore")), "standin".toCharArray());
        } catch (Exception e) {
            throw new IllegalStateException("Trakt stand-in did not start", e);
        }
    }

    /** Another sandbox of this JVM may have started it already. */
    private static boolean answers() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", 443), 200);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** An answer of the stand-in: status and body. */
    public static final class Reply {
        public final int status;
        public final String body;

        Reply(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    /** A call to https://api.trakt.tv with the token, a JSON body for POST, or a form when form is true. */
    public static Reply call(String method, String path, String token, String body, boolean form) {
        try {
            HttpsURLConnection c = (HttpsURLConnection) new URL("https://api.trakt.tv" + path).openConnection();
            c.setRequestMethod(method);
            c.setRequestProperty("Content-Type", form ? "application/x-www-form-urlencoded" : "application/json");
            c.setRequestProperty("trakt-api-version", "2");
            c.setRequestProperty("trakt-api-key", "test");
            if (token != null) {
                c.setRequestProperty("Authorization", "Bearer " + token);
            }
            if (body != null) {
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = c.getResponseCode();
            InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return new Reply(status, bytes.toString("UTF-8"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static Reply call(String method, String path, String token, String body) {
        return call(method, path, token, body, false);
    }

    /** The user enters the code on the verification page. */
    public static void approve(String userCode, String user) {
        Reply reply = call("POST", "/activate", null, "user=" + user + "&user_code=" + userCode, true);
        if (reply.status != 200) {
            throw new IllegalStateException("code not approved: " + reply.body);
        }
    }

    /** Signs the user in through the device flow and keeps the token where Settings keeps it. */
    public static String signIn(Context context, String user) {
        try {
            JSONObject code = new JSONObject(call("POST", "/oauth/device/code", null, "client_id=test", true).body);
            approve(code.getString("user_code"), user);
            JSONObject token = new JSONObject(call("POST", "/oauth/device/token", null,
                    "client_id=test&client_secret=test&code=" + code.getString("device_code"), true).body);
            context.getSharedPreferences("mycache", Context.MODE_PRIVATE).edit()
                    .putString("tokenTrakt", token.getString("access_token"))
                    .putString("refresh_token", token.getString("refresh_token"))
                    .putLong("expires_date", token.getLong("created_at") + token.getLong("expires_in"))
                    .commit();
            return token.getString("access_token");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds (the app's network answers arrive there). */
    public static void waitFor(BooleanSupplier condition) {
        for (int tries = 0; !condition.getAsBoolean(); tries++) {
            if (tries > 750) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
