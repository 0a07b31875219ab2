package com.elvanex.movie.View.Activity;

import android.support.v7.app.AppCompatActivity;

// The player screen: only what the Downloads screen uses so far; the Player issue (#6) completes it.
public class VideoPlayerActivity extends AppCompatActivity {

    /** Bundle key of an episode's title. */
    public static final String VIDEO_TITLE = "video_title";
}
