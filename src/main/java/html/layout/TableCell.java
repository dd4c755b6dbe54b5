package html.layout;

import com.quadebex.common.util.StringUtils;
import dom.HtmlElement;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * <p>Title: TableCell</p>
 *
 * <p>Description: 테이블내 셀 레이아웃 및 출력 담당</p>
 */
class TableCell extends TextCellBase {

  public HtmlElement owner = null;  // 셀 객체(TD or TH 태그)

  public int colSpan = 1;
  public int rowSpan = 1;

  // Grid position of the cell, and for a rowspan placeholder the origin cell (-1 = a real cell)
  public int rowIndex = 0;
  public int columnIndex = 0;
  public int originRow = -1;
  public int originColumn = -1;

  public int paddingTop = 0;
  public int paddingBottom = 0;

  public int textAlign = 0;

  public int borderLeft = 1;
  public int borderRight = 1;

	/**
	 * 셀 세로정렬 값 (1: 가운데, 2: 아래)
	 */
  public int verticalAlign = 1;

  public int borderTop = 1;
  public int borderBottom = 1;

  public Color backgroundColor = null;
  public BorderSpec borderSpec = null;

  /**
   * 셀내의 렌더링 요소 목록 (대부분 FlowBox 객체)
   */
  public ArrayList children = null;
  private int[] childHeights = null;

  public int preferredWidth = -1;
  public int preferredHeight = -1;

  // 셀 내에 이미지 포함 여부
  public boolean hasImage = false;
  public boolean hasTable = false;

  TableCell(HtmlLayout context) {
		super(context);
  }

  /**
   * 테이블 셀의 개체 형성을 위한 처리를 수행한다.
   * @param element HtmlElement
   * @param width 최대폭
   * @param tableStyle 테이블 스타일
   */
  public final void layoutItem(HtmlElement element, int width, HashMap tableStyle) {
    // layoutText runs first because it sets font, colour and the default text height. It resolves
    // style from the element alone, without the table style.
    super.layoutText(element, width);

    owner = element;

		// This replaces the style set by layoutText with one merged with the table style. Every
		// later style.get in this method reads the merged map.
		resolveStyle(element, tableStyle);

    // This clears the size left by layoutText, so 0 here means no width or height was given. The
    // check before layoutChildren relies on that.
    this.width = 0;
    this.height = 0;

    String cssStyle = element.getAttribute("style");
    HashMap styleDecl = context.parseStyle(cssStyle, null);

    // WIDTH 속성 처리
    String s = element.getAttribute("width");
    if(!StringUtils.isEmpty(s)) {
      this.width = context.getSize(s, width, true);
      autoWidth = false;
    }
    // The CSS declaration is checked after the attribute, so a style width wins over width="...".
    if(!StringUtils.isEmpty((String) styleDecl.get("width"))) {
      this.width = context.getSize((String) style.get("width"), width, true);
      autoWidth = false;
    }

    // HEIGHT 속성 처리
    s = element.getAttribute("height");
    if(!StringUtils.isEmpty(s)) {
      this.height = context.getSize(s, width, true);
      autoHeightFlag = false;
    }
    if(!StringUtils.isEmpty((String) styleDecl.get("height"))) {
      this.height = context.getSize((String) style.get("height"));
      autoHeightFlag = false;
    }

    // COLSPAN 속성 처리
    s = element.getAttribute("colspan");
    if(!StringUtils.isEmpty(s)) {
      // A value that is not a plain integer, such as "2px", throws NumberFormatException out of
      // layoutItem.
      this.colSpan = new Integer(s).intValue();
    }

    // ROWSPAN 속성 처리
    s = element.getAttribute("rowspan");
    if(!StringUtils.isEmpty(s)) {
      this.rowSpan = new Integer(s).intValue();
    }

    // BORDER 속성 처리
    borderSpec = context.buildBorder(style);   // 기본 border 스타일 값(table 스타일 영향)
    // The cell's own border declaration replaces the border built from the merged table style.
    if(!StringUtils.isEmpty((String) styleDecl.get("border"))) {
      borderSpec = context.buildBorder(styleDecl);  // 테이블 셀 자제의 border 값
    }

    // 배경색용 BGCOLOR 속성 처리
    if(!StringUtils.isEmpty(element.getAttribute("bgcolor"))) {
      this.backgroundColor = context.parseColor(element.getAttribute("bgcolor"));
    }
    // background-color overrides bgcolor. The background shorthand is read only when neither of
    // them produced a colour.
    if(!StringUtils.isEmpty((String) style.get("background-color"))) {
      this.backgroundColor = context.parseColor((String) style.get("background-color"));
    }
    if(this.backgroundColor == null && !StringUtils.isEmpty((String) style.get("background"))) {
      this.backgroundColor = context.parseColor((String) style.get("background"));
    }

    // 배경색이 있으면 투명 처리하지 않는다.
    if(this.backgroundColor != null) {
      this.transparent = false;
    }

    // 세로정렬 VALIGN 속성 처리
		if(!StringUtils.isEmpty(element.getAttribute("valign"))) {
			this.verticalAlign = HtmlLayout.verticalAlignOf(context, element.getAttribute("valign"));
		}

    // ALIGN 속성 처리
    this.textAlign = HtmlLayout.verticalAlignOf(context, (String) style.get("text-align"));

    // Image와 Table은 반드시 전체 layout 처리 되도록 함.
    boolean hasImg = false;
    boolean hasTbl = false;

    ArrayList imgTags = element.getElementsByTagName("IMG");
    if(imgTags.size() > 0)
      hasImg = true;

    ArrayList tblTags = element.getElementsByTagName("TABLE");
    if(tblTags.size() > 0)
      hasTbl = true;

    // Table과 Image는 전체 layout 필요
    if(hasImg || (this.width == 0 && hasTbl)) {
      this.width = width;
      layoutChildren();
      if(children.size() > 0) {
        int totalWidth = 0;
        for(int i = 0; i < children.size(); i++) {
          totalWidth = totalWidth + ((LayoutNode) children.get(i)).width;
        }
        this.width = totalWidth;
      }
    }

  }

  public final void layoutChildren() {
    // 자식 노드 layout 처리

    int widthMinusBorders = Math.max(this.width - this.borderLeft - this.borderRight, 0);
    int heightMinusBorders = Math.max(this.height - this.borderTop - this.borderBottom, 0);

    // 영역폭(this.width)에서 border폭을 제외한 부분을 flowbox로 layout 처리
    children = new ArrayList();

    FlowBox flowBox = new FlowBox(context);
    flowBox.resolveStyle(owner, style);
    flowBox.layout(owner, widthMinusBorders);
    children.add(flowBox);

    // When the only child is a FlowBox, its align is used, but only if the cell has no text
    // alignment of its own (0).
    if((flowBox.children != null) && (flowBox.children.size() == 1)) {
      int align = 0;
      if(flowBox.children.get(0) instanceof FlowBox)
        align = ((FlowBox) flowBox.children.get(0)).align;

      if(this.textAlign == 0 && align > 0) {
        this.textAlign = align;
      }
    }

		if(children != null) {
      childHeights = new int[children.size()];
			int childHeight = 0;

			for(int i = 0; i < children.size(); i++) {
        childHeights[i] = ((LayoutNode) children.get(i)).height;
        childHeight = childHeight + childHeights[i];
      }

			// contents의 높이가 셀의 지정된 높이보다 클 경우 셀의 높이 변경
			if(heightMinusBorders < childHeight) {
        this.height = childHeight + borderTop + borderBottom;
      }
    }
  }

	/**
	 * draw function
	 */
  @Override
  public final int draw(Graphics2D g, int outerLeft, int outerTop, int clipBottom, double f_zoom, boolean render) {
    int top = outerTop;
    if(children != null) {
      int left = outerLeft + this.borderLeft;
      top = outerTop + this.borderTop;
      int heightOfChildren = 0;

			// firstRow lets a cell split over several pages continue with the first child that did
			// not fit before.
			int remainingHeight = clipBottom - outerTop;
			for(int i = this.firstRow; i < childHeights.length; i++) {
				heightOfChildren += childHeights[i];
      }

			// Vertical alignment applies only when all remaining children plus borders fit above
			// clipBottom. For example, 100 remaining and 40 of content give a centred top of
			// outerTop + 30.
			if(remainingHeight > this.borderTop + heightOfChildren + this.borderBottom) {
        if(this.verticalAlign == 1)
					top = outerTop + (remainingHeight - heightOfChildren) / 2;
        else if(this.verticalAlign == 2)
					top = outerTop + (remainingHeight - heightOfChildren);
      }


			// Contents 표시
			for(int i = this.firstRow; i < children.size(); i++) {
        // A child crossing clipBottom is not drawn. firstRow records it and laidOut is false, so
        // the next call resumes from there.
        if(top + childHeights[i] > clipBottom) {
          this.laidOut = false;
          this.firstRow = i;
          return top;
        }

        LayoutNode node = (LayoutNode) children.get(i);
        node.draw(g, left, top, clipBottom, f_zoom, render);

        top += childHeights[i];
      }
    }

    // This is reached only when every child was drawn, or there were none. It resets firstRow for
    // the next full draw.
    this.laidOut = true;
    this.firstRow = 0;
    return top;
  }
}
