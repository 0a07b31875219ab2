package com.elvanex.movie.Data;

/**
 * One subtitle of the backend's list for a film: its language, name, rating, id and file id.
 * WebServer.SubTitleComparator sorts them by language.
 */
public class SubTittle {
    public String language;
    public String name;
    public String rating;
    public String id;
    public String idSubFile;

    public SubTittle(String language, String name, String rating, String id, String idSubFile) {
        this.language = language;
        this.name = name;
        this.rating = rating;
        this.id = id;
        this.idSubFile = idSubFile;
    }
}
