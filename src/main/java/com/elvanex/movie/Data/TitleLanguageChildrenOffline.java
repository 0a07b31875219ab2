/*
 * Holds one subtitle choice for offline use: language type and rating, subtitle id, film alias and
 * a file name. All fields are public and filled by the constructor.
 */
package com.elvanex.movie.Data;

public class TitleLanguageChildrenOffline {
    public String languagetype;
    public String languagerating;
    public String subTittleId;
    public String alias;
    public String filename;

    public TitleLanguageChildrenOffline(String languagetype, String languagerating, String subTittleId, String alias, String filename) {
        this.languagetype = languagetype;
        this.languagerating = languagerating;
        this.subTittleId = subTittleId;
        this.alias = alias;
        this.filename = filename;
    }

}
