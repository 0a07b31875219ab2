/*
 * Runs one POST on a background thread and hands the parsed genres to the caller's callback on the
 * UI thread. Callers set url and response before execute. Results are appended, so anything
 * already in lstData is kept ahead of them.
 */
package com.elvanex.movie.FetchData.Asynctask;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Base64;

import com.elvanex.movie.Data.GenresInfo;
import com.elvanex.movie.Interface.VolleyCallBackGenres;
import com.elvanex.movie.Proto.CotoRequest;
import com.elvanex.movie.R;
import com.elvanex.movie.Utils.Utility;
import com.elvanex.movie.Utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Fetches the genres from the endpoint url names ("genre"): the reply is JSON
 * {"data":[{"name","alias","image"}]}. The genres are appended to lstData, which response gets in
 * onPostExecute; a failed request reports onError.
 */
public class FetchGenres extends AsyncTask<Void, Void, Boolean> {

    private final Activity mContext;

    /**
     * Must be set before execute; it is joined to the base address and app version, so a base B/
     * with version 3 and url genre gives B/3/genre.
     */
    public String url;
    public ArrayList<GenresInfo> lstData = new ArrayList<>();
    public VolleyCallBackGenres response;

    /**
     * Filled only on the background thread and merged into lstData in onPostExecute, so this task
     * touches lstData only on the UI thread.
     */
    private final ArrayList<GenresInfo> received = new ArrayList<>();
    private String error;

    public FetchGenres(Activity context) {
        mContext = context;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        HttpURLConnection connection = null;
        try {
            String appVersion = mContext.getString(R.string.app_version_b);
            // The body is one form field, mes, holding a Base64 protobuf InfoRequest; it is
            // URL-encoded because Base64 output can contain +, / and =, and Base64.DEFAULT adds
            // line breaks.
            String mes = Base64.encodeToString(CotoRequest.InfoRequest.newBuilder()
                    .setDeviceId("BobbyDeviceid").build().toByteArray(), Base64.DEFAULT);
            connection = (HttpURLConnection) new URL(Utils.getUrlDecrypt(mContext) + appVersion + "/" + url).openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("User-Agent", "CotoMoviesAndroid/" + appVersion + " - " + Utility.getDefaultUserAgentString(mContext));
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(("mes=" + URLEncoder.encode(mes, "UTF-8")).getBytes("UTF-8"));
            out.close();

            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at end of stream, which ends the loop; each chunk is copied at its
            // real length n, not the full buffer.
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            // A missing key or malformed JSON throws here, and the catch turns that into onError;
            // genres already parsed stay in received but are never added to lstData.
            JSONArray data = new JSONObject(body.toString("UTF-8")).getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                JSONObject genre = data.getJSONObject(i);
                received.add(new GenresInfo(genre.getString("alias"), genre.getString("name"), genre.getString("image")));
            }
            return true;
        } catch (Exception e) {
            // String.valueOf turns a null exception message into the text "null", so onError
            // always gets a string.
            error = String.valueOf(e.getMessage());
            return false;
        } finally {
            // Runs on success and on failure alike, releasing the connection either way.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        if (!ok) {
            response.onError(error);
            return;
        }
        lstData.addAll(received);
        response.onResponse(lstData);
    }
}
