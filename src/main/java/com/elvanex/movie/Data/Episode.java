package com.elvanex.movie.Data;

// filled by the Detail issue
public class Episode {
}
