/*
 * Sizes an inline image from an HTML element and draws it on a page. layoutImage takes width and
 * height from the style, then from the element's attributes, then from the loaded image, and
 * finally scales the box down to fit maxWidth and the owner's lineOffset. draw reads only the
 * width, height and src that layoutImage stored, so layoutImage must run first.
 */
package html.layout;

import com.quadebex.common.util.ImageUtils;
import com.quadebex.common.util.StringUtils;
import com.quadebex.viewer.report.repository.item.ImageColumnItem;
import dom.HtmlElement;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.util.Hashtable;

class ImageBox extends LayoutNode {
    public String src = "";
	final HtmlLayout context;

    ImageBox(HtmlLayout ownerHtml) {
        super(ownerHtml);
		
		context = ownerHtml;
    }

    public final void layoutImage(HtmlElement node, int maxWidth) {
        applyStyleFrom(node);
        this.minWidth = maxWidth;
        this.src = node.attribute("src");
        this.width = (int) Math.ceil(this.context.getSize((String) this.style.get("width")));
        this.height = (int) Math.ceil(this.context.getSize((String) this.style.get("height")));
        // A negative size counts as not given, so the attribute is read only when the style gave
        // no usable value.
        if (this.width < 0 && node.attribute("width") != null) {
            this.width = (int) Math.ceil(this.context.getSize(node.attribute("width")));
        }
        if (this.height < 0 && node.attribute("height") != null) {
            this.height = (int) Math.ceil(this.context.getSize(node.attribute("height")));
        }
        // a missing dimension is taken from the image itself, keeping its aspect ratio
        if (!StringUtils.isEmpty(this.src) && (this.width < 0 || this.height < 0)) {
            int w = 0;
            int h = 0;
            Image img = null;
            try {
                img = ImageUtils.loadImage(this.src);
                // The image's own size is scaled by 0.75; if loading throws, the exception is
                // dropped and w and h stay 0, which leaves the box size unchanged.
                w = (int) (0.75 * img.getWidth(null));
                h = (int) (0.75 * img.getHeight(null));
            } catch (Exception e) {
            }
            if (w > 0 && h > 0) {
                if (this.width < 0 && this.height < 0) {
                    this.width = w;
                    this.height = h;
                } else {
                    // Only one side was given, so the other follows the image's ratio: for a
                    // 300×150 image and width 150, height becomes ceil(150*150/300)=75, then width
                    // is recomputed as ceil(300*75/150)=150.
                    if (this.width > 0) this.height = (int) Math.ceil((float) h * this.width / w);
                    if (this.height > 0) this.width = (int) Math.ceil((float) w * this.height / h);
                }
            }
        }
        // Both sides shrink by one factor: 600×100 with maxWidth 300 and lineOffset 800 gives
        // delta 0.5, so the box becomes 300×50.
        if (this.width > maxWidth || this.height > this.context.lineOffset) {
            float delta = 1.0F;
            if (this.height > this.context.lineOffset) delta = Math.min((float) maxWidth / this.width, (float) this.context.lineOffset / this.height);
            else delta = (float) maxWidth / this.width;
            this.width = (int) (this.width * delta);
            this.height = (int) (this.height * delta);
        }
    }

    @Override
    public final int draw(Graphics2D g, int x, int y, int bottomY, double magnifyRate, boolean draw) {
        // An image that would pass bottomY is not drawn; laidOut becomes false and y comes back
        // unchanged.
        if (y + this.height > bottomY) {
            this.laidOut = false;
            return y;
        }
        if (draw) {
            ImageColumnItem image = new ImageColumnItem("IMAGECOLUMN", "", new Point(0, 0), new Point(this.width, this.height), Color.black, new Hashtable(), true, Color.white, true, "", null, 0, 0, false, false, 0, 0, 0, "", "", "", "", 0, false, "", new Hashtable(), "", "H", new Hashtable(), false, 0);

            image.setUbiViewer(HtmlLayout.viewerOf(this.context));
            image.setWidth(this.width);
            image.setHeight(this.height);
            image.setValue(this.src);

            image.setIsHtmlItem(true);
            image.setOriginalSize(false);
            image.setFixedRate(true);
            image.setBorderProps(image.makeBorderProperties());
            image.drawAtPrint(g, x, y, magnifyRate);
        }
        // y advances even when draw is false, so a call with draw false only measures the space
        // the image takes.
        y += this.height;
        this.laidOut = true;
        return y;
    }

    @Override
    public final int getHeight() {
        return this.height;
    }
}
