/*
 * Runs the settings screen, whose one list entry logs the user in to or out of Trakt, and whose
 * radio group picks the phone or TV layout. Login uses the device-code flow: getCode fetches a
 * user code and shows it in a dialog with a countdown, and getToken keeps polling until the server
 * hands back tokens. Those tokens go into the "mycache" preferences, then local bookmarks and
 * history are pushed to Trakt and the menu is rebuilt. onCreate first refreshes a stored token
 * that has passed its expiry. The methods share the fields tokenTrakt, editor, dialog, handler,
 * runnable and pollQueue.
 */
package com.elvanex.movie.View.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elvanex.movie.Adapter.SettingsAdapter;
import com.elvanex.movie.Data.MenuProfile;
import com.elvanex.movie.FetchData.Database.BookmarkModel;
import com.elvanex.movie.FetchData.Database.HistoryModel;
import com.elvanex.movie.R;
import com.elvanex.movie.Utils.Utility;
import com.elvanex.movie.Utils.Utils;
import com.elvanex.movie.Utils.ViewHolderUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The drawer callback only matters in the phone layout, because navigationView is set up only in
 * the non-TV branch of onCreate.
 */
public class SettingActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    NavigationView navigationView;
    SettingsAdapter menuAdapter;
    FrameLayout frame_main;
    RecyclerView gridview_settings;
    private SharedPreferences myPrefs;
    SharedPreferences.Editor editor;
    String tokenTrakt;
    Dialog dialog;
    /**
     * This screen's position in the navigation menu, used to check that item and passed to the
     * Utils menu helpers.
     */
    int index = 6;
    ArrayList<MenuProfile> lstMenu;
    RecyclerView.LayoutManager mLayoutManagerMenu;
    /**
     * Read once in onCreate and sent by resetToken; later token responses update the stored
     * preference but not this field.
     */
    String refreshtoken = "";
    /**
     * Stored expires_date; 0 means nothing is stored, and checkExpiresToken then never treats the
     * token as expired.
     */
    long miliSecondTrakt = 0;
    long currentMilisecond;
    /**
     * Starts true and is only ever set to false, by checkExpiresToken.
     */
    boolean checkTokenExpire = true;
    /**
     * handler and runnable hold the next scheduled poll, so that Cancel, the countdown's end or an
     * offline error can remove it; each retry replaces both.
     */
    Handler handler;
    Runnable runnable;
    /**
     * Created on the first poll and reused, so onDestroy can stop every poll through one queue.
     */
    RequestQueue pollQueue;
    RadioGroup rd_layout_select;
    RecyclerView recycleMenuProl;
    RelativeLayout relative_layout;
    TextView title_category;
    Activity mCurrentActivity;
    Toolbar toolbar;
    TextView toolbar_title;

    /**
     * Compares the two stored values directly. For example, miliSecondTrakt 1000 and
     * currentMilisecond 1500 clear the flag, and a non-empty token is then refreshed. onCreate
     * must load tokenTrakt first; its "" default keeps equals from failing on null.
     */
    void checkExpiresToken() {
        if (currentMilisecond > miliSecondTrakt && miliSecondTrakt != 0) {
            checkTokenExpire = false;
        }
        if (!checkTokenExpire && !tokenTrakt.equals("")) {
            resetToken();
        }
    }

    /**
     * Posts the client id and, on reply, starts polling and builds the dialog showing the
     * verification URL, user code and seconds left. The dialog's dismiss listener cancels the
     * countdown, so any close stops the timer.
     */
    void getCode() {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://api.trakt.tv/oauth/device/code", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    String device_code = obj.getString("device_code");
                    final String user_code = obj.getString("user_code");
                    final String verification_url = obj.getString("verification_url");
                    final int expires_in = obj.getInt("expires_in");
                    final int int_interval = obj.getInt("interval");
                    // Polling starts before the dialog field is assigned just below, and
                    // getToken's handlers read that field to decide whether to store or retry.
                    getToken(device_code, int_interval);
                    dialog = new Dialog(SettingActivity.this);
                    Rect displayRectangle = new Rect();
                    Window window = getWindow();
                    window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View dialogView = inflater.inflate(R.layout.dialog_login_trakt, null);
                    // TV gets a fixed 320dp minimum width; phones get 90% of the visible frame,
                    // e.g. a 1080px frame gives 972px.
                    if (HomeActivity.isTV) {
                        dialogView.setMinimumWidth((int) Utils.pxFromDp(SettingActivity.this, 320));
                    } else {
                        dialogView.setMinimumWidth((int) (displayRectangle.width() * 0.9f));
                    }
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(dialogView);
                    TextView txtUrl = (TextView) dialog.findViewById(R.id.txtUrl);
                    txtUrl.setText(verification_url);
                    txtUrl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(verification_url));
                            // A chooser lets the user pick which app opens the verification URL.
                            startActivity(Intent.createChooser(i, "Open With"));
                        }
                    });
                    TextView txtCode = (TextView) dialog.findViewById(R.id.txtCode);
                    txtCode.setText(user_code);
                    final TextView txtExpires = (TextView) dialog.findViewById(R.id.txtExpires);
                    txtExpires.setText(expires_in + "");
                    Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
                    // Outside touches can't close it, so only Cancel, the countdown's end or a
                    // successful login ends the flow.
                    dialog.setCanceledOnTouchOutside(false);
                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Removing the runnable stops the next scheduled poll. A request
                            // already in flight may still answer, and getToken ignores it because
                            // the dialog is no longer showing.
                            dialog.dismiss();
                            if (handler != null)
                                handler.removeCallbacks(runnable);
                        }
                    });
                    // If showing fails, the error is swallowed and the countdown below still
                    // starts.
                    try {
                        dialog.show();
                    } catch (Exception ex) {
                    }

                    // expires_in is in seconds; 600 gives 600000 ms, ticking once a second from
                    // about 599 down.
                    final CountDownTimer countDown = new CountDownTimer(expires_in * 1000, 1000) {
                        public void onTick(long millisUntilFinished) {
                            txtExpires.setText(millisUntilFinished / 1000 + "");
                        }

                        public void onFinish() {
                            try {
                                dialog.dismiss();
                            } catch (Exception ex) {

                            }
                            if (handler != null)
                                handler.removeCallbacks(runnable);
                        }
                    }.start();
                    // The countdown ends with its own dialog, so it never closes a later one.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            countDown.cancel();
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures only show a toast; no dialog was built, so no polling is left to stop.
                Toast.makeText(SettingActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }

        }) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> paras = new HashMap<String, String>();
                paras.put("client_id", Utils.clientIdTrakt);
                return paras;
            }
        };
        // Each call makes a new queue for this one request.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(strReq);
    }

    /**
     * One poll of the token endpoint. On success it stores the tokens and syncs. On failure it
     * either stops because the device is offline, or, while the dialog is showing, schedules the
     * same poll again after the server's interval. Any error while online is treated as "not yet".
     */
    void getToken(final String device_code, final int int_interval) {
        try {
            StringRequest strReq = new StringRequest(Request.Method.POST,
                    "https://api.trakt.tv/oauth/device/token", new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        String access_token = obj.getString("access_token");
                        String refresh_token = obj.getString("refresh_token");
                        long expires_in = obj.getLong("expires_in");
                        long created_at = obj.getLong("created_at");
                        // The stored expiry is the sum of the two fields, e.g. created_at 1000 and
                        // expires_in 7776000 give 7777000, later compared in checkExpiresToken.
                        long date_expire = (expires_in + created_at);
                        // A token is stored only while the login dialog is up, so an answer that
                        // arrives after Cancel or the countdown logs nobody in.
                        if (dialog != null && dialog.isShowing()) {
                            // tokenTrakt is set before setUpMenu so the rebuilt entry reads "Trakt
                            // Logout"; commit writes synchronously before the sync requests go
                            // out.
                            tokenTrakt = access_token;
                            editor.putString("refresh_token", refresh_token);
                            editor.putString("tokenTrakt", access_token);
                            editor.putLong("expires_date", date_expire);
                            editor.commit();
                            dialog.dismiss();
                            // Bookmarks go to the collection endpoint (type 1), history to the
                            // history endpoint (type 0).
                            syncBookmarktoTrakt();
                            syncHistorytoTrakt();
                            setUpMenu();
                            Toast.makeText(mCurrentActivity, "Login Success", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Offline stops polling for good; the user has to start the login again.
                    if (!Utility.hasNetworkConnection(mCurrentActivity)) {
                        if (handler != null)
                            handler.removeCallbacks(runnable);
                        showMes("StreamApp", "You're Offline.\nPlease connect to internet", null, "OK");
                    } else if (dialog != null && dialog.isShowing()) {
                        // Poll again after the interval the server asked for, while the dialog is up
                        handler = new Handler();
                        runnable = new Runnable() {
                            public void run() {
                                getToken(device_code, int_interval);
                            }
                        };
                        // The interval is in seconds, so 5 waits 5000 ms; a new Handler replaces
                        // the previous one each time.
                        handler.postDelayed(runnable, int_interval * 1000);
                    }
                }

            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/x-www-form-urlencoded");
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    HashMap<String, String> paras = new HashMap<String, String>();
                    paras.put("client_id", Utils.clientIdTrakt);
                    paras.put("client_secret", Utils.clientSecretTrakt);
                    paras.put("code", device_code);
                    return paras;
                }
            };
            // One queue serves every poll, and it stops with the screen.
            if (pollQueue == null) {
                // Lazily created on the first poll and shared by later ones.
                pollQueue = Volley.newRequestQueue(this);
            }
            pollQueue.add(strReq);
        } catch (Exception ex) {
        }
    }

    /**
     * Stored tokens are loaded and expiry checked before any layout, so a refresh is already
     * requested when the menu is built. The TV and phone branches inflate different layouts but
     * both build the menu and wire the same layout radio group.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCurrentActivity = this;
        myPrefs = getSharedPreferences("mycache", Context.MODE_PRIVATE);
        editor = myPrefs.edit();
        tokenTrakt = myPrefs.getString("tokenTrakt", "");
        refreshtoken = myPrefs.getString("refresh_token", "");
        miliSecondTrakt = myPrefs.getLong("expires_date", 0);
        currentMilisecond = (Utils.getCurrentMilisecond());
        checkExpiresToken();
        if (Utils.isTV(this)) {
            setContentView(R.layout.activity_setting_tv);
            frame_main = (FrameLayout) findViewById(R.id.frame_main);
            relative_layout = (RelativeLayout) findViewById(R.id.relative_layout);
            title_category = (TextView) findViewById(R.id.title_category);
            LinearLayout lnr_menu_tv = (LinearLayout) findViewById(R.id.lnr_menu_tv);
            recycleMenuProl = (RecyclerView) findViewById(R.id.recycleMenuProl);
            // Menu and title category for TV
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) relative_layout.getLayoutParams();
            // Each margin is 5% of HomeActivity's width or height passed through dpFromPx, e.g. a
            // width of 1920 gives 96 before conversion.
            layoutParams.setMargins((int) Utils.dpFromPx(SettingActivity.this, HomeActivity.width * 5 / 100)
                    , (int) Utils.dpFromPx(SettingActivity.this, HomeActivity.height * 5 / 100)
                    , (int) Utils.dpFromPx(SettingActivity.this, HomeActivity.width * 5 / 100)
                    , (int) Utils.dpFromPx(SettingActivity.this, HomeActivity.height * 5 / 100));
            relative_layout.setLayoutParams(layoutParams);
            title_category.setText("Settings");
            title_category.setVisibility(View.VISIBLE);
            lnr_menu_tv.setVisibility(View.VISIBLE);
            Utils.setUpMenuForTV(SettingActivity.this, recycleMenuProl, index);
            Utils.setBackGroundTV(this, frame_main);
            setUpMenu();
            rd_layout_select = findViewById(R.id.rdn_group_layout);
            rd_layout_select.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                    // The phone-layout radio stores 1 and any other choice stores 2. The activity
                    // then finishes and relaunches with the same intent, so onCreate runs again
                    // under the new setting.
                    if (checkedId == R.id.radio_phone_layout) {
                        Utils.setLayoutTV(mCurrentActivity, 1);
                    } else {
                        Utils.setLayoutTV(mCurrentActivity, 2);
                    }
                    finish();
                    startActivity(getIntent());
                }
            });
        } else {
            setContentView(R.layout.activity_setting);
            frame_main = (FrameLayout) findViewById(R.id.frame_main);
            navigationView = Utils.setNavigation(this, getResources().getString(R.string.settings));
            navigationView.setNavigationItemSelectedListener(this);
            // The drawer item at index is checked so the drawer shows this screen as current.
            navigationView.getMenu().getItem(index).setChecked(true);
            setUpMenu();
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar_title = (TextView) findViewById(R.id.toolbar_title);
            rd_layout_select = findViewById(R.id.rdn_group_layout);
            rd_layout_select.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                    // Same handling as the TV branch: store 1 or 2, then restart this screen.
                    if (checkedId == R.id.radio_phone_layout) {
                        Utils.setLayoutTV(mCurrentActivity, 1);
                    } else {
                        Utils.setLayoutTV(mCurrentActivity, 2);
                    }
                    finish();
                    startActivity(getIntent());
                }
            });
            TypedValue tv = new TypedValue();
            if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                int actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue keeps queued polls from dispatching after the screen is gone.
        if (pollQueue != null) {
            pollQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Navigation is delegated to Utils with this screen's index, then the drawer is closed.
        Utils.doMenuAction(item.getItemId(), SettingActivity.this, index);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // navigationView exists only in the phone layout, so the TV check guards against null; the
        // item is re-checked on return.
        if (!Utils.isTV(mCurrentActivity)) {
            navigationView.getMenu().getItem(index).setChecked(true);
        }
    }

    /**
     * Exchanges the refresh token for new tokens and overwrites tokenTrakt and the stored values
     * the same way getToken does. It neither syncs nor rebuilds the menu.
     */
    void resetToken() {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://api.trakt.tv/oauth/token", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Toast.makeText(SettingActivity.this, response, Toast.LENGTH_SHORT).show();
                try {
                    JSONObject obj = new JSONObject(response);
                    String access_token = obj.getString("access_token");
                    String refresh_token = obj.getString("refresh_token");
                    long expires_in = obj.getLong("expires_in");
                    long created_at = obj.getLong("created_at");
                    long date_expire = (expires_in + created_at);
                    tokenTrakt = access_token;
                    editor.putString("refresh_token", refresh_token);
                    editor.putString("tokenTrakt", access_token);
                    editor.putLong("expires_date", date_expire);
                    editor.commit();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(SettingActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }

        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> paras = new HashMap<String, String>();
                paras.put("client_id", Utils.clientIdTrakt);
                paras.put("client_secret", Utils.clientSecretTrakt);
                paras.put("refresh_token", refreshtoken);
                paras.put("redirect_uri", "https://streamapp.example");
                // The refresh grant type tells the server to use refresh_token rather than a
                // device code.
                paras.put("grant_type", "refresh_token");
                return paras;
            }

        };
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(strReq);
    }

    /**
     * Posts the token held when it is called. Success and failure are both ignored.
     */
    void revokeToken() {
        // The token is copied now because the logout handler clears tokenTrakt right after calling
        // this, and getParams runs later when Volley dispatches the request.
        final String token = tokenTrakt;
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://api.trakt.tv/oauth/revoke", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }

        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> paras = new HashMap<String, String>();
                paras.put("client_id", Utils.clientIdTrakt);
                paras.put("client_secret", Utils.clientSecretTrakt);
                paras.put("token", token);
                return paras;
            }

        };
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(strReq);
    }

    /**
     * Rebuilds the whole list on each call from onCreate, login success and logout. It always
     * holds one entry, labelled from tokenTrakt, so position 0 toggles between login and logout.
     */
    void setUpMenu() {
        lstMenu = new ArrayList<>();
        gridview_settings = (RecyclerView) findViewById(R.id.gridview_settings);
        if (tokenTrakt.equals("")) {
            lstMenu.add(new MenuProfile("0", "Trakt Login", R.drawable.trakt));
        } else {
            lstMenu.add(new MenuProfile("0", "Trakt Logout", R.drawable.trakt));
        }
        mLayoutManagerMenu = new LinearLayoutManager(this, LinearLayout.VERTICAL, false);
        gridview_settings.setLayoutManager(mLayoutManagerMenu);
        // Row layout follows HomeActivity.isTV rather than Utils.isTV.
        int res = (HomeActivity.isTV) ? R.layout.row_settings_tv : R.layout.row_settings;
        menuAdapter = new SettingsAdapter(res, this, lstMenu);
        gridview_settings.setAdapter(menuAdapter);
        menuAdapter.notifyDataSetChanged();
        menuAdapter.setOnClickListener(new ViewHolderUtil.SetOnClickListener() {
            @Override
            public void onItemClick(int position) {
                // With no token the entry starts the device-code login; otherwise it asks for
                // confirmation before logging out.
                if (position == 0) {
                    if (tokenTrakt.equals("")) {
                        getCode();
                    } else {
                        MaterialDialog dialog = new MaterialDialog.Builder(SettingActivity.this)
                                .title("Trakt Logout")
                                .content("Do you want Logout Trakt??")
                                .positiveText("OK")
                                .negativeText("Cancel")
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        // Logout order: call deleteLogout on the bookmark model,
                                        // revoke using the still-held token, clear tokenTrakt and
                                        // expires_date, blank the last-activity markers, commit
                                        // both editors, then rebuild the menu so it reads "Trakt
                                        // Login".
                                        BookmarkModel mBookmarkModel = new BookmarkModel(mCurrentActivity);
                                        mBookmarkModel.deleteLogout();
                                        revokeToken();
                                        tokenTrakt = "";
                                        editor.putString("tokenTrakt", "");
                                        editor.putLong("expires_date", 0);
                                        // The last-activity markers live in a separate preferences
                                        // file, "lastTraktActivity", with its own editor.
                                        SharedPreferences mSharedPreferences = mCurrentActivity.getSharedPreferences("lastTraktActivity", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editorActivity = mSharedPreferences.edit();
                                        editorActivity.putString("lasttrakthis", "");
                                        editorActivity.putString("lasttraktbookmark", "");
                                        editorActivity.commit();
                                        editor.commit();
                                        setUpMenu();
                                    }
                                })
                                .show();
                    }
                }
            }
        });
    }

    /**
     * Only title and mes reach the dialog; the button label is always "OK", and any builder or
     * show failure is swallowed.
     */
    void showMes(String title, String mes, String mes1, String mes2) {
        try {
            MaterialDialog dialog = new MaterialDialog.Builder(this)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            if (dialog != null)
                                dialog.dismiss();
                        }
                    })
                    .dismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                        }
                    })
                    .title(title)
                    .content(mes)
                    .positiveText("OK").show();
        } catch (Exception ex) {

        }
    }

    /**
     * Splits bookmark rows on is_show. A show sends its trakt_id as an int with one season holding
     * episode 1, e.g. trakt 42 season 3 gives
     * {"ids":{"trakt":42},"seasons":[{"number":3,"episodes":[{"number":1}]}]}. A movie sends its
     * trakt_id as a string. An empty cursor still posts two empty arrays.
     */
    void syncBookmarktoTrakt() {
        BookmarkModel mBookmarkModel = new BookmarkModel(mCurrentActivity);
        Cursor mCursor = mBookmarkModel.getListBookmark();
        JSONArray movie = new JSONArray();
        JSONArray show = new JSONArray();
        int indexMovie = 0;
        int indexShow = 0;
        if (mCursor.moveToFirst()) {
            do {

                try {
                    if (mCursor.getInt(mCursor.getColumnIndexOrThrow("is_show")) == 1) {
                        JSONObject ids = new JSONObject();
                        ids.put("trakt", mCursor.getInt(mCursor.getColumnIndexOrThrow("trakt_id")));
                        JSONObject item = new JSONObject();
                        item.put("ids", ids);
                        JSONArray seasons = new JSONArray();
                        JSONObject season = new JSONObject();
                        season.put("number", mCursor.getInt(mCursor.getColumnIndexOrThrow("season")));
                        JSONObject episode = new JSONObject();
                        episode.put("number", 1);
                        JSONArray episodes = new JSONArray();
                        episodes.put(0, episode);
                        season.put("episodes", episodes);
                        seasons.put(0, season);
                        item.put("seasons", seasons);
                        // indexShow and indexMovie count only rows that were added, so a row that
                        // throws is skipped without leaving a gap in either array.
                        show.put(indexShow, item);
                        indexShow++;
                    } else {
                        JSONObject ids = new JSONObject();
                        ids.put("trakt", mCursor.getString(mCursor.getColumnIndexOrThrow("trakt_id")));

                        JSONObject item = new JSONObject();
                        item.put("ids", ids);
                        movie.put(indexMovie, item);
                        indexMovie++;
                    }
                } catch (Exception e) {
                    // A row whose column lookup or JSON put throws is logged and skipped; the
                    // counters stay unchanged.
                    Log.e("Error", e.getMessage());
                }
            } while (mCursor.moveToNext());
        }
        syncLocalToTrakt(mCurrentActivity, movie, show, 1);
    }

    /**
     * Builds the same movie and show shapes as syncBookmarktoTrakt, from history rows, and posts
     * them to the history endpoint.
     */
    void syncHistorytoTrakt() {
        HistoryModel mHistory_Model = new HistoryModel(mCurrentActivity);
        Cursor mCursor = mHistory_Model.getListHistory();
        JSONArray movie = new JSONArray();
        JSONArray show = new JSONArray();
        int indexMovie = 0;
        int indexShow = 0;
        if (mCursor.moveToFirst()) {
            do {

                try {
                    if (mCursor.getInt(mCursor.getColumnIndexOrThrow("is_show")) == 1) {
                        JSONObject ids = new JSONObject();
                        ids.put("trakt", mCursor.getInt(mCursor.getColumnIndexOrThrow("trakt_id")));
                        JSONObject item = new JSONObject();
                        item.put("ids", ids);
                        JSONArray seasons = new JSONArray();
                        JSONObject season = new JSONObject();
                        season.put("number", mCursor.getInt(mCursor.getColumnIndexOrThrow("season")));
                        JSONObject episode = new JSONObject();
                        episode.put("number", 1);
                        JSONArray episodes = new JSONArray();
                        episodes.put(0, episode);
                        season.put("episodes", episodes);
                        seasons.put(0, season);
                        item.put("seasons", seasons);
                        show.put(indexShow, item);
                        indexShow++;
                    } else {
                        JSONObject ids = new JSONObject();
                        ids.put("trakt", mCursor.getString(mCursor.getColumnIndexOrThrow("trakt_id")));

                        JSONObject item = new JSONObject();
                        item.put("ids", ids);
                        movie.put(indexMovie, item);
                        indexMovie++;
                    }
                } catch (Exception e) {
                    Log.e("Error", e.getMessage());
                }
            } while (mCursor.moveToNext());
        }
        syncLocalToTrakt(mCurrentActivity, movie, show, 0);
    }

    /**
     * type 1 selects the collection endpoint; any other value keeps history. The body is
     * {"movies":[...],"shows":[...]}, and headers come from Utils.HeaderTrakt. Both response and
     * error are only logged or ignored.
     */
    void syncLocalToTrakt(Context context, JSONArray movie, JSONArray show, int type) {
        Log.e("syncLocaltoTrakt", String.valueOf(System.currentTimeMillis()));
        String url = "https://api.trakt.tv/sync/history";
        if (type == 1) {
            url = "https://api.trakt.tv/sync/collection";
        }
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("movies", movie);
            paramObject.put("shows", show);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        final String mRequestBody = paramObject.toString();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("syncLocaltoTraktReponse", String.valueOf(System.currentTimeMillis()));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                // The string is encoded with the platform's default charset.
                return mRequestBody.getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return Utils.HeaderTrakt(mCurrentActivity);
            }
        };
        requestQueue.add(stringRequest);
    }
}
