/*
 * Holds one subtitle choice under a language group: type, rating, subtitle id, film alias and a
 * subtitle file id. It matches the offline variant except for that last field.
 */
package com.elvanex.movie.Data;

public class TittleLanguageChildren {
    public String languagetype;
    public String languagerating;
    public String subTittleId;
    public String alias;
    public String idSubFile;

    public TittleLanguageChildren(String languagetype, String languagerating, String subTittleId, String alias, String idSubFile) {
        this.languagetype = languagetype;
        this.languagerating = languagerating;
        this.subTittleId = subTittleId;
        this.idSubFile = idSubFile;
        this.alias = alias;
    }

}
