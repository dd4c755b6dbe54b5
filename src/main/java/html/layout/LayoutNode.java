package html.layout;

import dom.HtmlElement;

import java.awt.Graphics2D;
import java.util.HashMap;

/**
 * base functions
 */
abstract class LayoutNode implements Cloneable {
  
  public int index;    //배열 내에서의 인덱스값
  
  public int height;   // 노드 높이값
  public int width;    // 노드 폭값
  public boolean autoWidth;  //폭값이 설정되지 않았는지 여부
  public boolean autoHeightFlag;  //높이값이 설정되지 않았는지 여부
  public int minWidth;  // 폭 제한값(부모 셀의 폭값)
  HashMap style;  // The css style HashMap

  public boolean visible; // 출력 여부
  
  /**
   * Set by draw when a node is cut at clipBottom, and reset to 0 once it is fully drawn.
   */
  public int firstRow; // 다음 출력을 시작할 자식 인덱스
  public boolean laidOut; // 출력 완료 여부
  
  final HtmlLayout context;

	LayoutNode(HtmlLayout ctx) {
		this.context = ctx;

    this.index = 0;
    this.height = 0;
    this.width = 0;

    this.autoWidth = true;
    this.autoHeightFlag = true;
    this.minWidth = 0;
    this.style = null;

    this.visible = false;
    this.firstRow = 0;
    this.laidOut = false;
  }

  public abstract int draw(Graphics2D gc, int outerLeft, int outerTop, int clipBottom, double f_zoom, boolean render);

  public abstract int getHeight();

  /**
   * 노드의 스타일 설정을 처리한다.
   * @param element HtmlElement
   */
  public final void applyStyleFrom(HtmlElement element) {
		// Without a table style, only the element's own style attribute is parsed.
		resolveStyle(element, null);
  }

  /**
   * 스타일 처리 함수. 테이블내 셀의 경우 테이블 스타일 적용을 위해 매개변수 추가함.
   * @param element
   * @param tableStyle
   */
	public final void resolveStyle(HtmlElement element, HashMap tableStyle) {
    // Parse the CSS style that was included
    String postStyle = "";
		// A null element passes an empty style string to parseStyle.
		if(element != null) {
			postStyle = element.getAttribute("style");
		}

		this.style = context.parseStyle(postStyle, tableStyle);
  }

  @Override
  public final LayoutNode clone() {
    LayoutNode copy = null;
    
    try {
      // The copy is shallow, so the style map is shared with the original. Because the class
      // implements Cloneable, the catch is not reached.
      copy = (LayoutNode) super.clone();
    } catch(Exception e) {
    }
    
    return copy;
  }
}
