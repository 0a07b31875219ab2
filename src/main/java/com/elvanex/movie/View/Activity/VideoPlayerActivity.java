/*
 * Plays one video, either a downloaded file or a server picked from the episode's stored stream
 * list, with an optional SubRip subtitle shown as the player's timed text. onCreate reads the
 * extras into statics and fields and wires the buttons. It then either plays the local file or
 * runs FetchSubtitleTask, whose finish callback reads the episode row and starts the first server.
 * A chosen subtitle goes through changeSubtitle and showSubtitle into subtitleFile, and
 * addTimedText attaches it whenever a prepared MediaPlayer exists, so the file and the player may
 * arrive in either order. cast serves the same file to a receiver, and download queues the current
 * stream and records it in the Download table.
 */
package com.elvanex.movie.View.Activity;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elvanex.movie.Adapter.StreamAdapter;
import com.elvanex.movie.Adapter.SubTittleExpandAdapter;
import com.elvanex.movie.Data.Streaming;
import com.elvanex.movie.Data.SubTittle;
import com.elvanex.movie.Data.TittleLanguageChildren;
import com.elvanex.movie.Data.TittleLanguageParent;
import com.elvanex.movie.FetchData.Database.MovieContract;
import com.elvanex.movie.FetchData.Database.MovieDBHelper;
import com.elvanex.movie.Interface.AsyncResponse;
import com.elvanex.movie.R;
import com.elvanex.movie.Utils.Utils;
import com.elvanex.movie.View.Fragment.SubtitleOfflineFragment;
import com.elvanex.movie.View.Fragment.SubtitleOnlineFragment;
import com.elvanex.movie.WebServer.ExpandedControlsActivity;
import com.elvanex.movie.WebServer.SubTitleComparator;
import com.elvanex.movie.WebServer.SubtitleWebServer;
import com.elvanex.movie.asyntask.FetchSubtitleTask;
import com.mancj.slideup.SlideUp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * The player. DownloadActivity starts it for a downloaded file: extras "streaming" (the file) and
 * "local" = "true". The detail screen's episodes start it for a stream: extras "movieAlias" (the
 * film's or show's alias) and "movie_id" (the episode's id). Both pass "movie_name", VIDEO_TITLE
 * (an episode's name), "isMovie", "cover" and "imdbid".
 * For a stream, FetchSubtitleTask stores the episode's servers in its episode row ("streaming", a
 * JSON list of Streaming); they are listed (StreamAdapter) and the first or the one picked plays.
 * The subtitle panel holds the backend's subtitles of the film (SubtitleOnlineFragment) and the
 * ones saved before (SubtitleOfflineFragment); the chosen SubRip file is the player's timed text.
 * The subtitle adapters use the statics below.
 */
public class VideoPlayerActivity extends AppCompatActivity {

    /** Bundle key of an episode's title. */
    public static final String VIDEO_TITLE = "video_title";

    /**
     * Set in onCreate so the subtitle adapters and fragments can reach the open player's state;
     * each new instance overwrites them.
     */
    public static String movieAlias;
    public static CheckBox ckb_subtitle;
    public static SlideUp slideUp;
    public static ProgressDialog progressDoalog;
    public static boolean isMovie;
    public static String titleVideo;
    public static String episode_name;
    public static String movie_name;
    public static MovieDBHelper dbOfflineSub;
    public static SharedPreferences.Editor editorSP;
    public static VideoView simpleExoPlayerView;

    /**
     * The live instance, which the static subtitle methods need for its files directory, request
     * queue and context.
     */
    static VideoPlayerActivity activity;
    /** The VideoView's player once prepared, and the subtitle file it shows. */
    static MediaPlayer mediaPlayer;
    static File subtitleFile;
    static TextView tvSubtitle;

    private String episodeId;
    private String cover;
    private String imdb;
    /**
     * Servers parsed from the episode row, in stored order; an adapter position is an index into
     * this list.
     */
    private final List<Streaming> streams = new ArrayList<>();
    /**
     * The server playing now; it stays null for a local file or an empty list, and download then
     * does nothing.
     */
    private Streaming current;
    private StreamAdapter streamAdapter;
    private RequestQueue queue;
    /**
     * At most one runs at a time: cast stops the previous one, and onDestroy stops the last.
     */
    private SubtitleWebServer subtitleServer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        activity = this;
        // Cleared because these statics outlive an earlier player, and addTimedText would
        // otherwise use that player's stale MediaPlayer or file.
        mediaPlayer = null;
        subtitleFile = null;
        Bundle extra = getIntent().getExtras();
        movieAlias = extra.getString("movieAlias");
        episodeId = extra.getString("movie_id");
        movie_name = extra.getString("movie_name");
        episode_name = extra.getString(VIDEO_TITLE);
        isMovie = extra.getBoolean("isMovie");
        cover = extra.getString("cover", "");
        imdb = extra.getString("imdbid");
        // For an episode this reads e.g. "Episode 3 ::: Night Shift Diaries"; for a film it is the
        // film's name alone.
        titleVideo = isMovie ? movie_name : episode_name + " ::: " + movie_name;
        ((TextView) findViewById(R.id.tvTitleVideo)).setText(titleVideo);

        progressDoalog = new ProgressDialog(this);
        dbOfflineSub = new MovieDBHelper(this);
        editorSP = getSharedPreferences("player", MODE_PRIVATE).edit();
        queue = Volley.newRequestQueue(this);
        tvSubtitle = findViewById(R.id.tvSubtitle);
        final View slideView = findViewById(R.id.slideView);
        slideUp = new SlideUp(slideView);
        simpleExoPlayerView = findViewById(R.id.simpleExoPlayerView);
        simpleExoPlayerView.setMediaController(new MediaController(this));
        simpleExoPlayerView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Kept so a subtitle chosen after preparation can be added directly; play resets
                // it to null before each new source.
                mediaPlayer = mp;
                mp.setOnTimedTextListener(new MediaPlayer.OnTimedTextListener() {
                    @Override
                    public void onTimedText(MediaPlayer mp, TimedText text) {
                        // A null TimedText means there is nothing to show, so the line is cleared
                        // rather than left on screen.
                        tvSubtitle.setText(text == null ? "" : text.getText());
                    }
                });
                // Attaches a subtitle picked before the video was ready, because showSubtitle
                // skips adding it while mediaPlayer is null.
                addTimedText();
            }
        });
        ckb_subtitle = findViewById(R.id.ckb_subtitle);
        ckb_subtitle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // INVISIBLE keeps the view's space and its text keeps updating, so checking the
                // box again shows the current line at once.
                tvSubtitle.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
            }
        });
        findViewById(R.id.btn_subtitle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (slideView.getVisibility() == View.VISIBLE) {
                    slideUp.animateOut();
                } else {
                    slideUp.animateIn();
                }
            }
        });
        findViewById(R.id.btn_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                download();
            }
        });
        findViewById(R.id.btn_cast).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cast();
            }
        });
        // After recreation the fragment manager restores both fragments itself, and adding them
        // again would stack duplicates.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.frame_sub_online, new SubtitleOnlineFragment())
                    .add(R.id.frame_sub_offline, new SubtitleOfflineFragment())
                    .commit();
        }

        // "local" arrives as a string, so only the exact text "true" picks the file branch; the
        // download button is hidden for this branch.
        if ("true".equals(extra.getString("local"))) {
            findViewById(R.id.btn_download).setVisibility(View.GONE);
            play(extra.getString("streaming"));
        } else {
            FetchSubtitleTask fetchStreams = new FetchSubtitleTask(this);
            // The result flag is ignored: showStreams reads whatever the task stored, and a
            // missing or empty list leaves nothing playing.
            fetchStreams.response = new AsyncResponse() {
                @Override
                public void onFinish(boolean s) {
                    showStreams();
                }
            };
            fetchStreams.execute(movieAlias, episodeId);
        }
        // Runs in both branches, so the online panel fills even for a local file.
        loadSubtitles();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the video player and stops the subtitle server so its port is freed.
        simpleExoPlayerView.stopPlayback();
        if (subtitleServer != null) {
            subtitleServer.stop();
        }
    }

    /** Lists the servers stored in the episode's row and plays the first. */
    private void showStreams() {
        // Matches the row by episode id and by the alias, which the episode table keeps in
        // movie_id.
        Cursor row = getContentResolver().query(MovieContract.Episode.CONTENT_URI, new String[]{"streaming"},
                "episode_id = ? AND movie_id = ?", new String[]{episodeId, movieAlias}, null);
        // The adapter reads servers from a cursor, so each parsed entry becomes a row whose "_id"
        // is its list index; e.g. the third server gets 2, and clicking it calls playStream(2).
        MatrixCursor servers = new MatrixCursor(new String[]{"_id", "source", "iscast", "header", "alias", "speed"});
        try {
            // A missing row or a null streaming column gives an empty list, so no server plays and
            // the adapter lists none.
            if (row != null && row.moveToFirst() && row.getString(0) != null) {
                JSONArray list = new JSONArray(row.getString(0));
                for (int i = 0; i < list.length(); i++) {
                    JSONObject item = list.getJSONObject(i);
                    // alias, source, iscast and speed are required, and a missing one throws and
                    // ends the loop, while servers parsed before it stay listed; header and
                    // quality fall back to empty text.
                    Streaming stream = new Streaming(item.getString("alias"), item.getString("source"), item.getString("iscast"),
                            item.optString("header"), item.optString("quality"), item.getInt("speed"));
                    streams.add(stream);
                    servers.addRow(new Object[]{i, stream.source, stream.iscast, stream.header, stream.alias, stream.speed});
                }
            }
        } catch (JSONException e) {
            Log.e("VideoPlayerActivity", "bad streaming list", e);
        } finally {
            if (row != null) {
                row.close();
            }
        }
        streamAdapter = new StreamAdapter(servers);
        streamAdapter.setOnClickListener(new StreamAdapter.SetOnClickListener() {
            @Override
            public void onItemClick(int position) {
                // Stores the previous and the new selection on the adapter before switching
                // servers.
                streamAdapter.focusedItem = streamAdapter.lastSelect;
                streamAdapter.lastSelect = position;
                playStream(position);
            }
        });
        RecyclerView list = findViewById(R.id.rccStream);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(streamAdapter);
        if (!streams.isEmpty()) {
            playStream(0);
        }
    }

    private void playStream(int position) {
        current = streams.get(position);
        // The Cast button shows only when the server's iscast text contains "true".
        findViewById(R.id.btn_cast).setVisibility(current.iscast.contains("true") ? View.VISIBLE : View.GONE);
        play(current.source);
    }

    private void play(String uri) {
        // Cleared so that a subtitle chosen while the new source prepares waits for onPrepared
        // instead of going to the old player.
        mediaPlayer = null;
        simpleExoPlayerView.setVideoURI(Uri.parse(uri));
        simpleExoPlayerView.start();
    }

    /** Fetches the film's subtitles and lists them by language in the online panel. */
    private void loadSubtitles() {
        // Uses the same base URL and version segment as changeSubtitle; the alias is
        // percent-encoded because it goes into a query string.
        String url = Utils.getUrlDecrypt(this) + getString(R.string.app_version_b) + "/subtitles?alias=" + Uri.encode(movieAlias);
        queue.add(new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String json) {
                showSubtitles(json);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request still fills the panel: "{}" has no "data", so the list ends up
                // empty and the no-subtitle text shows.
                showSubtitles("{}");
            }
        }));
    }

    private void showSubtitles(String json) {
        List<SubTittle> subtitles = new ArrayList<>();
        try {
            // An entry with a missing field throws and ends the loop, while entries read before it
            // are kept.
            JSONArray data = new JSONObject(json).getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.getJSONObject(i);
                subtitles.add(new SubTittle(item.getString("language"), item.getString("name"), item.getString("rating"),
                        item.getString("id"), item.getString("idSubFile")));
            }
        } catch (JSONException e) {
            Log.e("VideoPlayerActivity", "no subtitle list", e);
        }
        Collections.sort(subtitles, new SubTitleComparator());
        // LinkedHashMap keeps languages in the order they first appear in the sorted list; e.g.
        // sorted en A, fr B, en C gives the groups en [A, C] and then fr [B].
        Map<String, List<TittleLanguageChildren>> languages = new LinkedHashMap<>();
        for (SubTittle subtitle : subtitles) {
            if (!languages.containsKey(subtitle.language)) {
                languages.put(subtitle.language, new ArrayList<TittleLanguageChildren>());
            }
            languages.get(subtitle.language).add(new TittleLanguageChildren(subtitle.name, subtitle.rating, subtitle.id, movieAlias, subtitle.idSubFile));
        }
        List<TittleLanguageParent> groups = new ArrayList<>();
        for (Map.Entry<String, List<TittleLanguageChildren>> language : languages.entrySet()) {
            groups.add(new TittleLanguageParent(language.getKey(), language.getValue()));
        }
        // Uses the online fragment's static views, so that fragment's view must exist by the time
        // the reply arrives.
        SubtitleOnlineFragment.rlv_sub_loading.setVisibility(View.GONE);
        SubtitleOnlineFragment.textView.setVisibility(groups.isEmpty() ? View.VISIBLE : View.GONE);
        SubtitleOnlineFragment.rccSubtitle.setLayoutManager(new LinearLayoutManager(this));
        SubtitleOnlineFragment.rccSubtitle.setAdapter(new SubTittleExpandAdapter(groups, null, this));
    }

    /**
     * Shows a subtitle: a saved file's name (".srt") opens that file; a subtitle id of the online
     * list is fetched and saved under the name the online list gives it
     * (SubTittleExpandAdapter.nameSubOffline, set by the time the reply arrives), which the
     * offline list opens later.
     */
    public static void changeSubtitle(String subtitle) {
        // Saved subtitles are passed by file name and online ones by id, and the ".srt" suffix
        // tells them apart.
        if (subtitle.endsWith(".srt")) {
            showSubtitle(new File(activity.getFilesDir(), subtitle));
            return;
        }
        String url = Utils.getUrlDecrypt(activity) + activity.getString(R.string.app_version_b) + "/subtitle?id=" + Uri.encode(subtitle);
        activity.queue.add(new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String srt) {
                // The reply body is written as UTF-8 over any earlier file of that name.
                File file = new File(activity.getFilesDir(), SubTittleExpandAdapter.nameSubOffline);
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    out.write(srt.getBytes("UTF-8"));
                    out.close();
                } catch (IOException e) {
                    Log.e("VideoPlayerActivity", "subtitle not saved", e);
                }
                // Runs even after a failed write; showSubtitle then finds a file only if one was
                // saved before.
                showSubtitle(file);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Falls back to an earlier saved copy under the same name; if there is none,
                // showSubtitle reports failure.
                showSubtitle(new File(activity.getFilesDir(), SubTittleExpandAdapter.nameSubOffline));
            }
        }));
    }

    static void showSubtitle(File file) {
        // Dismissed first so the dialog closes on both the failure path and the success path.
        progressDoalog.dismiss();
        if (!file.isFile()) {
            Toast.makeText(activity, R.string.player_subtitle_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // Kept even when there is no player yet, so onPrepared can attach it; it also stays for
        // later sources, and each one gets it after preparing.
        subtitleFile = file;
        if (mediaPlayer != null) {
            addTimedText();
        }
    }

    /** Adds the subtitle file to the player as a SubRip timed-text track and selects it. */
    static void addTimedText() {
        if (subtitleFile == null) {
            return;
        }
        try {
            // May throw when the player is in the wrong state or the file can't be read; the catch
            // logs it and playback goes on without subtitles.
            mediaPlayer.addTimedTextSource(subtitleFile.getPath(), MediaPlayer.MEDIA_MIMETYPE_TEXT_SUBRIP);
            MediaPlayer.TrackInfo[] tracks = mediaPlayer.getTrackInfo();
            // Walks from the end and selects the last timed-text track, taken to be the file just
            // added after any earlier ones.
            for (int i = tracks.length - 1; i >= 0; i--) {
                if (tracks[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {
                    mediaPlayer.selectTrack(i);
                    break;
                }
            }
        } catch (IOException | RuntimeException e) {
            Log.e("VideoPlayerActivity", "subtitle not shown", e);
        }
    }

    /** Downloads the stream playing with DownloadManager and lists it in the Downloads screen. */
    private void download() {
        if (current == null) {
            return;
        }
        // The stored title uses ":::" without spaces, e.g. "Episode 3:::Night Shift Diaries", and
        // the file is named "Night Shift Diaries - Episode 3.mp4".
        String title = isMovie ? movie_name : episode_name + ":::" + movie_name;
        String file = (isMovie ? movie_name : movie_name + " - " + episode_name) + ".mp4";
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(current.source));
        request.setTitle(file);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The file goes to the public Downloads directory under the same name that file_path
        // records below.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, file);
        long id = ((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).enqueue(request);
        ContentValues row = new ContentValues();
        // The id returned by enqueue links this row to the queued download; the row's status
        // starts at "0".
        row.put("id_download", String.valueOf(id));
        row.put("status", "0");
        row.put("title", title);
        row.put("thumb", cover);
        row.put("serial_id", movieAlias);
        row.put("episode_id", episodeId);
        row.put("imdb", imdb);
        row.put("file_path", new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), file).getPath());
        getContentResolver().insert(MovieContract.Download.CONTENT_URI, row);
        Toast.makeText(this, getString(R.string.player_download_started, file), Toast.LENGTH_SHORT).show();
    }

    /**
     * Casting a castable stream: the chosen subtitle is served to the receiver (SubtitleWebServer,
     * on a free port) and the Cast controls open.
     */
    private void cast() {
        if (subtitleServer != null) {
            subtitleServer.stop();
        }
        try {
            // The \A delimiter makes next() return the whole file as one token; when no subtitle
            // is chosen, an empty text is served.
            String text = subtitleFile == null ? "" : new Scanner(subtitleFile, "UTF-8").useDelimiter("\\A").next();
            subtitleServer = new SubtitleWebServer(0, text);
            subtitleServer.start();
        } catch (IOException e) {
            Log.e("VideoPlayerActivity", "subtitle server not started", e);
        }
        // The controls open even if the server failed to start.
        startActivity(new Intent(this, ExpandedControlsActivity.class));
    }
}
