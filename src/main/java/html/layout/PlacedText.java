/*
 * Pairs a TextItem with the x and y position where it is placed.
 */
package html.layout;

import com.quadebex.viewer.report.repository.item.TextItem;

class PlacedText {
   final HtmlLayout context;
   public int x;
   public int y;
   public TextItem item;

   PlacedText(HtmlLayout c) {
      this.context = c;
      this.x = 0;
      this.y = 0;
      this.item = null;
   }
}
