/*
 * Orders SubTittle objects by language with String.compareTo, so ordering is case-sensitive by
 * character code and a null language throws.
 */
package com.elvanex.movie.WebServer;

import com.elvanex.movie.Data.SubTittle;

import java.util.Comparator;

public class SubTitleComparator implements Comparator<SubTittle> {

	@Override
	public int compare(SubTittle subTittle1, SubTittle subTittle2) {
		return subTittle1.language.compareTo(subTittle2.language);

	}
}
