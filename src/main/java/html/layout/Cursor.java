/*
 * Holds a position, an index, a bottom limit and a current layout node.
 */
package html.layout;

class Cursor {
   final HtmlLayout context;
   public int x;
   public int y;
   public int index;
   public int bottomY;
   public LayoutNode element;

   Cursor(HtmlLayout c) {
      this.context = c;
      this.x = 0;
      this.y = 0;
      this.index = 0;
      this.element = null;
   }
}
