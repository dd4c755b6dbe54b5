package html.layout;

import com.quadebex.common.util.StringUtils;
import com.quadebex.viewer.report.repository.item.TextItem;
import dom.HtmlElement;
import layout.LayoutBlock;
import layout.TextLayout2;
import layout.TextBlock;
import app.report.TextStyleList;
import app.report.TextStyleSpan;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Hashtable;

/**
 * <p>Title: TextCellBase</p>
 *
 * <p>Description: 텍스트 출력을 위한 기초 객체로서 다른 레이아웃 객체들로 확장된다</p>
 */
class TextCellBase extends LayoutNode {

  public String text = "";
  public String fontFamily = "굴림";
  public int fontStyle = java.awt.Font.PLAIN;
  public int fontSize = 12;

  public int horizontalAlign = 0;
  public int verticalAlignment = 1;
  public int rightMargin = 0;

  public boolean autoHeight = false;

  public boolean underline = false;
  public boolean strikethrough = false;

  public java.awt.Color foreground = java.awt.Color.black;
  public java.awt.Color background = java.awt.Color.white;
  public boolean transparent = true;

  public boolean superscript = false;
  public boolean subscript = false;

	public TextStyleList textStyles = null;   // 폰트 스타일이 다양한 경우

  TextCellBase(HtmlLayout context) {
		super(context);
  }

  /**
	 * html에서 받은 텍스트 요소의 style 속성값을 골라내어 text 출력을 위한 세부 데이터를 설정한다.
	 * 부모요소의 속성 상속을 위한 작업도 한다.
	 * @param node HtmlElement
	 * @param maxWidth int
	 */
  public final void layoutText(HtmlElement node, int maxWidth) {
    if(node != null) {
      this.applyStyleFrom(node);
    }

    // minWidth keeps the available width; updateHeight caps the measured width by it.
    this.minWidth = maxWidth;
    this.applyStyle();

		if(this.height == 0) {
      this.height = 19;   // 기본 높이 설정
    }

    // font family를 적용하기 위한 처리
    if(text != null && !"".equals(text)) {
      TextBlock block = new TextBlock(text);
      if(HtmlLayout.viewerOf(context).fontResolver != null) {
        block.setFallbackResolver(HtmlLayout.viewerOf(context).fontResolver);
      }

			// font 적용후 Fallback 처리되었는지 여부 확인을 위해 이렇게 처리한다.
			block.applyFont(context.scratchGraphics, this.fontFamily, this.fontStyle, this.fontSize);
      if(block.isUsingFallback()) {
				initTextStyles(); // font 처리를 위해 textStyles 초기화
        int priorIndex = 0;
        int memIndex = 0;
        int fontIndex = 0;
        int mem_fontIndex = 0;
        TextStyleSpan run = null;

        int[] mem_fontindexes = block.getFontIndexes();
				// This splits the text into runs wherever the font index changes, with inclusive
				// end indexes. For example, indexes [0,0,1,1,0] give runs 0..1 (font 0) and 2..3
				// (font 1) inside the loop, and 4..4 (font 0) after it.
				for(int i = 0; i < mem_fontindexes.length; i++) {
          if(fontIndex != mem_fontindexes[i]) {
            memIndex = priorIndex;
            mem_fontIndex = fontIndex;

            int runEndIndex = i - 1;
            run = createRun(memIndex, runEndIndex, block.getFontNameAt(mem_fontIndex));

            textStyles.addSpan(run);
            priorIndex = i;

            fontIndex = mem_fontindexes[i];
          }
        }

				// The tail run covers the characters from the last font change to the end of the
				// text.
				if(priorIndex < mem_fontindexes.length) {  // 아직 남아 있음...
          memIndex = priorIndex;
          mem_fontIndex = fontIndex;
          run = createRun(memIndex, mem_fontindexes.length - 1, block.getFontNameAt(mem_fontIndex));
          textStyles.addSpan(run);
        }
      }
    }

		// Despite its name, updateHeight changes only width.
		if(this.autoHeight || HtmlLayout.viewerOf(context).fontResolver != null) {
      this.updateHeight();
    }
  }

	/**
	 * 텍스트를 출력한다.
	 */
  @Override
  public int draw(Graphics2D g, int outerLeft, int outerTop, int clipBottom, double f_zoom, boolean render) {
    // Text is never split across a page boundary. If the whole height does not fit, laidOut is
    // false and the caller gets outerTop back unchanged.
    if(outerTop + this.height > clipBottom) {
      this.laidOut = false;
      return outerTop;
    }

    // With render false, nothing is painted and only the height is added, which serves as a
    // measuring pass.
    if(render && this.textStyles != null) {
      // Runs of several styles (inline tags merged into one line, or fallback fonts) are drawn
      // by the text layout that measured them, so each run keeps its font and the line breaks
      // fall where the widths and heights were computed. The rectangle is unscaled; the layout
      // scales positions and fonts (useScale).
      Font oldFont = g.getFont();
      Color oldColor = g.getColor();
      g.setFont(new Font(fontFamily, fontStyle, fontSize));
      g.setColor(this.foreground);
      Rectangle r = new Rectangle((int) Math.round(outerLeft / f_zoom), (int) Math.round(outerTop / f_zoom), this.width, this.height);
      this.createBlock().drawInRect(g, r, this.horizontalAlign, this.verticalAlignment, this.underline, this.strikethrough, f_zoom, true, false);
      g.setFont(oldFont);
      g.setColor(oldColor);
    } else if(render) {
      // The item is built at origin 0,0 with the cell size; drawAtPrint places it at
      // outerLeft/outerTop.
      TextItem item = new TextItem("TEXT", "",
				new Point(0, 0),
				new Point(this.width, this.height),
				Color.black,
				new Hashtable(),
				true,
				Color.white,true,
				text,
				new Font(fontFamily, fontStyle, fontSize),
				0,
				0,
				underline,
				false,
				0,
				0,
				0,
				"",
				"",
				"",
				"",
				0,
				false,
				"",
				new Hashtable(),
				"",
				"H",
				new Hashtable(), 0);

      // 의미있는 값들 설정해줌
      item.setUbiViewer(HtmlLayout.viewerOf(context));
      item.setBorderProps(item.makeBorderProperties());

			item.setIsHtmlItem(true); // html에서 기인한 아이템으로 설정

      if(this.foreground != null) {
        item.setForeground(this.foreground);
      }

      item.setHAlign(this.horizontalAlign);
      item.setVAlign(this.verticalAlignment);
			// html 아이템일때는 border가 적용되지 아니함.
			item.setThickness(0);
			item.setLeftMargin(0);
      item.setRightMargin(rightMargin);
			item.setTopMargin(0);
			item.setBottomMargin(0);
			item.setThickness(0);

      item.setStrike(this.strikethrough);
      item.setSuperscript(superscript);
      item.setSubscript(subscript);

      if(this.textStyles != null) {
        item.setTextStyle(this.textStyles);
      }

      item.drawAtPrint(g, outerLeft, outerTop, f_zoom);
    }

    outerTop = outerTop+this.height;

    this.laidOut = true;
    return outerTop;
  }

    /**
     * 스타일 정보(높이, 폰트, 텍스트 장식, 색상, 세로정렬)를 해석한다.
     */
	private void applyStyle() {
    // LINE HEIGHT 속성 처리
    if(style.get("line-height") != null) {
      int yOffset = context.getSize((String) style.get("line-height"));
      // A line-height with '%' after its first character, such as "150%", leaves the height
      // unchanged. A value like "20px" sets the height.
      if(((String) style.get("line-height")).indexOf('%') <= 0) {
        this.height = yOffset;
      }
    }

    // FONT FAMILY 속성 처리
    if(style.get("font-family") != null) {
      // Quotes are removed and only the first family of a comma-separated list is kept. For
      // example, "a", b gives a.
      this.fontFamily = ((String) style.get("font-family")).trim();
      this.fontFamily = this.fontFamily.replaceAll("\"", "");
      if(this.fontFamily.indexOf(',') > 0) {
        this.fontFamily = this.fontFamily.substring(0, this.fontFamily.indexOf(','));
        this.fontFamily = this.fontFamily.trim();
      }
    }

    // FONT SIZE 속성 처리
    if(style.get("font-size") != null) {
      this.fontSize = context.getSize((String) style.get("font-size"));

			// 높이가 지정되지 아니하면 폰트높이 보다 1을 더한 값으로 지정한다.(예:60pt상자에 60pt 넣을 수 없음)
			if(this.height == 0) {
        this.height = this.fontSize + 1;
      }
    }

    // FONT WEIGHT 속성 처리
    if("bold".equalsIgnoreCase((String) style.get("font-weight")) ||
		"700".equalsIgnoreCase((String) style.get("font-weight"))) {
			this.fontStyle = java.awt.Font.BOLD;
    }

    // FONT STYLE 속성 처리
    if("italic".equalsIgnoreCase((String) style.get("font-style"))) {
			if(this.fontStyle == java.awt.Font.BOLD) {
        // BOLD + ITALIC equals BOLD | ITALIC, because the two flags are distinct bits.
        this.fontStyle = java.awt.Font.BOLD + java.awt.Font.ITALIC;
      } else {
        this.fontStyle = java.awt.Font.ITALIC;
      }
    }

    // UNDERLINE 속성 처리
    String decoration = ((String) style.get("text-decoration"));
    if(!StringUtils.isEmpty(decoration)) {
      // The value is split on single spaces, so "underline line-through" sets both flags.
      String[] decors = decoration.split(" ");
      for(int i = 0; i < decors.length; i++) {
        if("underline".equalsIgnoreCase(decors[i])) {
          this.underline = true;
        } else if("line-through".equalsIgnoreCase(decors[i]) ||
		"strike".equalsIgnoreCase(decors[i])) {
          this.strikethrough = true;
        }
      }
    }

    // foreground or background by color
    String color = (String) style.get("color");
    this.foreground = context.parseColor(color);
    // A missing or unparsable colour falls back to black.
    if(this.foreground == null)
      this.foreground = Color.black;

    this.background = context.parseColor((String) style.get("background-color"));
    if(this.background != null) {
      this.transparent = false;
    }

    if(background == null) {
      this.background = context.parseColor((String) style.get("background"));    // shortcut properties for background
      if(this.background != null) {
        this.transparent = false;
    }
    }

    // VERTICAL-ALIGN 속성 처리
    String verticalAlign = (String) style.get("vertical-align");

    if(StringUtils.isEmpty(verticalAlign)) {
      // Nothing
    } else {
			if("super".equalsIgnoreCase(verticalAlign)) {
        this.superscript = true;
      } else if("sub".equalsIgnoreCase(verticalAlign)) {
        this.subscript = true;
      }
    }

    // 만약 line-height가 명시되었으나 폰트 실제 높이가 지정한 것보다 큰 경우의 처리
    if(this.height <= this.fontSize) {
      this.height = this.fontSize + 1;
    }
  }

  /**
   * <p>Title: updateHeight</p>
   *
   * <p>Description: layout to fit
   */
  public final void updateHeight() {
    if(this.autoHeight) {
      // The width is the text width plus 1, but never more than minWidth.
      this.width = this.createBlock().getTextWidth() + 1;

      // 셀 크기를 넘지 않도록 함.
      this.width = Math.min(this.minWidth, this.width);
    } else {
      this.measureHeight();
    }
  }

  /**
   * <p>Title: measureHeight</p>
   *
   * <p>Description: layout to fit
   */
  public final void measureHeight() {
    // Unlike the autoHeight branch, this width is not capped by minWidth.
    this.width = this.createBlock().getTextWidth() + 1;
  }

  /**
   * <p>Title: fitHeight</p>
   *
   * <p>Description: layout to fit
   */
  public final void fitHeight() {
    Rectangle rect = new Rectangle(0, 0, this.width, this.height);
    int actual = this.createBlock().measureHeight(this.context.scratchGraphics, rect, true);
    // fitHeight only grows the height to the measured text height; it never shrinks it.
    if(actual > this.height) {
      this.height = actual;
    }

  }

  /**
	 * 텍스트 출력에서 어느 문자(char) 위치까지 들어가는지 계산하여 해당 char index값을 반환한다.
	 * 남는 부분은 다른 셀로 연결되는 등의 계산시 사용된다.
	 * @param maxWidth int
	 * @return int
   */
	public final int indexAtWidth(int maxWidth) {
    LayoutBlock block = this.createBlock();
    double[] advances = block.getAdvances();

    double position = 0;
    for(int i = 0; i < advances.length; i++) {
      // This returns the index of the last character that fits, -1 if even the first does not fit,
      // and -1 for empty text. For example, advances of 5.2 each with maxWidth 11 give ceil 6,
      // then 11, then 16, so the result is 1.
      if(Math.ceil(position + advances[i]) > maxWidth) {
        return i - 1; // We've run out of room, use i-1
      }
      position += advances[i];
    }

    // All characters fit
    return advances.length - 1;
  }

  /**
   * <p>Title: createBlock</p>
   *
   * <p>Description: 캐릭터 요소 및 font 설정을 적용하여 layout block 객체를 생성한다.
   *
   * @return LayoutBlock
   */
  public final LayoutBlock createBlock() {
    LayoutBlock block = null;

    // A TextLayout2 is used once font runs exist. A new block is built on every call.
    if(this.textStyles == null) {
      block = new TextBlock(this.text);
    } else {
      block = new TextLayout2(this.text, this.textStyles);
    }
    if(HtmlLayout.viewerOf(context).fontResolver != null) {
      block.setFallbackResolver(HtmlLayout.viewerOf(context).fontResolver);
		}

		block.setSuperscript(this.superscript);
		block.setSubscript(this.subscript);
		// The layout takes the graphics' colour as the colour of text outside the runs.
		this.context.scratchGraphics.setColor(this.foreground);
		block.applyFont(this.context.scratchGraphics, this.fontFamily, this.fontStyle, this.fontSize);

    return block;
  }

  /**
   * <p>Title: initTextStyles</p>
   *
   * <p>Description: 폰트 스타일이 필요한 경우 TextStyleList 객체를 생성한다.
   */
  public final void initTextStyles() {
    this.textStyles = new TextStyleList();

    // 텍스트 설정 정보 적용
    this.textStyles.defaultFontName = this.fontFamily;
    this.textStyles.defaultFontStyle = this.fontStyle;
    this.textStyles.defaultFontSize = this.fontSize;
    this.textStyles.defaultFontColor = this.foreground;
    this.textStyles.defaultUnderlined = this.underline;
    this.textStyles.defaultStrike = this.strikethrough;
    this.textStyles.defaultNoHighlight = this.transparent;
    this.textStyles.defaultHighlight = this.background;
    // Super- and subscript are kept per run rather than on the layout default.
    this.textStyles.defaultSuperscript = false;
    this.textStyles.defaultSubscript = false;
  }

  /**
   * <p>Title: createRun</p>
   *
   * <p>Description: 문자열 구간의 폰트스타일을 독립적으로 변경 설정할 때 사용된다.
   *
   * @param startIndex int
   * @param endIndex int
   * @param fontName String
   * @return TextStyleSpan
   */
  private TextStyleSpan createRun(int startIndex, int endIndex, String fontName) {
    TextStyleSpan run = null;

    // endIndex is inclusive; callers pass i - 1 or length - 1.
    run = this.textStyles.createSpan(startIndex, endIndex);
    run.fontName = fontName;
    run.fontStyle = this.fontStyle;
    run.fontSize = this.fontSize;
    run.fontColor = this.foreground;
    run.underlined = this.underline;
    run.strike = this.strikethrough;
    run.noHighlight = this.transparent;
    run.highlight = this.background;
    run.superscript = this.superscript;
    run.subscript = this.subscript;

    return run;
  }

  /**
   * <p>Title: mergeText</p>
   *
   * <p>Description: 텍스트 내용의 결합을 수행한다.
   *
   * @param cell2 TextCellBase
   */
  public final void mergeText(TextCellBase cell2) {
    if(StringUtils.isEmpty(cell2.text))
      return;  // No text, do nothing

    int start = this.text.length();
    // Run ends are inclusive. For example, "ab" merged with "cde" gives start 2 and end 4.
    int end = start + cell2.text.length() - 1;

    if(this.textStyles == null) {
      this.initTextStyles(); // 텍스트 폰트 관련 정보를 가짐
    }

    TextStyleSpan lastRun = null;
    int count = this.textStyles.getCount();
    if(count > 0) {
      lastRun = (TextStyleSpan) this.textStyles.getSpans().get(count - 1);  // 마지막 이전 객체 참조
    }

    TextStyleSpan run = null;
    boolean newItem = true;

    if(cell2.textStyles != null && cell2.textStyles.getCount() > 0) {
      for(int i = 0; i < cell2.textStyles.getCount(); i++) {
        run = (TextStyleSpan) cell2.textStyles.getSpans().get(i);
        // cell2's own run objects are shifted in place and added by reference, so they hold
        // offsets into this text afterwards.
        run.startIndex += start; // starting index
        run.endIndex += start; // ending index
        newItem = true;

        // When lastRun.equals(run), the existing run is extended instead of a new one being added;
        // otherwise run is added and becomes the last run.
        if(lastRun != null && lastRun.equals(run)) {
          lastRun.endIndex = run.endIndex; // 마지막 객체와 동일한 스타일 구성. 결합...
          newItem = false;
        }

        if(newItem) {
          this.textStyles.addSpan(run);
          lastRun = run;
        }
      }
    } else { // cell2의 텍스트 스타일 사용
      run = this.textStyles.createSpan(start, end);

      run.fontName = cell2.fontFamily;
      run.fontStyle = cell2.fontStyle;
      run.fontSize = cell2.fontSize;
      run.fontColor = cell2.foreground;
      run.underlined = cell2.underline;
      run.strike = cell2.strikethrough;
      run.noHighlight = cell2.transparent;
      run.highlight = cell2.background;
      run.superscript = cell2.superscript;
      run.subscript = cell2.subscript;

      if(lastRun != null && lastRun.equals(run)) {
        lastRun.endIndex = end; // 마지막 객체와 동일한 스타일 구성. 결합...
        newItem = false;
      }

      if(newItem)
        this.textStyles.addSpan(run);
    }

    // The text is appended last, because start was taken from the old length.
    this.text = this.text + cell2.text; // 문자열 결합
  }

  /**
   * 현재 객체의 높이를 반환한다.
   * @return int
   */
  @Override
  public final int getHeight() {
    return this.height;
  }
}
