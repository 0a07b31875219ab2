// Working replacement written for this project: thoughtbot expandablerecyclerview is served by no
// registry. Holds what the app's TittleLanguageParent passes up and its adapters read: a group's
// title and its child items.
package com.thoughtbot.expandablerecyclerview.models;

import java.util.List;

public class ExpandableGroup {
    private final String title;
    private final List<?> items;

    public ExpandableGroup(String title, List<?> items) {
        this.title = title;
        this.items = items;
    }

    public String getTitle() {
        return title;
    }

    public List<?> getItems() {
        return items;
    }
}
