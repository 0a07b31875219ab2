package com.elvanex.movie.Adapter;

import com.elvanex.movie.Utils.ViewHolderUtil;

/** Only its click listener type is used: the subtitle lists' rows report their position through it. */
public class ServerMovieAdapter {
    public interface SetOnClickListener extends ViewHolderUtil.SetOnClickListener {
    }
}
