/*
 * Sorts subtitles by language string using case-sensitive String.compareTo order.
 */
package com.elvanex.movie.app;

import com.elvanex.movie.Data.SubTittle;

import java.util.Comparator;

public class SubTitleComparator implements Comparator<SubTittle> {

    @Override
    public int compare(SubTittle o1, SubTittle o2) {
        return o1.language.compareTo(o2.language);
    }
}
