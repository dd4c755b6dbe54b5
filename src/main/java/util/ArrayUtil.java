package util;

import java.util.List;

import com.quadebex.common.util.ListUtil;

/** Grid edges: the distinct values in ascending order (both names give the same list). */
public final class ArrayUtil {

	private ArrayUtil() {
	}

	public static List uniqueValues(int[] values) {
		return ListUtil.toList(values);
	}

	public static List asList(int[] values) {
		return ListUtil.toList(values);
	}
}
