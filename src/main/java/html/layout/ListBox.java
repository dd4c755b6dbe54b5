package html.layout;

import dom.HtmlElement;
import model.ElementList;

import java.awt.Graphics2D;
import java.util.ArrayList;

/**
 * An ol or ul list: one row per li, with the marker ("1.", "2.", ... for ol, a bullet for ul) in
 * a left indent and the item's content laid out as a flow box beside it. A row is never split
 * across areas; drawing resumes at firstRow like FlowBox rows.
 */
class ListBox extends LayoutNode {
   /** Width of the marker column. */
   private int indent = 24;
   private ArrayList markers = new ArrayList();
   private ArrayList items = new ArrayList();
   private int[] rowHeights = new int[0];

   ListBox(HtmlLayout c) {
      super(c);
   }

   public final void layout(HtmlElement list, int windowWidth) {
      this.minWidth = windowWidth;
      this.applyStyleFrom(list);
      boolean ordered = "ol".equalsIgnoreCase(list.getTagName());
      int number = 1;
      if(ordered) {
         try {
            String start = list.getAttribute("start").trim();
            if(start.length() > 0) number = Integer.parseInt(start);
         } catch(NumberFormatException e) {
         }
      }
      if(this.indent * 2 > windowWidth) this.indent = Math.max(windowWidth / 4, 0);
      int contentWidth = Math.max(windowWidth - this.indent, 1);

      ElementList children = list.children();
      ArrayList heights = new ArrayList();
      for(int i = 0; i < children.size(); i++) {
         HtmlElement li = children.get(i);
         if(!"li".equalsIgnoreCase(li.getTagName())) continue;

         FlowBox box = new FlowBox(this.context);
         box.resolveStyle(li, this.style);
         box.layout(li, contentWidth);

         TextCellBase marker = new TextCellBase(this.context);
         marker.resolveStyle(null, this.style);
         marker.text = ordered ? (number + ".") : "\u2022";
         marker.layoutText(null, this.indent);
         marker.width = this.indent;
         marker.horizontalAlign = 2;
         marker.verticalAlignment = 0;
         marker.rightMargin = 4;
         number++;

         int rowHeight = Math.max(box.height, marker.height);
         this.items.add(box);
         this.markers.add(marker);
         heights.add(Integer.valueOf(rowHeight));
      }

      this.rowHeights = new int[heights.size()];
      this.height = 0;
      for(int i = 0; i < this.rowHeights.length; i++) {
         this.rowHeights[i] = ((Integer)heights.get(i)).intValue();
         this.height += this.rowHeights[i];
      }
      this.width = windowWidth;
   }

   @Override
   public final int draw(Graphics2D g, int x0, int y0, int bottom, double scaleRatio, boolean render) {
      int y = y0;
      this.laidOut = true;
      for(int i = this.firstRow; i < this.rowHeights.length; i++) {
         // A row that does not fit whole waits for the next area.
         if(y + this.rowHeights[i] > bottom) {
            this.laidOut = false;
            this.firstRow = i;
            return y;
         }
         TextCellBase marker = (TextCellBase)this.markers.get(i);
         FlowBox box = (FlowBox)this.items.get(i);
         marker.draw(g, x0, y, bottom, scaleRatio, render);
         box.draw(g, x0 + this.indent, y, bottom, scaleRatio, render);
         y += this.rowHeights[i];
      }
      this.firstRow = 0;
      return y;
   }

   /** Height of the rows not yet drawn. */
   @Override
   public final int getHeight() {
      int h = 0;
      for(int i = this.firstRow; i < this.rowHeights.length; i++) {
         h += this.rowHeights[i];
      }
      return h;
   }
}
