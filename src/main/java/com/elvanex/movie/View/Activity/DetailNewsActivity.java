package com.elvanex.movie.View.Activity;

import android.support.v7.app.AppCompatActivity;

// Placeholder: the Detail issue completes this screen.
public class DetailNewsActivity extends AppCompatActivity {}
