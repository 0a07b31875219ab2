package com.elvanex.movie.Data;

/** What a list fetch asks for: a keyword (or a condition, or a value of a field) and a category. */
public class SearchInfo {
    private String keyword;
    private String category;

    public SearchInfo(String keyword, String category) {
        this.keyword = keyword;
        this.category = category;
    }

    public String getKeyword() { return keyword; }
    public String getCategory() { return category; }
}
