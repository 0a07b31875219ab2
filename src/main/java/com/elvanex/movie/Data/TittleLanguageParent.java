/*
 * Groups subtitle entries under one language for an expandable list.
 */
package com.elvanex.movie.Data;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.List;

public class TittleLanguageParent extends ExpandableGroup {
    public String language;
    public List items;


    /**
     * The title and list go to ExpandableGroup and are also kept in language and items.
     */
    public TittleLanguageParent(String title, List items) {
        super(title, items);
        this.language = title;
        this.items = items;
    }


}
