package layout;

import java.awt.FontMetrics;

/**
 * Breaks the text of a TextBlock into lines (see BaseLineBreaker).
 */
class TextBlockLineBreaker extends BaseLineBreaker {

	/** The last line ended at a hard break or at the end of the text. */
	boolean lineBound;

	private final TextBlock block;
	private final int fontSize;
	private final FontMetrics metrics;

	/**
	 * @param justifyWords spread free width over the spaces (horizontal align 3)
	 * @param distribute spread free width over the letters (horizontal align 4)
	 * @param justify justified drawing asked by the caller, spread over the spaces like align 3
	 */
	TextBlockLineBreaker(TextBlock block, char[] chars, int count, boolean justifyWords, boolean distribute, boolean justify, int fontSize, FontMetrics metrics) {
		super(block, chars, count, TextBlock.advancesOf(block), justifyWords || justify, distribute);
		this.block = block;
		this.fontSize = fontSize;
		this.metrics = metrics;
	}

	@Override
	void lineEnded(boolean hardBreak) {
		lineBound = hardBreak;
	}

	@Override
	void alignTab(int start, int tab) {
		block.alignTab(start, tab);
	}

	@Override
	double measure(int start, int end) {
		// Complex script (shaped text) is measured as a whole string at the base size.
		if (TextBlock.isComplexScript(block) && metrics != null && end > start) {
			double[] size = new double[2];
			block.measureSpanScaled(start, end, size, fontSize, metrics);
			return size[0];
		}
		return super.measure(start, end);
	}

	@Override
	void setAdvance(int index, double w) {
		block.setAdvance(index, w);
	}
}
