package html.layout;

import style.BorderSide;

/**
 * The four border sides of a box. Every side exists from the start, with width 0 (not drawn),
 * solid style and black colour.
 */
class BorderSpec {
   final HtmlLayout context;
   public BorderSide top;
   public BorderSide left;
   public BorderSide bottom;
   public BorderSide right;

   BorderSpec(HtmlLayout c) {
      this.context = c;
      this.top = new BorderSide();
      this.left = new BorderSide();
      this.bottom = new BorderSide();
      this.right = new BorderSide();
   }
}
