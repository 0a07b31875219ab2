/*
 * Hosts the history or collection screen as Movies and Shows tabs, with the mode taken from the
 * "title" extra and the TV or phone layout from HomeActivity.isTV. onCreate reads the Trakt token
 * and the cached poster JSON, then TV() or notTV() builds the views, and setFragment() creates the
 * two tab fragments. The options menu wires up refresh and, in History mode, delete-all. Refresh
 * runs clickSyncTrakt, then checkLastActivity, which starts the movie and show downloads only when
 * Trakt's last-activity stamp has changed. Each download replaces its local rows and bumps
 * checkSyncSuccess, and the second one to finish restarts the activity. Delete-all sends the
 * selected tab's rows to Trakt in batches, clears them locally and rebuilds the tabs.
 */
package com.elvanex.movie.View.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elvanex.movie.Adapter.AdapterHistory;
import com.elvanex.movie.Adapter.Tab_Adapter;
import com.elvanex.movie.Data.MovieInfo;
import com.elvanex.movie.Data.TraktLocal;
import com.elvanex.movie.FetchData.Asynctask.FetchHeader;
import com.elvanex.movie.FetchData.Database.BookmarkModel;
import com.elvanex.movie.FetchData.Database.HistoryModel;
import com.elvanex.movie.FetchData.Database.MovieBaseInfo;
import com.elvanex.movie.Interface.AsyncResponse;
import com.elvanex.movie.R;
import com.elvanex.movie.Utils.Utils;
import com.elvanex.movie.View.Fragment.FragmentHistory_Movie;
import com.elvanex.movie.View.Fragment.FragmentHistory_Show;
import com.github.ybq.android.spinkit.sprite.Sprite;
import com.github.ybq.android.spinkit.style.DoubleBounce;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AsyncResponse so that list loads can report back through onFinish. It also acts as
 * the navigation drawer's item listener, which notTV registers.
 */
public class HistoryActivity extends AppCompatActivity implements AsyncResponse, NavigationView.OnNavigationItemSelectedListener {
    Toolbar toolbar;
    private AdapterHistory listAdapter;
    private ProgressDialog dialogloading;
    private boolean mTwoPane = false;
    TextView info, toolbar_title, title_category;
    /**
     * Chosen in TV() by an exact title match: History gets one image address and every other title
     * gets another.
     */
    String background = "";
    /**
     * Becomes true on the first back press and is never cleared for the life of this instance.
     */
    private boolean exit_app = false;
    public int size_item = 120;
    TabLayout tabLayout;
    ViewPager viewPager;
    Tab_Adapter tab_adapter;


    private Boolean loadmore = true;
    private int currentPage = 1;
    private Boolean isShow = false;
    /**
     * Mode key from the "title" extra. The sync and delete paths test it with contains("History").
     * The menu, the toolbar padding and the TV background test equals("History"). A title that
     * merely contains the word therefore gets history sync but the bookmark menu.
     */
    String title = "";
    ArrayList<MovieInfo> lstMovie;
    RecyclerView recycleMenuProl;
    GridView gridview_movie;
    FrameLayout frame_main;
    RelativeLayout relative_layout;
    private SharedPreferences myPrefs;
    SharedPreferences.Editor editor;
    /**
     * Set to this at the start of onCreate. Network callbacks use it for preferences, new request
     * queues, toasts and finish().
     */
    Activity mAcvity;
    private static final int MOVIE_LOADER = 2;
    /**
     * Set in onCreate to 5 in History mode and 4 otherwise, before either layout is built. It is
     * passed to the drawer and TV menu helpers as the item to mark.
     */
    int index;
    /**
     * Read once in onCreate from the mycache preferences. clickSyncTrakt treats an empty value as
     * logged out. The delete method needs more than five characters before it contacts Trakt.
     */
    String tokenTrakt = "";
    /**
     * Raw poster map from the poster preferences. Both downloads consult posterObject only when
     * this string is longer than five characters.
     */
    String poster_json = "";
    /**
     * Keeps this empty initial object when poster_json does not parse. Lookups then throw inside
     * their own try blocks and leave the poster path empty.
     */
    JSONObject posterObject = new JSONObject();
    HistoryModel historyModel;
    /**
     * Created only when the title lacks "History", so the bookmark branches of the downloads need
     * that mode.
     */
    BookmarkModel bookmarkModel;
    Cursor dataCursor;
    /**
     * Position of the selected tab: 0 for Movies and 1 for Shows, as labelled in setFragment. It
     * is passed as the row type string for local reads and deletes, and it picks the delete
     * confirmation wording.
     */
    int indexTab = 0;
    List<TraktLocal> arrTrakt;
    /**
     * Counts the downloads finished in one sync round. checkLastActivity resets it to 0, and
     * whichever download brings it to 2 restarts the activity.
     */
    int checkSyncSuccess = 0;


    /**
     * Builds the landscape TV layout: margins, toolbar, side menu and tabs. It reads the title
     * extra again, so getExtras() must be non-null here as it must be in onCreate.
     */
    void TV() {
        setContentView(R.layout.activity_history_tv);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        frame_main = findViewById(R.id.frame_main);
        relative_layout = findViewById(R.id.relative_layout);
        info = findViewById(R.id.emptyy);
        recycleMenuProl = findViewById(R.id.recycleMenuProl);
        gridview_movie = findViewById(R.id.gridview_movie);
        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabLayout);


        // Insets the content by 5% of the screen on each side. On a 1920x1080 screen the values 96
        // and 54 go into Utils.dpFromPx before they become margins.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) relative_layout.getLayoutParams();
        params.setMargins((int) Utils.dpFromPx(this, HomeActivity.width * 5 / 100), (int) Utils.dpFromPx(this, HomeActivity.height * 5 / 100), (int) Utils.dpFromPx(this, HomeActivity.width * 5 / 100), (int) Utils.dpFromPx(this, HomeActivity.height * 5 / 100)); //substitute parameters for left, top, right, bottom
        relative_layout.setLayoutParams(params);


        title = getIntent().getExtras().getString("title");

        toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        // Setup toolbar
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            if (!HomeActivity.isTV) {
                getSupportActionBar().setHomeButtonEnabled(true);
            }

        }

        info.setAlpha(1);
        info.setBackgroundColor(getResources().getColor(R.color.transparent));
        // Exact match only, so a title such as "Watch History" takes the else branch.
        if(title.equals("History"))
        {
            background = "https://i.ytimg.com/vi/PSoRx87OO6k/maxresdefault.jpg";
        }
        else
        {
            background = "https://t2.genius.com/unsafe/700x300/https%3A%2F%2Fimages.genius.com%2Fd0561ae5b05e1cfef38a689ea0d73e09.1000x429x1.jpg";
        }
        Utils.setBackGroundTV(HistoryActivity.this, frame_main);

        // Marks the TV menu item given by index, which onCreate set before calling this method.
        Utils.setUpMenuForTV(this, recycleMenuProl, index);


        LinearLayout linearLayout = findViewById(R.id.lnr_menu_tv);
        linearLayout.setVisibility(View.VISIBLE);
        toolbar_title = findViewById(R.id.toolbar_title);
        toolbar_title.setText(title);
        toolbar_title.setGravity(Gravity.LEFT);

        lstMovie = new ArrayList<>();
        // This runs before onCreate creates dialogloading, so nothing reached from this path may
        // use the dialog without a null check.
        setFragment();


    }

    /**
     * Asks Trakt for the account's last-activity stamps and downloads only when the "all" stamp
     * differs from the one stored for this mode. Stamps live in the lastTraktActivity preferences,
     * under lasttrakthis for History and lasttraktbookmark otherwise. History and collection mode
     * are therefore synced independently.
     */
    void checkLastActivity()
    {
        // Null-checked because the dialog is created only at the end of onCreate.
        if (dialogloading != null) {
            dialogloading.show();
        }
        // Creates a new Volley queue on each call. Volley delivers responses on the main thread,
        // so the listener works on preferences, the counter and the UI directly.
        RequestQueue queue = Volley.newRequestQueue(mAcvity);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://api.trakt.tv/sync/last_activities", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.e("CheckLastActivityRespo", String.valueOf(System.currentTimeMillis()));
                    JSONObject jo = new JSONObject(response);
                    // getString throws if "all" is absent, which sends control to the catch block
                    // below.
                    String curent = jo.getString("all");

                    SharedPreferences myPrefs = HistoryActivity.this.mAcvity.getSharedPreferences("lastTraktActivity", Context.MODE_PRIVATE);
                    String last = title.contains("History")?myPrefs.getString("lasttrakthis",""):myPrefs.getString("lasttraktbookmark","");
                    // Uses containment rather than equality. On first use the stored value is
                    // empty, which does not contain a non-empty stamp, so a sync runs. Example:
                    // stored stamp A and server stamp B, so B is saved and both downloads start.
                    if (!last.contains(curent)) {
                        SharedPreferences.Editor editor = HistoryActivity.this.mAcvity.getSharedPreferences("lastTraktActivity", Context.MODE_PRIVATE).edit();
                        if(title.contains("History"))
                        {
                            editor.putString("lasttrakthis", curent);
                        }else
                        {
                            editor.putString("lasttraktbookmark", curent);
                        }
                        editor.apply();
                        // Reset before either download starts, so the restart fires only after
                        // both have finished in this round.
                        checkSyncSuccess = 0;
                        getTraktMovieToLocal();
                        getTraktShowToLocal();
                    } else {
                        if (dialogloading != null) {
                            dialogloading.dismiss();
                        }
                    }

                } catch (Exception e) {
                    // On any parse failure both downloads still run, but no stamp is saved and the
                    // counter is not reset.
                    getTraktMovieToLocal();
                    getTraktShowToLocal();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                return "".getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Trakt auth headers come from Utils for this request, whereas the two downloads
                // build their headers inline.
                return Utils.HeaderTrakt(HistoryActivity.this);
            }
        };
        queue.add(stringRequest);
    }

    /**
     * Handles the refresh button. It calls dialogloading without a null check, so it relies on
     * onCreate having finished; the menu is only built after that.
     */
    void clickSyncTrakt() {
        dialogloading.setMessage("Trakt Syncing...");
        // Runs before the token check, on every click.
        new FetchHeader(mAcvity).execute("");
        // tokenTrakt was read in onCreate, so a login made elsewhere after that is not seen until
        // the activity is created again.
        if (tokenTrakt.length() < 1) {
            new com.afollestad.materialdialogs.MaterialDialog.Builder(this).onPositive(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@android.support.annotation.NonNull com.afollestad.materialdialogs.MaterialDialog dialog, @android.support.annotation.NonNull DialogAction which) {
                        // OK opens SettingActivity and closes this screen. Cancel only dismisses
                        // the dialog.
                        Intent intent = new Intent(HistoryActivity.this, SettingActivity.class);
                        startActivity(intent);
                        finish();
                }
            }).dismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                }
            }).onNegative(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@android.support.annotation.NonNull com.afollestad.materialdialogs.MaterialDialog dialog, @android.support.annotation.NonNull DialogAction which) {
                    dialog.dismiss();
                }
            }).title("Login Trakt").content("You must login to sync data Trakt.").negativeText("Cancel").positiveText("OK").show();

        } else {
            // Sync only when Trakt reports new activity
            checkLastActivity();
        }

    }

    /**
     * Turns every local row of the selected tab's type into Trakt remove payload entries and sends
     * them in groups. A movie row becomes {ids:{trakt}}. A show row becomes {ids:{trakt},
     * seasons:[{number}]} holding one season, so two seasons of one show yield two entries.
     */
    void deleteHistoryPage() {
        // indexTab is passed as the type string, so the Movies tab reads movie rows and the Shows
        // tab reads show rows.
        Cursor cursor = historyModel.getListHistoryByType(String.valueOf(indexTab));
        int position = 0;
        int indexHis = 0;
        int indexShow = 0;
        JSONArray historyArray = new JSONArray();
        JSONArray historyArrayShow = new JSONArray();

        if (cursor.moveToFirst()) {
            do {
                try {
                    // is_show picks the payload shape. A row whose columns cannot be found throws,
                    // and that row is only logged.
                    int isShow = cursor.getInt(cursor.getColumnIndexOrThrow("is_show"));
                    if (isShow == 1) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("trakt", cursor.getString(cursor.getColumnIndexOrThrow("trakt_id")));
                        JSONObject jsonShow = new JSONObject();
                        jsonShow.put("ids", jsonObject);
                        JSONArray jsonArrays = new JSONArray();
                        JSONObject jsonSeason = new JSONObject();
                        jsonSeason.put("number",cursor.getInt(cursor.getColumnIndexOrThrow("season")));
                        jsonArrays.put(0, jsonSeason);
                        jsonShow.put("seasons", jsonArrays);
                        historyArrayShow.put(indexShow, jsonShow);
                        indexShow++;
                    } else {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("trakt", cursor.getString(cursor.getColumnIndexOrThrow("trakt_id")));
                        JSONObject jsonMovie = new JSONObject();
                        jsonMovie.put("ids", jsonObject);
                        historyArray.put(indexHis, jsonMovie);
                        indexHis++;
                    }

                    // Send to Trakt every 50 rows and at the last row
                    if ((position > 0 && position % 50 == 0) || position == cursor.getCount() - 1) {


                        // last is 1 when fewer than 50 rows remain from this position. With 120
                        // rows, sends happen at position 50 (70 remain, last 0), 100 (20 remain,
                        // last 1) and 119 (1 remains, last 1). With a single row, position 0 is
                        // also the last row and is sent with last 1.
                        if (cursor.getCount() - position < 50) {
                            deleteHistoryToTrakt(HistoryActivity.this, historyArray, historyArrayShow,1);
                        }else
                        {
                            deleteHistoryToTrakt(HistoryActivity.this, historyArray, historyArrayShow,0);
                        }
                    }
                    position++;
                } catch (Exception e) {
                    Log.e("Error", e.getMessage());
                }

            } while (cursor.moveToNext());
        }

    }

    void deleteHistoryShowToTrakt(final Context context, final JSONArray historyArray, final JSONArray historyArrayShow) {
        if (tokenTrakt.length() > 5) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("shows", historyArrayShow);
            } catch (Exception e) {

            }
            final String requestBody = jsonObject.toString();
            RequestQueue queue = Volley.newRequestQueue(context);

            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.trakt.tv/sync/history/remove", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    setFragment();
                    dialogloading.dismiss();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    setFragment();
                    dialogloading.dismiss();
                }
            }) {
                @Override
                public byte[] getBody() throws AuthFailureError {
                    return requestBody.getBytes();
                }

                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return Utils.HeaderTrakt(HistoryActivity.this);
                }
            };
            queue.add(stringRequest);
        } else {
            historyModel.deleteAll(String.valueOf(indexTab));
            setFragment();
            dialogloading.dismiss();
        }
    }

    /**
     * Posts one remove payload holding both movies and shows, then rebuilds the tabs. last decides
     * whether a successful call also wipes the local rows of the selected type; a failed call
     * always wipes them. Without a token longer than five characters nothing is sent: the local
     * rows are deleted at once and the tabs rebuilt.
     */
    void deleteHistoryToTrakt(final Context context, final JSONArray historyArray, final JSONArray historyArrayShow, final int last) {
        if (tokenTrakt.length() > 5) {
            if (dialogloading != null) {
                dialogloading.setMessage("History Deleting...");
                dialogloading.show();
            }
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("movies", historyArray);
                jsonObject.put("shows", historyArrayShow);
            } catch (Exception e) {

            }
            final String requestBody = jsonObject.toString();
            RequestQueue queue = Volley.newRequestQueue(context);

            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.trakt.tv/sync/history/remove", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (last == 1) {
                        // Only calls flagged last clear the local rows; the others only refresh
                        // the tabs.
                        historyModel.deleteAll(String.valueOf(indexTab));
                    }
                    setFragment();
                    dialogloading.dismiss();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    historyModel.deleteAll(String.valueOf(indexTab));
                    setFragment();
                    dialogloading.dismiss();

                }
            }) {
                @Override
                public byte[] getBody() throws AuthFailureError {
                    return requestBody.getBytes();
                }

                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return Utils.HeaderTrakt(HistoryActivity.this);
                }
            };
            queue.add(stringRequest);

            // Gives the request a 30-second timeout, with Volley's default retry count and backoff
            // multiplier.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        } else {
            // This branch never shows the dialog, so it has nothing to dismiss.
            historyModel.deleteAll(String.valueOf(indexTab));
            setFragment();
        }
    }

    /**
     * Back needs two presses. The first shows a toast and sets exit_app. A later press runs the
     * normal back handling and then finishes every activity below this one that shares its
     * affinity.
     */
    void exitApp(Activity activity) {
        if (exit_app) {
            super.onBackPressed();
            finishAffinity();
        } else {
            Toast.makeText(activity, "Press Back again to Exit.",
                    Toast.LENGTH_SHORT).show();
            exit_app = true;
        }

    }

    void getAliasLocal(Context context, final String aliasString) {
        RequestQueue queue = Volley.newRequestQueue(context);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://backend.example/app/getTrakt", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    arrTrakt = new ArrayList<>();
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for (int index = 0; index < jsonArray.length(); index++) {
                        JSONObject entry = jsonArray.getJSONObject(index);
                        boolean isShow = entry.getBoolean("show");
                        int seasonTrakt = entry.getInt("season");
                        TraktLocal item = new TraktLocal(entry.getInt("traktId"), isShow, seasonTrakt);
                        arrTrakt.add(item);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Nullable
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("malias", aliasString);
                return params;
            }
        };
        queue.add(stringRequest);

    }

    void getTraktBookmarkLocal(Context context, final String aliasString) {
        RequestQueue queue = Volley.newRequestQueue(context);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://backend.example/app/getTrakt", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    arrTrakt = new ArrayList<>();
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for (int index = 0; index < jsonArray.length(); index++) {
                        JSONObject entry = jsonArray.getJSONObject(index);
                        boolean isShow = entry.getBoolean("show");
                        int seasonTrakt = entry.getInt("season");
                        TraktLocal item = new TraktLocal(entry.getInt("traktId"), isShow, seasonTrakt);
                        arrTrakt.add(item);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Nullable
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("malias", aliasString);
                return params;
            }
        };
        queue.add(stringRequest);

    }

    /**
     * Downloads up to 500 movie entries, page 1 only, from Trakt's history or collection depending
     * on the title. They replace the local movie rows of type "0". This is one of the two steps
     * counted by checkSyncSuccess.
     */
    void getTraktMovieToLocal()
    {
        Log.e("getTraktMovieToLocal", String.valueOf(System.currentTimeMillis()));
        SharedPreferences pre = mAcvity.getSharedPreferences("mycache", Context.MODE_PRIVATE);
        // Reads the token again into a local variable that shadows the field, so the headers below
        // use the value stored at call time.
        String tokenTrakt = pre.getString("tokenTrakt", "");
        RequestQueue queue = Volley.newRequestQueue(mAcvity);
        String url = "";
        if(title.contains("History"))
        {
            url = "https://api.trakt.tv/sync/history/movies?limit=500&page=1";
        }else {
            url = "https://api.trakt.tv/sync/collection/movies?limit=500&page=1";}

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    ArrayList<MovieBaseInfo> lstInsert = new ArrayList<>();
                    ArrayList<MovieBaseInfo> lstInsertBookmark = new ArrayList<>();
                    Log.e("insert movie begin", String.valueOf(System.currentTimeMillis()));
                    MovieBaseInfo movieBaseInfoCompare = new MovieBaseInfo("","","","","","");
                    JSONArray array = new JSONArray(response);
                    // Walks the array from the last element to the first, so the insert lists hold
                    // entries in the reverse of the server's order.
                    for (int i = array.length() - 1; i >= 0; i--) {
                        JSONObject objList = array.getJSONObject(i);
                        JSONObject objMovie = objList.getJSONObject("movie");
                        // Uses watched_at in History mode and collected_at otherwise. A missing
                        // key throws JSONException and aborts the whole batch, including the local
                        // write.
                        String dateHis = title.contains("History")?objList.getString("watched_at"):objList.getString("collected_at");
                        String name = objMovie.getString("title");
                        int traktId = objMovie.getJSONObject("ids").getInt("trakt");
                        int season = 0;
                        String posterPath = "";
                        // Movie poster keys use type "0" and season "0". The lookup is skipped
                        // when the cached poster JSON has five characters or fewer. A missing key
                        // is swallowed and leaves the path empty.
                        if (poster_json.length() > 5) {
                            try {
                                posterPath = posterObject.getString(Utils.genTraktKey("0", String.valueOf(traktId), "0"));
                            } catch (Exception e) {
                            }
                        }
                        // Type "0" and season 0 mark a movie row; the first argument is left
                        // empty.
                        MovieBaseInfo newMovieBaseInfo = new MovieBaseInfo("", "0", String.valueOf(traktId), String.valueOf(season), name, posterPath, dateHis);
                        if(title.contains("History")) {
                            if (movieBaseInfoCompare.getTrakt() != newMovieBaseInfo.getTrakt()) {
                                movieBaseInfoCompare = newMovieBaseInfo;
                                lstInsert.add(newMovieBaseInfo);
                            }
                        }else
                        {
                            lstInsertBookmark.add(newMovieBaseInfo);
                        }

                    }
                    // Rows are written in one batch call after the whole array has parsed, in place
                    // of the synced movie rows. Any JSON error skips the clear, the insert and the
                    // counter step.
                    if(title.contains("History")) {
                        historyModel.deleteHistoryLocal("0");
                        historyModel.insertMultiHistory(lstInsert);
                    }else { bookmarkModel.deleteBookmarkLocal("0");
                        bookmarkModel.insertMultiBookmark(lstInsertBookmark);}
                    // Whichever of the two downloads finishes second sees the counter reach 2 and
                    // restarts the screen with the same title, so the tabs are rebuilt; the first
                    // only increments. Example: shows finish first (1), then movies (2, restart).
                    checkSyncSuccess+=1;
                    if(checkSyncSuccess > 1)
                    {
                        Intent intent = new Intent(mAcvity, HistoryActivity.class);
                        // The new instance starts with a fresh counter, and mAcvity.finish() then
                        // closes this one.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Bundle bundle = new Bundle();
                        bundle.putString("title", title);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        mAcvity.finish();
                    }
                    Log.e("insert movie finish", String.valueOf(System.currentTimeMillis()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the counter is not advanced, so this round does not restart
                // the screen.
                Toast.makeText(mAcvity, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json");
                params.put("Authorization", "Bearer " + tokenTrakt);
                params.put("trakt-api-version", Utils.trakt_version);
                params.put("trakt-api-key", Utils.clientIdTrakt);
                return params;
            }

        };
        queue.add(stringRequest);
    }

    /**
     * Downloads up to 500 show entries from Trakt history or collection and puts them in place of
     * the synced show rows.
     */
    void getTraktShowToLocal()
    {

        Log.e("getTraktShowToLocal", String.valueOf(System.currentTimeMillis()));
        SharedPreferences pre = mAcvity.getSharedPreferences("mycache", Context.MODE_PRIVATE);
        // Same fresh token read as in the movie download.
        String tokenTrakt = pre.getString("tokenTrakt", "");
        RequestQueue queue = Volley.newRequestQueue(mAcvity);
        String url = "";
        if(title.contains("History"))
        {
            url = "https://api.trakt.tv/sync/history/shows?limit=500&page=1";
        }else
        {
            url = "https://api.trakt.tv/sync/collection/shows?limit=500&page=1";
        }
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.e("insert show begin", String.valueOf(System.currentTimeMillis()));
                    JSONArray array = new JSONArray(response);
                    MovieBaseInfo movieBaseInfoCompare = new MovieBaseInfo("","","","","","");
                    ArrayList<MovieBaseInfo> lstInsertShow = new ArrayList<>();
                    ArrayList<MovieBaseInfo> lstInsertBookmark = new ArrayList<>();
                    // Same reverse walk as the movie download. The two modes parse different
                    // shapes: a history entry is one watched episode, while a collection entry
                    // lists its collected seasons.
                    for (int i = array.length() - 1; i >= 0; i--) {
                        if(title.contains("History"))
                        {
                            Log.e("insert a record begin", String.valueOf(System.currentTimeMillis()));
                            JSONObject objList = array.getJSONObject(i);
                            JSONObject objMovie = objList.getJSONObject("show");
                            String dateHis = title.contains("History")?objList.getString("watched_at"):objList.getString("last_collected_at");
                            String name = objMovie.getString("title");
                            int traktId = objMovie.getJSONObject("ids").getInt("trakt");
                            // The season comes from the watched episode and is appended to the
                            // name, so a show X watched in season 2 becomes "X - Season 2".
                            int season = objList.getJSONObject("episode").getInt("season");
                            String nameSeason = name + " - Season "+season;
                            String posterPath = "";
                            if (poster_json.length() > 5) {
                                try {
                                    // Show posters are keyed by type "1", the trakt id and the
                                    // season, so each season can carry its own poster.
                                    posterPath = posterObject.getString(Utils.genTraktKey("1", String.valueOf(traktId), String.valueOf(season)));
                                } catch (Exception e) {

                                }

                            }
                                MovieBaseInfo baseInfo = new MovieBaseInfo("", "1", String.valueOf(traktId), String.valueOf(season), nameSeason, posterPath, dateHis);
                                if(title.contains("History")) {
                                    if (movieBaseInfoCompare.getTrakt() != baseInfo.getTrakt()) {
                                        movieBaseInfoCompare = baseInfo;
                                        lstInsertShow.add(baseInfo);
                                    }
                                }else
                                {
                                    lstInsertBookmark.add(baseInfo);
                                }
                        }else
                        {
                            JSONObject objList = array.getJSONObject(i);
                            JSONObject objMovie = objList.getJSONObject("show");
                            String dateHis = title.contains("History")?objList.getString("watched_at"):objList.getString("last_collected_at");
                            String name = objMovie.getString("title");
                            int traktId = objMovie.getJSONObject("ids").getInt("trakt");
                            // Produces one row per collected season. A show X with seasons 1 and 2
                            // collected gives "X - Season 1" and "X - Season 2", both dated with
                            // the show's last_collected_at.
                            JSONArray arrSeason = objList.getJSONArray("seasons");
                            for(int j = 0;j<arrSeason.length();j++) {
                                int season = arrSeason.getJSONObject(j).getInt("number");
                                String nameSeason = name + " - Season "+season;
                                String posterPath = "";
                                if (poster_json.length() > 5) {
                                    try {
                                        posterPath = posterObject.getString(Utils.genTraktKey("1", String.valueOf(traktId), String.valueOf(season)));
                                    } catch (Exception e) {

                                    }

                                }
                                MovieBaseInfo baseInfo = new MovieBaseInfo("", "1", String.valueOf(traktId), String.valueOf(season), nameSeason, posterPath, dateHis);
                                if (title.contains("History")) {
                                    lstInsertShow.add(baseInfo);
                                } else {
                                    lstInsertBookmark.add(baseInfo);
                                }
                            }
                        }
                        Log.e("insert a record finish", String.valueOf(System.currentTimeMillis()));
                    }
                    // Clears only local rows of type "1" before inserting, so the movie rows
                    // written by the other download are untouched. A JSON error anywhere in the
                    // loop skips this step.
                    if(title.contains("History")) {
                        historyModel.deleteHistoryLocal("1");
                        historyModel.insertMultiHistory(lstInsertShow);
                    }else { bookmarkModel.deleteBookmarkLocal("1");
                        bookmarkModel.insertMultiBookmark(lstInsertBookmark);}
                    // Same two-of-two counter as the movie download.
                    checkSyncSuccess+=1;
                    if(checkSyncSuccess > 1)
                    {
                        Intent intent = new Intent(mAcvity, HistoryActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Bundle bundle = new Bundle();
                        bundle.putString("title", title);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        mAcvity.finish();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(mAcvity, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json");
                params.put("Authorization", "Bearer " + tokenTrakt);
                params.put("trakt-api-version", Utils.trakt_version);
                params.put("trakt-api-key", Utils.clientIdTrakt);
                return params;
            }

        };
        queue.add(stringRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAcvity = this;
        myPrefs = getSharedPreferences("mycache", Context.MODE_PRIVATE);
        editor = myPrefs.edit();
        tokenTrakt = myPrefs.getString("tokenTrakt", "");
        // The poster cache is parsed once here. An unparsable value keeps the empty object from
        // the field initializer.
        SharedPreferences pre = mAcvity.getSharedPreferences("poster", Context.MODE_PRIVATE);
        poster_json = pre.getString("poster_json", "");
        try {
            posterObject = new JSONObject(poster_json);
        } catch (Exception e) {

        }
        // getExtras() must be non-null and carry a "title" string; a null title makes the
        // contains() call below throw.
        title = getIntent().getExtras().getString("title");
        historyModel = new HistoryModel(HistoryActivity.this);
        // Runs HistoryModel's migration on every creation, before either layout is built.
        historyModel.mirgateOldDBBookmarkHisotry(HistoryActivity.this);
        if (title.contains("History")) {
            index = 5;
        } else {
            index = 4;
            bookmarkModel = new BookmarkModel(HistoryActivity.this);
        }

        // HomeActivity.isTV picks the layout. onResume relaunches the activity if that flag stops
        // matching Utils.isTV.
        if (HomeActivity.isTV) {
            TV();
        } else {
            notTV();
        }
        dialogloading = new ProgressDialog(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        Sprite doubleBounce = new DoubleBounce();
        dialogloading.setIndeterminateDrawable(doubleBounce);
        // Back or a touch outside closes the dialog; no request is cancelled with it.
        dialogloading.setCancelable(true);
        dialogloading.setCanceledOnTouchOutside(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Uses an exact title match, unlike the contains() tests used for sync.
        if (!title.equals("History")) {
            inflater.inflate(R.menu.backup_icon, menu);
        } else {
            inflater.inflate(R.menu.history_menu, menu);
            // Icons are picked by position, so reordering the menu resource changes which ones get
            // tinted. mutate() keeps the tint from reaching other users of the same drawable.
            Drawable icon = menu.getItem(1).getIcon();
            if (icon != null) {
                icon.mutate();
                icon.setColorFilter(getResources().getColor(R.color.selected_menu), PorterDuff.Mode.SRC_ATOP);
            }
            final ImageButton imgButtonEraser = (ImageButton) MenuItemCompat.getActionView(menu.findItem(R.id.eraser_icon));
            imgButtonEraser.setImageDrawable(getResources().getDrawable(R.drawable.baseline_delete_forever_white_24));
            imgButtonEraser.setBackgroundColor(getResources().getColor(R.color.transparent));
            // Shows an oval background while the button has focus, so key navigation shows which
            // action is active.
            imgButtonEraser.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        imgButtonEraser.setBackground(HistoryActivity.this.getResources().getDrawable(R.drawable.shape_oval));
                    } else {
                        imgButtonEraser.setBackgroundColor(HistoryActivity.this.getResources().getColor(R.color.transparent));
                    }
                }
            });
            imgButtonEraser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogloading.setMessage("History Deleting...");
                    // indexTab picks this wording and, through deleteHistoryPage, the row type
                    // that is removed.
                    String sms = indexTab == 0 ? "Do you want to delete all history movies ?" : "Do you want to delete all history shows ?";
                    new com.afollestad.materialdialogs.MaterialDialog.Builder(HistoryActivity.this).title("History").content(sms).positiveText("OK").negativeText("Cancel").onPositive(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@android.support.annotation.NonNull com.afollestad.materialdialogs.MaterialDialog dialog, @android.support.annotation.NonNull DialogAction which) {
                            // Deletion starts only from OK; the negative button has no callback.
                            deleteHistoryPage();
                        }
                    }).show();
                }
            });
        }
        Drawable icon = menu.getItem(0).getIcon();
        if (icon != null) {
            icon.mutate();
            icon.setColorFilter(getResources().getColor(R.color.selected_menu), PorterDuff.Mode.SRC_ATOP);
        }

        final ImageButton imgButton = (ImageButton) MenuItemCompat.getActionView(menu.findItem(R.id.refresh_icon));
        imgButton.setImageDrawable(getResources().getDrawable(R.drawable.baseline_autorenew_white_24));
        imgButton.setBackgroundColor(getResources().getColor(R.color.transparent));
        imgButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    imgButton.setBackground(HistoryActivity.this.getResources().getDrawable(R.drawable.shape_oval));
                } else {
                    imgButton.setBackgroundColor(HistoryActivity.this.getResources().getColor(R.color.transparent));
                }
            }
        });
        imgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks on a custom action view reach this listener rather than
                // onOptionsItemSelected.
                clickSyncTrakt();
            }
        });


        return true;

    }

    @Override
    public void onFinish(boolean isEmpty) {

        listAdapter.notifyDataSetChanged();
        if (!isEmpty) {

            if (listAdapter.getCount() == 0) {

                info.setText(R.string.no_data);
                info.setVisibility(View.VISIBLE);
            } else {
                Utils.setUpMenuForTV(this, recycleMenuProl, index);
                gridview_movie.requestFocus();
                info.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Builds the portrait phone layout with the navigation drawer. setFragment runs here before
     * the drawer is set up and before dialogloading exists.
     */
    void notTV() {
        setContentView(R.layout.activity_history);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        toolbar_title = findViewById(R.id.toolbar_title);
        title = getIntent().getExtras().getString("title");

        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabLayout);
        setFragment();

        // Marks the drawer item at index as checked; getItem throws if the menu has index or fewer
        // items.
        NavigationView navigationView = Utils.setNavigation(HistoryActivity.this, title);
        navigationView.setNavigationItemSelectedListener(HistoryActivity.this);
        navigationView.getMenu().getItem(index).setChecked(true);

        // Setup toolbar
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            if (!HomeActivity.isTV) {
                getSupportActionBar().setHomeButtonEnabled(true);
            }

        }

        lstMovie = new ArrayList<>();

        // The adapter starts with no cursor, and onFinish later calls notifyDataSetChanged on it.
        listAdapter = new AdapterHistory(this, null, 0);
        int px = 0;
        TypedValue typedValue = new TypedValue();
        // Pads the title by one action bar height in History mode. For example, 56dp at density
        // 3.0 gives 168 px.
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            px = TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());
        }

        if (title.equals("History")) {
            toolbar_title.setPadding(px, 0, 0, 0);

        } else {
            toolbar_title.setPadding(0, 0, 0, 0);

        }


    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        int id = item.getItemId();
        Utils.doMenuAction(id, this, index);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onBackPressed() {
        exitApp(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.refresh_icon:
                clickSyncTrakt();
                break;
            case R.id.search_icon:
                Intent searchIntent = new Intent(this, SearchActivity.class);
                startActivity(searchIntent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (HomeActivity.isTV != Utils.isTV(mAcvity)) {
                finish();
                startActivity(getIntent());
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Rebuilds both tabs from scratch: new fragments each given the title, a new Tab_Adapter,
     * labels and custom tab views. This is the refresh step after deletes. Each call adds another
     * listener to the same TabLayout, and every listener writes the same indexTab.
     */
    void setFragment() {
        FragmentHistory_Movie historyMovie = new FragmentHistory_Movie();
        FragmentHistory_Show historyShow = new FragmentHistory_Show();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        tab_adapter = new Tab_Adapter(getSupportFragmentManager());
        tab_adapter.addFragmentTitle(historyMovie, "ONE");
        tab_adapter.addFragmentTitle(historyShow, "TWO");
        historyMovie.setArguments(bundle);
        historyShow.setArguments(bundle);
        viewPager.setAdapter(tab_adapter);
        tabLayout.setupWithViewPager(viewPager);
        // getTabAt(0) and getTabAt(1) exist only after setupWithViewPager has built tabs from the
        // two adapter pages.
        tabLayout.getTabAt(0).setText("Movies");
        tabLayout.getTabAt(1).setText("Shows");
        tabLayout.getTabAt(0).setCustomView(R.layout.menu_tab_layout);
        tabLayout.getTabAt(1).setCustomView(R.layout.menu_tab_show);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab position 0 holds the movie fragment and 1 the show fragment, matching the
                // type strings used for local rows.
                indexTab = tab.getPosition();

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    void setupGridView() {

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;
        size_item = height;
        if (height > width) {
            size_item = width;
        }
        listAdapter = new AdapterHistory(this, null, 0);

        gridview_movie.setAdapter(listAdapter);

        gridview_movie.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                int curent = gridview_movie.getWidth();
                if (HomeActivity.width >= 1920) {
                    curent += 80;
                }
                int column = (int) Math.round(curent / ((double) (size_item / 2)));

                if (HomeActivity.isTV) {
                    gridview_movie.setNumColumns(5);
                    gridview_movie.setVerticalSpacing((int) Utils.pxFromDp(HistoryActivity.this, 8));
                    gridview_movie.setHorizontalSpacing((int) Utils.pxFromDp(HistoryActivity.this, 8));
                } else {
                    gridview_movie.setNumColumns(column);

                }
            }
        });

        gridview_movie.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Cursor cursor = (Cursor) parent.getItemAtPosition(position);
                String title = cursor.getString(16);
                String alias = cursor.getString(6);
                Intent detailsIntent = new Intent(HistoryActivity.this, DetailNewsActivity.class);
                Bundle b = new Bundle();
                b.putString("alias", alias);
                b.putString("title", title);
                detailsIntent.putExtras(b);
                startActivity(detailsIntent);
            }
        });
    }

}
