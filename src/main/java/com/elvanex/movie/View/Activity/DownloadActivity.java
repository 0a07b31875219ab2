/*
 * Shows the saved rows of the download table in a list and lets the user play, remove or delete
 * each one. It also holds a chain that turns a row's stored source list into a direct video link
 * for DownloadManager. onLoadFinished builds the adapter and its click listener, and a click
 * copies the row's columns into shared fields (sourceStr, positionWeb, download_id,
 * title_video_download, file_path) that later calls read. getStreamingContinute takes the next
 * webViewList entry and passes it to parseWebview, which loads it in a WebView and reads a link
 * from the page with JavaScript. A found link goes to download, which enqueues it and rewrites the
 * row; a failure moves to the next entry.
 */
package com.elvanex.movie.View.Activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elvanex.movie.Adapter.DownloadListAdapter;
import com.elvanex.movie.Common.Constants;
import com.elvanex.movie.FetchData.Database.MovieContract;
import com.elvanex.movie.R;
import com.elvanex.movie.Utils.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own loader callbacks for the download table and as the drawer's item listener. A
 * row click writes that row's values into the fields below, and download, deleteFile and
 * onContextItemSelected read them later, so they act on whichever row was clicked last.
 */
public class DownloadActivity extends AppCompatActivity
        implements LoaderManager.LoaderCallbacks<Cursor>, NavigationView.OnNavigationItemSelectedListener {

    /**
     * The only loader id: onCreateLoader returns null for any other id, and onLoadFinished throws
     * for any other.
     */
    private static final int DOWNLOAD_LOADER = 0;
    FrameLayout frame_main;
    private RecyclerView recyclerViewEpisodes;
    private LoaderManager.LoaderCallbacks<Cursor> mCallbacks;
    private Activity mCurrentActivity;
    private TextView nodata_text;
    /**
     * The content root; both the phone and TV layouts are searched through it for the empty text,
     * the list and the WebView.
     */
    private View rootView;
    /**
     * Set back to -1 for each clicked row, so the first getStreamingContinute call moves it to
     * entry 0 of that row's webViewList.
     */
    private static int positionWeb = -1;
    /**
     * The DownloadManager id of the last request enqueued by download.
     */
    private long enqueue = 0;
    /**
     * Set from column 2 of the clicked row. download uses it for the file name and the
     * notification title, and startVideoPlayer splits it on ":::".
     */
    private String title_video_download = "LOCAL";
    /**
     * Set from column 3 of the clicked row and passed to deleteFile and to the player as its URL;
     * it holds the literal "file_path" until a row is clicked.
     */
    private String file_path = "file_path";
    /**
     * JSON text from column 10 of the clicked row; getStreamingContinute parses data.webViewList
     * from it on every call. While it is still empty, parsing throws and only the error toast
     * appears.
     */
    private String sourceStr = "";
    /**
     * Column 1 of the clicked row; download uses it to pick the row it rewrites, and deleteFile
     * uses it to pick the row it removes when the path is null.
     */
    private String download_id = "download_id";
    NavigationView navigationView;
    RecyclerView recycleMenuProl;
    /**
     * Position of the drawer menu item that is checked on phones; on TV it is replaced by the
     * intent's "index" extra.
     */
    int index = 3;
    Toolbar toolbar;
    TextView toolbar_title;
    RelativeLayout relative_layout;
    private WebView browser;
    private DownloadManager dm;
    /**
     * Armed by the first back press; nothing here sets it back to false, so once armed any later
     * back press exits.
     */
    private boolean exit_app = false;
    private boolean mTwoPane = false;

    /**
     * Packs the extras for VideoPlayerActivity. For example, the name "Episode 3:::Show" gives
     * VIDEO_TITLE "Episode 3", movie_name "Show" and isMovie false, while a name without ":::"
     * becomes movie_name with isMovie true.
     */
    private void startVideoPlayer(Activity activity, String url, String name, String movieId, String imdbid, String movie_alias, String cover) {
        Intent intent = new Intent(activity, VideoPlayerActivity.class);
        Bundle extra = new Bundle();
        // Episode titles are stored as "episode:::movie"
        if (name.contains(":::")) {
            String[] arr = name.split(":::");
            String title = arr[0];
            String movieName = arr[1];
            extra.putString(VideoPlayerActivity.VIDEO_TITLE, title);
            extra.putString("movie_name", movieName);
            extra.putBoolean("isMovie", false);
        } else {
            extra.putString("movie_name", name);
            extra.putBoolean("isMovie", true);
        }
        // The same URL goes into both the streaming and streaming_cast extras, and "local" is
        // always "true" for rows from this screen.
        extra.putString("streaming", url);
        extra.putString("streaming_cast", url);
        extra.putString("movie_id", movieId);
        extra.putString("local", "true");
        extra.putString("imdbid", imdbid);
        extra.putString("cover", cover);
        extra.putString("movieAlias", movie_alias);
        intent.putExtras(extra);
        startActivity(intent);
    }


    /**
     * Removes every row whose file_path equals the argument, using mCurrentActivity's resolver, so
     * onCreate must have run. It returns true whatever number of rows was deleted.
     */
    public boolean deleteDownloadList(String filePath) {
        ContentResolver resolver = mCurrentActivity.getContentResolver();
        resolver.delete(MovieContract.Download.buildDownloadUri(), "file_path = ? ", new String[]{filePath});
        return true;
    }


    /**
     * Removes the matching list rows first, then the file on disk. With a null path the row is
     * removed by download_id instead and true is returned. Otherwise the result comes from the
     * first delete attempt only.
     */
    public boolean deleteFile(String filePath) {
        deleteDownloadList(filePath);
        if (filePath == null) {
            ContentResolver resolver = mCurrentActivity.getContentResolver();
            resolver.delete(MovieContract.Download.buildDownloadUri(), "id_download = ? ", new String[]{download_id});
            return true;
        }
        Uri uri = Uri.parse(filePath);
        // file_path is a file:// URI once the download completes, a plain path before that.
        String path = "file".equals(uri.getScheme()) ? uri.getPath() : filePath;
        File file = new File(path);
        boolean deleted = file.delete();
        // If the first delete left the file in place, the canonical path is tried, then a file of
        // the same name in the app's private files directory. None of these retries changes the
        // returned value.
        if (file.exists()) {
            try {
                file.getCanonicalFile().delete();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (file.exists()) {
                getApplicationContext().deleteFile(file.getName());
            }
        }
        return deleted;
    }


    /**
     * Enqueues link with DownloadManager as "<title>.mp4" in the public Downloads folder, then
     * sets the new DownloadManager id, status "0" and the target path on the row for the current
     * download_id. Any failure is only logged.
     */
    public void download(String link) {
        try {
            final DownloadManager.Request request = new DownloadManager.Request(Uri.parse(link));
            final String ext = "mp4";
            // For example, a title "Movie" gives "Movie.mp4" in the public Downloads folder.
            String mName = title_video_download + "." + ext;
            // Built by hand to point at the same place as setDestinationInExternalPublicDir below,
            // so the stored file_path names the file DownloadManager writes.
            String path =Environment.getExternalStorageDirectory().getAbsolutePath() + "/" +Environment.DIRECTORY_DOWNLOADS+"/"+ mName;

            request.setDescription("");
            request.setTitle(title_video_download+".mp4");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // Lets the media scanner index the file once it is complete, and the notification
                // stays visible during the download and after it finishes.
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            }
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, mName);
            DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            enqueue = downloadManager.enqueue(request);
            downloadManager.getUriForDownloadedFile(enqueue);
            File file = new File(path);
            String pathFile = file.getPath();
            ContentValues values = new ContentValues();
            // The row that matched the old download_id now carries the new DownloadManager id,
            // status "0" and the target path.
            values.put("id_download", Long.toString(enqueue));
            values.put("status", "0");
            values.put("file_path", pathFile);
            Uri uri = MovieContract.Download.buildDownloadUri();
            mCurrentActivity.getContentResolver().update(uri, values, "id_download = ? ", new String[]{download_id});

        } catch (Exception ex) {
            Log.d("Dana Error :", ex.getMessage());
        }
    }


    /**
     * Counts polls in getHtml. After more than 6 empty results it starts again at 0 and the next
     * source is tried; -1 marks that a link was found.
     */
    int time = 0;

    /**
     * Polls the loaded page for a video src. Each call posts one runnable 3000 ms later on the
     * calling thread's looper, so each retry waits 3 s. The special-cased host reads the second
     * Source child of the first video element instead of the video's own src.
     */
    public void getHtml(final String url) {

        new Handler().postDelayed(new Runnable() {
            public void run() {

                String func = "";
                if (url.contains("viki")) {
                    func = "(function() { return (document.getElementsByTagName('video')[0].getElementsByTagName('Source')[1].getAttribute('src')); })();";
                } else {
                    func = "(function() { return (document.getElementsByTagName('video')[0].getAttribute('src')); })();";
                }
                browser.evaluateJavascript(func,
                        new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {
                                Log.d("LogName", s);
                                // The counter goes up once per poll result. When it passes 6, that
                                // result is dropped and the next source is tried, so a page gets
                                // at most six re-polls, about 21 s in all.
                                time++;
                                // time == -1 means a link was already found
                                if (time == -1) {
                                } else {
                                    if (time > 6) {
                                        time = 0;

                                        getStreamingContinute(2);
                                    } else if (s.length() > 4) {
                                        time = -1;
                                        s = s.substring(1, s.length() - 1);
                                        if (!s.contains("http")) {
                                            s = "https:" + s;
                                        }
                                        download(s);
                                    } else {
                                        getHtml(url);
                                    }
                                }
                            }

                        });

            }
        }, 3000);

    }

    /**
     * Shown when every source has been tried or the stored JSON cannot be read.
     */
    public void showError() {
        Toast.makeText(mCurrentActivity, "Please try again late.This movie is updating ..", Toast.LENGTH_SHORT).show();
    }

    /**
     * Only type 2 does anything. sourceStr must look like {"data":{"webViewList":[...]}}, and a
     * missing key ends in the error toast. positionWeb is static, so every instance of this
     * activity shares it.
     */
    public void getStreamingContinute(int type) {
        if (type == 2) {
            try {
                JSONObject jreport = new JSONObject(sourceStr);
                JSONObject data = jreport.getJSONObject("data");
                JSONArray webViewList = data.getJSONArray("webViewList");
                // Moved forward before the bounds check. With three entries, calls after a click
                // use 0, 1 and 2, and the fourth call finds 3 and shows the error; later calls
                // keep failing until a new click resets the field.
                positionWeb++;
                if (positionWeb < webViewList.length()) {
                    if (positionWeb == -1) {
                        positionWeb = 0;
                    }
                    parseWebview(webViewList.getString(positionWeb));
                } else {
                    showError();
                }
            } catch (JSONException e) {
                showError();
                e.printStackTrace();
            }
        }
    }

    /**
     * Back needs two presses to leave: the first shows a toast and arms exit_app, and the second
     * calls finishAffinity, which finishes this activity and those below it in the task that share
     * its affinity.
     */
    void exitApp(Activity activity) {
        if (exit_app) {
            super.onBackPressed();
            this.finishAffinity();
        } else {
            Toast.makeText(activity, "Press Back again to Exit.", Toast.LENGTH_SHORT).show();
            exit_app = true;
        }
    }

    @Override
    public void onBackPressed() {
        exitApp(this);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        // Passes the current index along with the item id so the menu action knows which screen it
        // came from; the drawer is then closed, and returning true marks the item as selected.
        int itemId = item.getItemId();
        Utils.doMenuAction(itemId, this, index);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The phone layout starts with the empty text visible until the loader reports rows, while
        // the TV layout hides it and sizes its own margins.
        if (!HomeActivity.isTV) {
            setContentView(R.layout.download);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            navigationView = Utils.setNavigation(this, "Download");
            navigationView.setNavigationItemSelectedListener(this);
            navigationView.getMenu().getItem(index).setChecked(true);
            toolbar_title = (TextView) findViewById(R.id.toolbar_title);
            rootView = findViewById(android.R.id.content);
            nodata_text = (TextView) rootView.findViewById(R.id.empty_download);
            nodata_text.setVisibility(View.VISIBLE);

            final TypedValue tv = new TypedValue();
            if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {

                final int actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());

            }

            toolbar_title.setPadding((int) Utils.pxFromDp(this, 0), 0, 0, 0);
        } else {
            setContentView(R.layout.download_tv);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            recycleMenuProl = (RecyclerView) findViewById(R.id.recycleMenuProl);
            frame_main = (FrameLayout) findViewById(R.id.frame_main);
            Utils.setBackGroundTV(this, frame_main);
            // The TV path needs an "index" extra holding a number; without extras, or with
            // non-numeric text, this line throws.
            index = Integer.parseInt(getIntent().getExtras().getString("index"));
            Utils.setUpMenuForTV(this, recycleMenuProl, index);

            LinearLayout lnr_menu_tv = (LinearLayout) findViewById(R.id.lnr_menu_tv);
            lnr_menu_tv.setVisibility(View.VISIBLE);
            rootView = findViewById(android.R.id.content);
            nodata_text = (TextView) rootView.findViewById(R.id.empty_download);
            nodata_text.setVisibility(View.GONE);
            relative_layout = (RelativeLayout) findViewById(R.id.relative_layout);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) relative_layout.getLayoutParams();
            // Each margin is 5% of the stored screen size in integer arithmetic; a width of 1920
            // gives 1920 * 5 / 100 = 96, which is then passed through Utils.dpFromPx.
            params.setMargins((int) Utils.dpFromPx(this, HomeActivity.width * 5 / 100), (int) Utils.dpFromPx(this, HomeActivity.height * 5 / 100), (int) Utils.dpFromPx(this, HomeActivity.width * 5 / 100), (int) Utils.dpFromPx(this, HomeActivity.height * 5 / 100));
            relative_layout.setLayoutParams(params);
        }
        // Must be set before any click handler, delete or download call, since they all use its
        // content resolver.
        mCurrentActivity = this;
        mCallbacks = this;
        // Starts the cursor loader; its results arrive in onLoadFinished.
        getSupportLoaderManager().initLoader(DOWNLOAD_LOADER, null, this);
        browser = (WebView) rootView.findViewById(R.id.browser_download);
        browser.setWebChromeClient(new WebChromeClient());
        browser.setWebViewClient(new WebViewClient());
        browser.clearCache(true);
        browser.clearHistory();
        // JavaScript must be on because every link lookup in parseWebview and getHtml runs through
        // evaluateJavascript. The WebViewClient set here is replaced by each parseWebview call.
        browser.getSettings().setJavaScriptEnabled(true);
        browser.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        browser.getSettings().setDomStorageEnabled(true);
        browser.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

    }

    /**
     * Queries the columns in Constants.DOWNLOAD_COLUMNS for every download row, newest first by
     * descending _id.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case DOWNLOAD_LOADER: {
                return new CursorLoader(
                        this,
                        MovieContract.Download.CONTENT_URI,
                        Constants.DOWNLOAD_COLUMNS,
                        null,
                        null,
                        "_id DESC"
                );
            }
        }
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case DOWNLOAD_LOADER:
                // The loader's cursor only decides whether any row exists; the adapter gets its
                // own query with the same columns and order. The loader keeps ownership of its
                // cursor, while the old adapter's cursor is closed here before it is replaced.
                if (data.moveToFirst()) {
                    nodata_text.setVisibility(View.GONE);
                    RecyclerView.LayoutManager manager = new GridLayoutManager(this, 1);
                    if (recyclerViewEpisodes != null && recyclerViewEpisodes.getAdapter() != null) {
                        ((DownloadListAdapter) recyclerViewEpisodes.getAdapter()).getCursor().close();
                    }
                    Cursor myCursor = mCurrentActivity.getContentResolver().query(MovieContract.Download.CONTENT_URI, Constants.DOWNLOAD_COLUMNS, null, null, "_id DESC");
                    final DownloadListAdapter listEpisodeAdapter = new DownloadListAdapter(myCursor, mCurrentActivity);
                    recyclerViewEpisodes = (RecyclerView) rootView.findViewById(R.id.recyclerview_dowload_list);
                    recyclerViewEpisodes.setVisibility(View.VISIBLE);
                    recyclerViewEpisodes.setAdapter(listEpisodeAdapter);
                    recyclerViewEpisodes.setLayoutManager(manager);

                    listEpisodeAdapter.setOnClickListener(new DownloadListAdapter.SetOnClickListener() {

                        @Override
                        public void onItemClick(int position, int action) {
                            // The column indices below follow the order of
                            // Constants.DOWNLOAD_COLUMNS, so reordering that array changes every
                            // value read here.
                            Cursor cursor = listEpisodeAdapter.getCursor();
                            cursor.moveToPosition(position);
                            sourceStr = cursor.getString(10);
                            // Reset so the next getStreamingContinute call starts at entry 0 of
                            // this row's list.
                            positionWeb = -1;
                            file_path = cursor.getString(3);
                            String movieId = cursor.getString(9);
                            download_id = cursor.getString(1);
                            title_video_download = cursor.getString(2);
                            String imdbid = cursor.getString(11);
                            String movie_alias = cursor.getString(7);
                            String cover = cursor.getString(6);
                            // Action 1 only shows a toast, action 2 asks before deleting, and any
                            // other value plays file_path as a local video.
                            if (action == 1) {
                                Toast.makeText(mCurrentActivity, "Please try again late.This movie is updating ..", Toast.LENGTH_SHORT).show();
                            } else if (action == 2) {
                                new MaterialDialog.Builder(mCurrentActivity)
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                // Reads the file_path field when YES is pressed,
                                                // which is the path of the row clicked last.
                                                deleteFile(file_path);
                                            }
                                        })
                                        .title("Confirm")
                                        .content("Remove from list?")
                                        .positiveText("YES")
                                        .negativeText("NO")
                                        .show();

                            } else {
                                startVideoPlayer(mCurrentActivity, file_path, title_video_download, movieId, imdbid, movie_alias, cover);

                            }
                        }
                    });
                    recyclerViewEpisodes.requestFocus();
                } else {
                    // On TV the empty text is made fully opaque over a transparent background; the
                    // list is hidden only if it was already created.
                    if (HomeActivity.isTV) {
                        nodata_text.setAlpha(1);
                        nodata_text.setBackgroundColor(getResources().getColor(R.color.transparent));
                    }
                    nodata_text.setText("NO DATA");
                    nodata_text.setVisibility(View.VISIBLE);
                    if (recyclerViewEpisodes != null) {
                        recyclerViewEpisodes.setVisibility(View.GONE);
                    }
                }
                break;
            default:
                throw new UnsupportedOperationException("Unknown Loader");
        }
    }

    /**
     * Nothing to release: the adapter's cursor comes from its own query, not from the loader.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Registered as "HTMLOUT" only below KitKat; its method has an empty body, so on those levels
     * no link is read from the page.
     */
    class MyJavaScriptInterface {
        @SuppressWarnings("unused")
        public void processHTML(String html) {

        }

    }


    /**
     * Picks a branch by substring, and the first match wins: the first two host markers, then
     * "rapid", then ".is", then everything else. Each branch except ".is" installs a fresh
     * WebViewClient that replaces the one before it, then loads the page. The link is read in
     * onPageFinished.
     */
    public void parseWebview(String urlSrc) {
        final String link = urlSrc;
        if (urlSrc.contains("openload.co")) {
            browser.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 4.1.2; HTC One X Build/JRO03C) AppleWebKit/537.31 (KHTML, like Gecko) Mobile Safari/537.31");

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                browser.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");
            }
            browser.setWebViewClient(new WebViewClient() {
                public void onPageFinished(WebView view, String link) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        browser.evaluateJavascript("(function() { return (document.getElementById('streamurl').innerHTML); })();",
                                new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String s) {
                                        // Reads the text of the element with id streamurl. A null
                                        // result, or one containing "null", moves on to the next
                                        // source.
                                        if (s == null || s.contains("null")) {
                                            getStreamingContinute(2);
                                            return;
                                        }
                                        // Values of 10 characters or fewer, such as the
                                        // two-character empty string "\"\"", move on to the next
                                        // source. A longer value has its JSON quotes cut off and
                                        // is appended to the stream path.
                                        if (s.length() > 10) {
                                            final String new_link = "https://openload.co/stream/" + s.substring(1, s.length() - 1);
                                            try {
                                                // Follow redirects off the UI thread to get the final stream URL
                                                Thread thread = new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            URL url = new URL(new_link);
                                                            URLConnection ucon = url.openConnection();
                                                            System.out.println("orignal url: " + ucon.getURL());
                                                            // The connection is made and the body is opened only
                                                            // so that getURL reports the address reached after
                                                            // redirects. That final address goes to download on
                                                            // this worker thread, and the stream is closed
                                                            // without being read.
                                                            ucon.connect();
                                                            System.out.println("connected url: " + ucon.getURL());
                                                            InputStream is = ucon.getInputStream();
                                                            System.out.println("redirected url: " + ucon.getURL());
                                                            String urlString = "" + ucon.getURL();
                                                            download(urlString);
                                                            is.close();
                                                        } catch (IOException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                });
                                                thread.start();
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }

                                        } else {
                                            getStreamingContinute(2);
                                        }
                                    }

                                });
                    } else {
                        browser.loadUrl("javascript:window.HTMLOUT.showHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
                    }
                }
            });
            browser.loadUrl(link);
        } else if (urlSrc.contains("oload.tv")) {
            browser.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 4.1.2; HTC One X Build/JRO03C) AppleWebKit/537.31 (KHTML, like Gecko) Mobile Safari/537.31");
            browser.setWebViewClient(new WebViewClient() {
                public void onPageFinished(WebView view, String link) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        browser.evaluateJavascript("(function() { return (document.getElementById('streamurl').innerHTML); })();",
                                new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String s) {
                                        // Only a Java null is caught here; a "null" result has
                                        // length 4, so it reaches the length test below and still
                                        // moves on to the next source.
                                        if (s == null) {
                                            getStreamingContinute(2);
                                            return;
                                        }
                                        if (s.length() > 10) {
                                            final String new_link = "https://oload.tv/stream/" + s.substring(1, s.length() - 1);
                                            try {
                                                Thread thread = new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            URL url = new URL(new_link);
                                                            URLConnection ucon = url.openConnection();
                                                            System.out.println("orignal url: " + ucon.getURL());
                                                            ucon.connect();
                                                            System.out.println("connected url: " + ucon.getURL());
                                                            InputStream is = ucon.getInputStream();
                                                            System.out.println("redirected url: " + ucon.getURL());
                                                            String urlString = "" + ucon.getURL();
                                                            download(urlString);
                                                            is.close();
                                                        } catch (IOException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                });
                                                thread.start();
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }

                                        } else {
                                            getStreamingContinute(2);
                                        }
                                    }

                                });
                    } else {
                        browser.loadUrl("javascript:window.HTMLOUT.showHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
                    }
                }
            });
            browser.loadUrl(link);
        } else if (urlSrc.contains("rapid")) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                browser.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");
            }
            browser.setWebViewClient(new WebViewClient() {
                public void onPageFinished(WebView view, String link) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // Takes the whole HTML as one JSON string, so quotes and backslashes
                        // appear escaped in it.
                        browser.evaluateJavascript("(function() { return (document.getElementsByTagName('html')[0].innerHTML); })();",
                                new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String s) {
                                        if (s != null && !s.equals("null")) {
                                            String stream_link = "";
                                            String html = s;
                                            // Quotes and backslashes become '_' so the pattern can match the escaped HTML
                                            s = s.replace('"', '_').replace('\\', '_');
                                            // After the replacements, an escaped `"file":"...",`
                                            // reads as file__:__...__,__. When several sources
                                            // match, the last one containing "mp4" wins. The
                                            // link is cut from the text as it came, and only its
                                            // escaping backslashes are dropped.
                                            Pattern p = Pattern.compile("file__:__(.*?)__,__");
                                            Matcher m = p.matcher(s);
                                            while (m.find()) {
                                                if (m.group(1).contains("mp4")) {
                                                    // Both replacements swap one character for one, so s
                                                    // and html have the same length and the match
                                                    // offsets in s point at the same text in html.
                                                    stream_link = html.substring(m.start(1), m.end(1));
                                                }
                                            }
                                            if (stream_link.isEmpty()) {
                                                getStreamingContinute(2);
                                                return;
                                            }
                                            if (stream_link.contains("\\")) {
                                                // Drops the escaping backslashes, so each "\/" in
                                                // the JSON text becomes "/".
                                                stream_link = stream_link.replace("\\", "");
                                            }
                                            if (!stream_link.contains("http")) {
                                                // A link without a scheme gets "http:" here, unlike
                                                // the "https:" used in the other branches.
                                                stream_link = "http:" + stream_link;
                                            }
                                            download(stream_link);

                                        } else {
                                            getStreamingContinute(2);
                                        }
                                    }
                                });
                    } else {
                        browser.loadUrl("javascript:window.HTMLOUT.showHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
                    }
                }
            });
            browser.loadUrl(link);
        } else if (urlSrc.contains(".is")) {
            // Entries containing ".is" are skipped without being loaded.
            getStreamingContinute(2);
        } else {
            browser.getSettings().setUserAgentString("Mozilla/5.0 (Linux; U; Android 4.1.1; ru-ru; GU110A Build/JRO03H) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Safari/534.30");
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                browser.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");
            }
            browser.setWebViewClient(new WebViewClient() {
                // Navigations whose URL contains "is" are loaded into the browser by hand.
                // Returning true stops the WebView from following any navigation itself, so every
                // other URL is dropped.
                private boolean shouldOverrideUrlLoading(String url) {
                    if (url != link && url.contains("is")) {
                        browser.loadUrl(url);
                    }
                    return true;
                }


                // This overload runs on API 24 and later and the String overload on older levels;
                // both lead to the same helper.
                @TargetApi(Build.VERSION_CODES.N)
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    return shouldOverrideUrlLoading(request.getUrl().toString());
                }

                @SuppressWarnings("deprecation")
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return shouldOverrideUrlLoading(url);
                }

                // Reads the video src once the page has loaded. A value longer than 10 characters
                // is cleaned and downloaded; otherwise getHtml polls the page again every 3 s.
                public void onPageFinished(WebView view, final String url_get) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                        String func = "";
                        if (url_get.contains("viki")) {
                            func = "(function() { return (document.getElementsByTagName('video')[0].getElementsByTagName('Source')[1].getAttribute('src')); })();";
                        } else {
                            func = "(function() { return (document.getElementsByTagName('video')[0].getAttribute('src')); })();";
                        }
                        browser.evaluateJavascript(func,
                                new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String s) {
                                        Log.d("LogName", s);
                                        if (s.length() > 10) {
                                            s = s.substring(1, s.length() - 1);
                                            if (!s.contains("http")) {
                                                s = "https:" + s;
                                            }
                                            download(s);

                                        } else {
                                            getHtml(url_get);
                                        }
                                    }

                                });
                    } else {
                        browser.loadUrl("javascript:window.HTMLOUT.showHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
                    }
                }
            });
            browser.loadUrl(link);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Search opens SearchActivity and home finishes this activity; both still fall through to
        // the superclass.
        switch (item.getItemId()) {
            case R.id.search_icon:
                Intent i = new Intent(this, SearchActivity.class);
                startActivity(i);
                break;
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Id 1001 is consumed without any action, 1002 removes only the list row, and 1003 removes
        // the row and the file. All of these act on the row clicked last, and returning false for
        // other ids lets the event pass on.
        switch (item.getItemId()) {
            case 1001: {
                return true;
            }
            case 1002: {
                deleteDownloadList(file_path);
                return true;
            }
            case 1003: {
                deleteFile(file_path);
                return true;
            }
            default:
                return false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // If TV detection now disagrees with the flag HomeActivity stored, the activity
            // restarts with the same intent to load the other layout. On phones the drawer item is
            // checked again, and any exception here is ignored.
            if (HomeActivity.isTV != Utils.isTV(mCurrentActivity)) {
                finish();
                startActivity(getIntent());
            }
            if (!Utils.isTV(mCurrentActivity)) {
                navigationView.getMenu().getItem(index).setChecked(true);
            }
        } catch (Exception e) {
        }
    }

}
