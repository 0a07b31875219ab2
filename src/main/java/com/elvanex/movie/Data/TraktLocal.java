/*
 * Read-only record of a Trakt id, whether the entry is a show, and its season. The trackId
 * argument is stored as traktId.
 */
package com.elvanex.movie.Data;

public class TraktLocal {
    int traktId;
    boolean show;
    int season;

    public TraktLocal(int trackId, boolean show, int season) {
        this.traktId = trackId;
        this.show = show;
        this.season = season;
    }

    public int getSeason() {
        return season;
    }

    public int getTraktId() {
        return traktId;
    }

    public boolean isShow() {
        return show;
    }
}
