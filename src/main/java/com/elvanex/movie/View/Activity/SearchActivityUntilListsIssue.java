package com.elvanex.movie.View.Activity;

import android.support.v7.app.AppCompatActivity;

// TEMPORARY, delete this file when the Lists issue (#4) brings the real SearchActivity.java into
// the build: HistoryActivity's search item names SearchActivity, which is excluded until then.
class SearchActivity extends AppCompatActivity {}
