package com.elvanex.movie.Data;

/** A genre as the genres grid shows it: its name, the alias a search filters by, a picture. */
public class GenresInfo {
    private String alias;
    private String name;
    private String image;

    public GenresInfo(String alias, String name, String image) {
        this.alias = alias;
        this.name = name;
        this.image = image;
    }

    public String getAlias() { return alias; }
    public String getName() { return name; }
    public String getImage() { return image; }
}
