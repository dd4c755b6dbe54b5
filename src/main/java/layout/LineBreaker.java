package layout;

/**
 * Breaks the text of a TextLayout2 into lines (see BaseLineBreaker).
 */
class LineBreaker extends BaseLineBreaker {

	/** The last line ended at a hard break or at the end of the text. */
	boolean endsWithBreak;

	private final TextLayout2 layout;

	/**
	 * @param justifyBlock spread free width over the spaces
	 * @param justifyLetters spread free width over the letters
	 */
	LineBreaker(TextLayout2 layout, char[] chars, int count, boolean justifyBlock, boolean justifyLetters) {
		super(layout, chars, count, TextLayout2.glyphWidthsOf(layout), justifyBlock, justifyLetters);
		this.layout = layout;
	}

	@Override
	void lineEnded(boolean hardBreak) {
		endsWithBreak = hardBreak;
	}

	@Override
	void alignTab(int start, int tab) {
		layout.adjustGlyphWidth(start, tab);
	}

	@Override
	void setAdvance(int index, double w) {
		layout.setGlyphWidth(index, w);
	}
}
