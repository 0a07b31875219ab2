package com.elvanex.movie.FetchData.Database;

/**
 * A film or a show's season as kept in bookmark_film and history_film: alias, tvshow ("0" film,
 * "1" show), Trakt id, season, title, cover and, when known, the time it was saved (createAt).
 */
public class MovieBaseInfo {
    private String alias;
    private String tvshow;
    private String trakt;
    private String season;
    private String title;
    private String cover;
    private String createAt;

    public MovieBaseInfo(String alias, String tvshow, String trakt, String season, String title, String cover) {
        this.alias = alias;
        this.tvshow = tvshow;
        this.trakt = trakt;
        this.season = season;
        this.title = title;
        this.cover = cover;
    }

    public MovieBaseInfo(String alias, String tvshow, String trakt, String season, String title, String cover, String createAt) {
        this(alias, tvshow, trakt, season, title, cover);
        this.createAt = createAt;
    }

    public String getAlias() {
        return alias;
    }

    public String getTvshow() {
        return tvshow;
    }

    public String getTrakt() {
        return trakt;
    }

    public String getSeason() {
        return season;
    }

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public String getCreateAt() {
        return createAt;
    }
}
