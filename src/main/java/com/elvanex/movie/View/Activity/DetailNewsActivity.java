package com.elvanex.movie.View.Activity;

import android.support.v7.app.AppCompatActivity;

// The Detail issue (#5) completes this screen.
public class DetailNewsActivity extends AppCompatActivity {}
