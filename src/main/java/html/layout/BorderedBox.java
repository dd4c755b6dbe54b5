/*
 * Lays out and draws a box whose size, border and background come from an element's style. layout
 * reads height, width, width unit, border and background color from the style, or, when the style
 * is empty, sets up a one-unit-high line with a black background spanning the window width. draw
 * checks that the box plus a margin above and below fits above bottom, then builds a TextItem of
 * the computed size carrying that background and border and draws it. getHeight reports the same
 * margin-inclusive height that draw advances by. layout must run before draw, since draw relies on
 * minWidth, width and widthMode set there.
 */
package html.layout;

import com.quadebex.viewer.report.repository.item.TextItem;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.util.Hashtable;

import dom.HtmlElement;

class BorderedBox extends LayoutNode {
   final HtmlLayout context;
   public BorderSpec border;
   public Color background;
   /**
    * Unit code from unitOf; draw only scales by width when this is 2 and width is positive.
    */
   public int widthMode;
   /**
    * Horizontal shift that centers a scaled box; set only in draw and added to x0 when drawing.
    */
   public int offsetX;
   /**
    * Space added both above and below the box, so the box uses height plus twice this.
    */
   private int margin = 3;

   public BorderedBox(HtmlLayout c) {
      super(c);
      this.border = null;
      this.background = null;
      this.widthMode = 0;
      this.offsetX = 0;
      this.context = c;
   }

   public final void layout(HtmlElement element, int windowWidth) {
      this.minWidth = windowWidth;
      this.applyStyleFrom(element);
      if(this.style.size() < 1) {
         // 스타일 정보가 없으므로 단순한 수평선으로 그린다.
         this.height = 1;
         this.width = windowWidth;
         // Mode 1 keeps draw from scaling, so the line always spans the full minWidth.
         this.widthMode = 1;
         this.border = new BorderSpec(this.context);
         this.border.top.setStyle(0);
         this.border.top.setWidth(1);
         this.background = new Color(0, 0, 0);
      } else {
         this.height = this.context.getSize((String)this.style.get("height"));
         this.width = this.context.getSize((String)this.style.get("width"));
         // The unit decides whether draw treats width as a share of minWidth.
         this.widthMode = this.context.unitOf((String)this.style.get("width"));
         this.border = this.context.buildBorder(this.style);
         this.background = this.context.parseColor((String)this.style.get("background-color"));
      }
   }

   @Override
   public final int draw(Graphics2D g, int x0, int y0, int bottom, double scaleRatio, boolean render) {
      // The box is drawn only if its height plus both margins fits between y0 and bottom.
      // Otherwise laidOut is false and y0 is returned unchanged.
      if(y0 + this.height + this.margin * 2 > bottom) {
         this.laidOut = false;
         return y0;
      } else {
         int drawableWidth = this.minWidth;
         if(this.widthMode == 2 && this.width > 0) {
            // Example: minWidth 600 and width 50 give drawableWidth 300 and offsetX 150, which
            // centers the box.
            drawableWidth = (int)((double)this.minWidth * ((double)this.width / 100.0D));
            this.offsetX = (this.minWidth - drawableWidth) / 2;
         }

         // The item sits at the origin with size drawableWidth by height; its position on the page
         // is passed to drawAtPrint instead.
         TextItem b = new TextItem("TEXT", "", new Point(0, 0), new Point(drawableWidth, this.height), Color.black, new Hashtable(), true, Color.white, true, "", this.context.defaultFont, 0, 0, false, false, 0, 0, 0, "", "", "", "", 0, false, "", new Hashtable(), "", "H", new Hashtable(), 0);
         b.setUbiViewer(HtmlLayout.viewerOf(this.context));
         b.setBorderProps(b.makeBorderProperties());
         b.setIsHtmlItem(true);
         if(this.background != null) {
            b.setBackground(this.background);
            b.setTransparent(false);
         }

         if(this.border != null) {
            b.setBorder("T", this.border.top);
            b.setBorder("B", this.border.bottom);
            b.setBorder("L", this.border.left);
            b.setBorder("R", this.border.right);
         }

         // y0 moves by margin, height and margin in turn, matching getHeight.
         y0 += this.margin;
         b.drawAtPrint(g, x0 + this.offsetX, y0, scaleRatio);
         y0 += this.height;
         y0 += this.margin;
         this.laidOut = true;
         return y0;
      }
   }

   @Override
   public final int getHeight() {
      return this.height + this.margin * 2;
   }
}
