package com.quadebex.common.util;

import java.util.ArrayList;
import java.util.TreeSet;

public final class ListUtil {

	private ListUtil() {
	}

	/** The distinct values in ascending order (grid boundaries); null gives an empty list. */
	public static ArrayList<Integer> toList(int[] values) {
		TreeSet<Integer> set = new TreeSet<Integer>();
		if (values != null) {
			for (int v : values) {
				set.add(v);
			}
		}
		return new ArrayList<Integer>(set);
	}
}
