package com.elvanex.movie.Data;

/** An episode of a film or show as the detail screen lists it: its alias, title, picture and IMDb id. */
public class Episode {
    private String alias, title, thumb, imdb;

    public Episode(String alias, String title, String thumb, String imdb) {
        this.alias = alias;
        this.title = title;
        this.thumb = thumb;
        this.imdb = imdb;
    }

    public String getAlias() { return alias; }
    public String getTitle() { return title; }
    public String getThumb() { return thumb; }
    public String getImdb() { return imdb; }
}
