/*
 * Carries a film or show's text fields, set once through a positional constructor and read back
 * through getters.
 */
package com.elvanex.movie.Data;

/** A film or show as the lists and the home rows carry it; every field is text. */
public class MovieInfo {
    /**
     * None of these fields is final, but nothing after the constructor writes them and there are
     * no setters, so changing a value means building a new instance.
     */
    private String name, alias, cover, backdrop, description, director, star, tvshow, rating, tags,
            subtitle, duration, releaseDate, trailer, quality, year, episodesCount, imdb, trakt, season;

    /**
     * All twenty arguments are Strings, so a swapped pair still compiles; callers must pass them
     * in exactly this order, for example alias second and season last.
     */
    public MovieInfo(String name, String alias, String cover, String backdrop, String description,
                     String director, String star, String tvshow, String rating, String tags,
                     String subtitle, String duration, String releaseDate, String trailer,
                     String quality, String year, String episodesCount, String imdb, String trakt,
                     String season) {
        this.name = name;
        this.alias = alias;
        this.cover = cover;
        this.backdrop = backdrop;
        this.description = description;
        this.director = director;
        this.star = star;
        this.tvshow = tvshow;
        this.rating = rating;
        this.tags = tags;
        this.subtitle = subtitle;
        this.duration = duration;
        this.releaseDate = releaseDate;
        this.trailer = trailer;
        this.quality = quality;
        this.year = year;
        this.episodesCount = episodesCount;
        this.imdb = imdb;
        this.trakt = trakt;
        this.season = season;
    }

    public String getName() { return name; }
    public String getAlias() { return alias; }
    public String getCover() { return cover; }
    public String getBackdrop() { return backdrop; }
    public String getDescription() { return description; }
    public String getStar() { return star; }
    /**
     * Returned as text, not a flag; callers compare it with strings such as "1" rather than
     * parsing it.
     */
    public String getTvshow() { return tvshow; }
    public String getReleaseDate() { return releaseDate; }
    public String getImdb() { return imdb; }
    public String getTrakt() { return trakt; }
    public String getSeason() { return season; }
}
