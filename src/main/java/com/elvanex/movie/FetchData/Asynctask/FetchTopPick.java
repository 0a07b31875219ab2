/*
 * Fetches the "top pick" home data on a background thread and hands it to a callback on the UI
 * thread. doInBackground builds the endpoint by passing the string resource toou through
 * Utility.decrypt. It POSTs a protobuf InfoRequest carrying the device id as the base64 form field
 * "mes" and parses the reply as a protobuf HomeResponse. getMovieDataFromJson then caches the
 * reply and turns its film and event entries into two MovieInfo lists. onPostExecute passes both
 * lists to response. The context must be an Activity, and response must be assigned before the
 * task finishes.
 */
package com.elvanex.movie.FetchData.Asynctask;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;

import com.elvanex.movie.Data.Episode;
import com.elvanex.movie.Data.MovieInfo;
import com.elvanex.movie.Interface.VolleyCallBackHome;
import com.elvanex.movie.Proto.Caesar;
import com.elvanex.movie.Proto.CotoEntry;
import com.elvanex.movie.Proto.CotoRequest;
import com.elvanex.movie.Proto.CotoResponse;
import com.elvanex.movie.R;
import com.elvanex.movie.Utils.Utility;
import com.google.gson.Gson;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FetchTopPick extends AsyncTask<Void, Void, Void> {
    private static final String SALT = "YOUR_SECRET_KEY";

    private final String LOG_TAG = FetchTopPick.class.getSimpleName();

    private final Context mContext;
    private String deviceId = "BobbyDeviceid";
    private MovieInfo movieInfo;

    /**
     * Read without a null check in onPostExecute, so callers must set it before execute().
     */
    public VolleyCallBackHome response = null;
    public String url_toppic = null;
    private boolean DEBUG = true;

    private ArrayList<Episode> listEpisodes;

    /**
     * Filled on the worker thread and read only in onPostExecute, which AsyncTask runs after
     * doInBackground returns; on failure the lists stay empty or keep the entries converted before
     * the error.
     */
    private ArrayList<Object> lstTopPick = new ArrayList<>();
    private ArrayList<Object> lstTopicEvent = new ArrayList<>();

    public FetchTopPick(Context context){
        mContext = context;
    }

    /**
     * The raw response is cached in preferences "mycache" under "toppick" before any conversion,
     * so the cache is written even if conversion throws; commit() blocks, which is acceptable on
     * this worker thread.
     */
    private void getMovieDataFromJson(CotoResponse.HomeResponse result) {

        SharedPreferences preferences = mContext.getSharedPreferences("mycache", Context.MODE_PRIVATE);
        SharedPreferences.Editor myEdit = preferences.edit();
        myEdit.putString("toppick", new Gson().toJson(result));
        myEdit.commit();

        try {
            List<CotoEntry.Film> lstResult = result.getTopPickList();

            // Every text field except cover and backdrop goes through Caesar.decrypt with shift
            // 18; numeric fields are turned into strings with String.valueOf first.
            for(int i = 0; i < lstResult.size(); i++){
                CotoEntry.Film item = lstResult.get(i);

                String name = Caesar.decrypt(item.getTitle(), 18);
                String alias = Caesar.decrypt(item.getAlias(), 18);
                String cover = item.getCover();
                String bg = item.getBackdrop();
                String des = Caesar.decrypt(item.getDescription(), 18);
                String director = Caesar.decrypt(item.getDirector(), 18);
                String actor = Caesar.decrypt(item.getStar(), 18);
                String isTV = Caesar.decrypt(String.valueOf(item.getTvshow()), 18);
                String rate = Caesar.decrypt(String.valueOf(item.getRating()), 18);
                String categories = Caesar.decrypt(item.getTags(), 18);
                String sub = Caesar.decrypt(String.valueOf(item.getSubtitle()), 18);
                String duration = Caesar.decrypt(item.getDuration(), 18);
                String releaseDate = Caesar.decrypt(item.getReleaseDate(), 18);
                String trailer = Caesar.decrypt(String.valueOf(item.getTrailer()), 18);
                String quality = Caesar.decrypt(item.getQuality(), 18);
                String year = Caesar.decrypt(String.valueOf(item.getYear()), 18);
                String totalEps = Caesar.decrypt(String.valueOf(item.getEpisodesCount()), 18);

                String imbd = Caesar.decrypt(item.getImdb(), 18);
                String trakt = Caesar.decrypt(String.valueOf(item.getTrakt()), 18);
                String season = Caesar.decrypt(String.valueOf(item.getSeason()), 18);


                // Argument order has to match the MovieInfo constructor exactly, since every
                // argument is a plain String.
                lstTopPick.add(new MovieInfo(name,alias,cover,bg,des,director,actor,isTV,rate,categories,sub,duration,releaseDate,trailer,quality,year,
                        totalEps,imbd, trakt, season));
            }

            List<CotoEntry.TopEvent> lstTopEvent = result.getTopEventList();

            for(int i = 0; i < lstTopEvent.size(); i++){
                CotoEntry.TopEvent item = lstTopEvent.get(i);
                String cover = item.getImage();
                String des = Caesar.decrypt(item.getCondition(), 18);
                String name = Caesar.decrypt(item.getTitle(), 18);

                // An event fills only name, cover and description; every other MovieInfo field is
                // an empty string.
                lstTopicEvent.add(new MovieInfo(name,"",cover,"",des,"","","","","","","","","","","","",
                        "","",""));
            }

        } catch (Exception e) {
            // An exception ends conversion early; entries already added stay in the lists and are
            // still delivered.
            e.printStackTrace();
        }

    }


    @Override
    protected Void doInBackground(Void... params) {

        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;

        try {
            String toou = mContext.getString(R.string.toou);
            // The hash together with SALT is the key for Utility.decrypt below; a null hash is
            // replaced before use.
            String hash = Utility.getHashKey(mContext);

            if(hash == null) { hash = "bobbymovie"; } // !SECURITY

            String appVersion =  mContext.getString(R.string.app_version_b);
            mContext.getString(R.string.app_name);

            // The header reads "CotoMoviesAndroid/<version> - <default user agent>".
            String hds_userAgent = "CotoMoviesAndroid/"+appVersion+" - "+ Utility.getDefaultUserAgentString(mContext);

            String h = Utility.encrypt(hash, SALT, "i"+"n"+""+ "f" + "" + "o");
            String apiToou = Utility.decrypt(hash, SALT, toou.trim());
            Utility.decrypt(hash, SALT, h.trim());

            // appVersion is appended straight onto the decrypted prefix, so that prefix must end
            // with its own path separator.
            String BASE_URL = apiToou + appVersion + "/toppick";

            // The cast throws ClassCastException for a non-Activity context; the outer catch then
            // ends the task with empty lists.
            Utility.getToken(SALT, Utility.getCurrentTimeUTC((Activity) mContext));

            Uri buildURI = Uri.parse(BASE_URL).buildUpon().build();
            URL url = new URL(buildURI.toString());


            CotoRequest.InfoRequest.Builder request = CotoRequest.InfoRequest.newBuilder();
            request.setDeviceId(deviceId);

            // LinkedHashMap keeps the form fields in insertion order in the encoded body.
            Map<String, String > postParams = new LinkedHashMap<String,String>();

            byte[] byteArray = request.build().toByteArray();
            // Base64.DEFAULT wraps output with line breaks, which URLEncoder later turns into %0A.
            String b64data = Base64.encodeToString(byteArray, Base64.DEFAULT);


            postParams.put("mes",b64data);
            StringBuilder postData = new StringBuilder();
            for (Map.Entry<String,String> param : postParams.entrySet()) {
                // '&' goes only between pairs, never before the first one.
                if (postData.length() != 0) postData.append('&');
                postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                postData.append('=');
                postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }

            postData.toString().getBytes("UTF-8");

            // A failure while sending is only printed; the response is still read below
            try {
                urlConnection = (HttpURLConnection) url.openConnection();


                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("User-Agent", hds_userAgent);
                urlConnection.setDoOutput(true);
                BufferedOutputStream outputStream = new BufferedOutputStream(urlConnection.getOutputStream());
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                writer.write(postData.toString());
                writer.flush();
                writer.close();
                outputStream.close();

                urlConnection.connect();
            } catch (Exception e) {
                System.out.println(e.getMessage());
            }

            // If openConnection failed, urlConnection is still null here and the resulting
            // exception is swallowed by the outer catch.
            CotoResponse.HomeResponse result = CotoResponse.HomeResponse.parseFrom(urlConnection.getInputStream());
            getMovieDataFromJson(result);

        } catch (Exception e) {
        }
        finally{
            // Runs on success and failure alike, so the connection is released either way.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (final IOException e) {
                }
            }
        }

        // Results travel through the list fields, not the return value.
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Called on the UI thread even when the fetch failed, in which case the lists may be
        // empty.
        response.onResponse(lstTopPick,lstTopicEvent);
    }
}
