package layout;

import java.util.Arrays;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Line breaking shared by TextBlockLineBreaker (TextBlock) and LineBreaker (TextLayout2). Lines break
 * after spaces (a word wider than the line is cut), always after '\n'; '\r' takes no room. Tabs
 * are widened to the next tab stop, and a justified line that does not end the paragraph gets
 * its free width spread over its spaces (or its letters). Those widths are written into the
 * block's advances, which the drawing reads; the natural advances are kept so that measuring the
 * same block again starts from them.
 */
abstract class BaseLineBreaker {

	/** block -> { natural advances, advances as this breaker left them } */
	private static final Map SNAPSHOTS = new WeakHashMap();

	private final Object owner;
	private final char[] chars;
	private final int count;
	private final double[] advances;
	private final double[] natural;
	private final boolean justifyWords;
	private final boolean justifyLetters;
	private int position = 0;
	private boolean modified = false;

	/** Width of the last line without trailing spaces and line breaks. */
	double lineWidth;

	BaseLineBreaker(Object owner, char[] chars, int count, double[] advances, boolean justifyWords, boolean justifyLetters) {
		this.owner = owner;
		this.chars = chars;
		this.count = Math.min(count, Math.min(chars.length, advances == null ? 0 : advances.length));
		this.advances = advances;
		this.justifyWords = justifyWords;
		this.justifyLetters = justifyLetters;
		synchronized (SNAPSHOTS) {
			double[][] snap = (double[][]) SNAPSHOTS.get(owner);
			if (advances != null && snap != null && snap[1].length == advances.length && Arrays.equals(snap[1], advances)) {
				System.arraycopy(snap[0], 0, advances, 0, advances.length);
			}
		}
		this.natural = advances == null ? new double[0] : advances.clone();
	}

	/** Widens the tab at index tab (measured as one space) to the next tab stop after start. */
	abstract void alignTab(int start, int tab);

	/** Width of [start, end) as the block measures it. */
	double measure(int start, int end) {
		double w = 0;
		for (int i = start; i < end; i++) w += advances[i];
		return w;
	}

	/** Records whether the line just broken ended at a hard break or at the end of the text. */
	abstract void lineEnded(boolean hardBreak);

	/**
	 * Puts the next line into range as [range[0], range[1]) and returns true, or returns false
	 * when the text is used up. The block is the one the breaker was made for.
	 */
	final boolean nextLine(Object block, int width, int[] range) {
		if (position >= count) return false;
		int start = position;
		int end = -1;
		int lastBreak = -1;
		boolean hard = false;
		double w = 0;
		for (int i = start; i < count; i++) {
			char c = chars[i];
			if (c == '\n') {
				end = i + 1;
				hard = true;
				break;
			}
			if (c == '\r') continue;
			if (c == '\t') {
				alignTab(start, i);
				modified = true;
			}
			double a = advances[i];
			if (c != ' ' && i > start && w + a > width) {
				end = lastBreak > start ? lastBreak : i;
				break;
			}
			w += a;
			if (c == ' ') lastBreak = i + 1;
		}
		if (end < 0) {
			end = count;
			hard = true;
		}
		int trimmed = end;
		while (trimmed > start && (chars[trimmed - 1] == ' ' || chars[trimmed - 1] == '\n' || chars[trimmed - 1] == '\r')) trimmed--;
		double natural = measure(start, trimmed);
		if (!hard && natural < width && trimmed > start) {
			double extra = width - natural;
			if (justifyWords) {
				int spaces = 0;
				for (int i = start; i < trimmed; i++) if (chars[i] == ' ') spaces++;
				if (spaces > 0) {
					for (int i = start; i < trimmed; i++) if (chars[i] == ' ') setWidth(i, advances[i] + extra / spaces);
					natural = width;
				}
			} else if (justifyLetters && trimmed - start > 1) {
				int gaps = trimmed - start - 1;
				for (int i = start; i < trimmed - 1; i++) setWidth(i, advances[i] + extra / gaps);
				natural = width;
			}
		}
		lineEnded(hard);
		this.lineWidth = natural;
		range[0] = start;
		range[1] = end;
		position = end;
		if (modified) {
			synchronized (SNAPSHOTS) {
				SNAPSHOTS.put(this.owner, new double[][] { this.natural, advances.clone() });
			}
		}
		return true;
	}

	private void setWidth(int index, double w) {
		setAdvance(index, w);
		modified = true;
	}

	/** Writes one advance through the block. */
	abstract void setAdvance(int index, double w);
}
