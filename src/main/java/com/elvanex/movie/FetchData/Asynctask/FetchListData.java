package com.elvanex.movie.FetchData.Asynctask;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import com.elvanex.movie.Data.SearchInfo;
import com.elvanex.movie.FetchData.API.VolleyUtils;
import com.elvanex.movie.Interface.VolleyCallback;
import com.elvanex.movie.Proto.CotoRequest;
import com.elvanex.movie.Proto.CotoResponse;
import com.elvanex.movie.R;
import com.elvanex.movie.Utils.Utility;
import com.elvanex.movie.Utils.Utils;
import com.google.gson.Gson;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Fetches one page of a list: url names the endpoint ("popular", "trending", "lastupdate" or
 * "search"), the SearchInfo (if any) the keyword and category, type how the search reads them
 * ("searchplus": the keyword is a condition; a field name: the keyword is that field's value).
 * The page's films are appended to lstData, which response gets in onPostExecute with whether a
 * next page may follow; a failed request reports onError. Page 1 of a named list is cached as
 * JSON in mycache under its name, for VolleyUtils.makeJsonObjectRequestOffline.
 */
public class FetchListData extends AsyncTask<SearchInfo, Void, Boolean> {

    private final Activity mContext;

    public String url;
    public String type;
    public int currentPage = 1;
    public int pageSize = 24;
    public ArrayList<Object> lstData = new ArrayList<>();
    public VolleyCallback response;

    private final ArrayList<Object> received = new ArrayList<>();
    private String error;

    public FetchListData(Activity context) {
        mContext = context;
    }

    @Override
    protected Boolean doInBackground(SearchInfo... params) {
        SearchInfo info = params.length > 0 ? params[0] : new SearchInfo("", "");
        HttpURLConnection connection = null;
        try {
            String appVersion = mContext.getString(R.string.app_version_b);
            String mes = Base64.encodeToString(CotoRequest.InfoRequest.newBuilder()
                    .setDeviceId("BobbyDeviceid").build().toByteArray(), Base64.DEFAULT);
            String body = "mes=" + URLEncoder.encode(mes, "UTF-8")
                    + "&page=" + currentPage
                    + "&pageSize=" + pageSize
                    + "&q=" + URLEncoder.encode(info.getKeyword(), "UTF-8")
                    + "&cat=" + URLEncoder.encode(info.getCategory(), "UTF-8")
                    + "&type=" + URLEncoder.encode(type == null ? "" : type, "UTF-8");

            connection = (HttpURLConnection) new URL(Utils.getUrlDecrypt(mContext) + appVersion + "/" + url).openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("User-Agent", "CotoMoviesAndroid/" + appVersion + " - " + Utility.getDefaultUserAgentString(mContext));
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();

            String json = new Gson().toJson(CotoResponse.FilmResponse.parseFrom(connection.getInputStream()));
            if (currentPage == 1 && !url.equals("search")) {
                mContext.getSharedPreferences("mycache", Context.MODE_PRIVATE).edit().putString(url, json).commit();
            }
            VolleyUtils.makeJsonObjectRequestOffline(mContext, received, null, json, new VolleyCallback() {
                @Override
                public void onResponse(ArrayList<Object> list, boolean canLoadMore) {
                }

                @Override
                public void onError(String mess) {
                }
            });
            return true;
        } catch (Exception e) {
            error = String.valueOf(e.getMessage());
            return false;
        } finally {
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
        response.onResponse(lstData, received.size() >= pageSize);
    }
}
