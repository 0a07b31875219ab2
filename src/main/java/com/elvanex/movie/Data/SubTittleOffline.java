/*
 * Holds one offline subtitle row; title, rating, subtitleId and language are fixed at
 * construction, while filename stays open to change.
 */
package com.elvanex.movie.Data;

/** A subtitle saved for offline use: a row of the subtitleoffline table. */
public class SubTittleOffline {
    private final String title;
    private final String rating;
    private final String subtitleId;
    private final String language;
    /**
     * Public and not final, unlike the other fields, so callers can read or reassign it directly
     * without a getter.
     */
    public String filename;

    public SubTittleOffline(String title, String rating, String subtitleId, String language, String filename) {
        this.title = title;
        this.rating = rating;
        this.subtitleId = subtitleId;
        this.language = language;
        this.filename = filename;
    }

    public String getTitle() {
        return title;
    }

    public String getRating() {
        return rating;
    }

    public String getSubtitleId() {
        return subtitleId;
    }

    public String getLanguage() {
        return language;
    }
}
