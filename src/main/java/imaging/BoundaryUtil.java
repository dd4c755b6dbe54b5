package imaging;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * Turns edge coordinates into grid boundaries.
 */
class BoundaryUtil {

	private BoundaryUtil() {
	}

	/** The distinct values in ascending order, as Integer. */
	static ArrayList toBoundaryList(int[] edges) {
		TreeSet set = new TreeSet();
		if (edges != null) {
			for (int i = 0; i < edges.length; i++) {
				set.add(Integer.valueOf(edges[i]));
			}
		}
		return new ArrayList(set);
	}
}
