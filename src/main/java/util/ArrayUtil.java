package util;

import java.util.List;

import com.quadebex.common.util.ListUtil;

/** Grid edges: the distinct values in ascending order. */
public final class ArrayUtil {

	private ArrayUtil() {
	}

	public static List uniqueValues(int[] values) {
		return ListUtil.toList(values);
	}
}
