package com.elvanex.movie.Data;

/**
 * A row of a menu list (the TV side menu, the settings list): id, title and icon.
 */
public class MenuProfile {
    public String id;
    public String title;
    public int icon;

    public MenuProfile(String id, String title, int icon) {
        this.id = id;
        this.title = title;
        this.icon = icon;
    }
}
