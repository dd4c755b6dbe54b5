/*
 * Turns an HTML fragment into a list of layout blocks and draws them page by page into areas of
 * fixed height. parseHtml parses the body and calls collectBlocks, which makes one box for each
 * text run, image, rule, list, paragraph, div or table. Inline tags push their style down to their
 * children. parseHtml then caches each block's height. drawBlocks and measureHeight share
 * startIndex, finished and lastOffset, so each draw call resumes at the block that did not fit
 * last time, and measureHeight reports what is still left. parseStyle, getSize, parseColor and
 * buildBorder turn CSS-like text into style maps, point sizes, colours and border specs for the
 * boxes.
 */
package html.layout;

import style.BorderSide;
import com.quadebex.common.util.ImageUtils;
import com.quadebex.common.util.StringUtils;
import com.quadebex.viewer.report.preview.UbiViewer;
import com.quadebex.viewer.report.repository.item.TextItem;
import dom.HtmlElement;
import htmldom.HtmlTextNode;
import htmlparser.HtmlParser;
import htmltext.EntityDecoder;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * Holds the block list and the paging state for one HTML fragment. Every box is built with a
 * reference to this object.
 */
public class HtmlLayout {
    /**
     * Viewer handed to the constructor. It is passed to the error-message item in drawBlocks and
     * can be read in the package through viewerOf.
     */
    private UbiViewer viewer;
    private final int typeText = 0;
    private final int typeImage = 1;
    private final int typeBreak = 2;
    private final int typeSup = 3;
    private final int typeSub = 4;
    private final int typeRule = 5;
    private final int typeList = 6;
    private final int typeParagraph = 7;
    /**
     * Unit codes that getSize keeps in its local unit: pt or no unit is 0, px is 1 and percent is
     * 2. cm and mm below take 3 and 4.
     */
    private final int unitPt = 0;
    private final int unitPx = 1;
    private final int unitPercent = 2;
    private final int typeTable = 11;
    private final int typeRow = 12;
    private final int typeCell = 13;
    private final int unitCm = 3;
    private final int unitMm = 4;
    /**
     * Blocks built by parseHtml in document order, each one a LayoutNode. Null until a parseHtml
     * call gets as far as assigning it.
     */
    private ArrayList blocks;
    /**
     * Height of each block as cached by parseHtml, index for index with blocks, with 6 added for
     * each BorderedBox. measureHeight reads these for every block after startIndex.
     */
    private int heights[];
    /**
     * Index of the first block that drawBlocks has not finished. The next draw call starts there.
     */
    private int startIndex;
    /**
     * Height passed to the most recent parseHtml call.
     */
    public int lineOffset;
    /**
     * Colour names in lower case mapped to RGB values, filled once in the constructor.
     */
    public Hashtable namedColors;
    /**
     * Plain 12-point font created in the constructor.
     */
    Font defaultFont;
    /**
     * A 1x1 RGB image and its Graphics, both created once in the constructor and kept for the life
     * of the layout.
     */
    BufferedImage scratchImage;
    Graphics scratchGraphics;
    /**
     * True once drawBlocks has placed the last block or has given up. After that, drawBlocks draws
     * nothing and measureHeight returns 0.
     */
    boolean finished;
    /**
     * Area height passed to the previous drawBlocks call, and -1 before the first one. Used to
     * spot a call that makes no progress in an area of the same height.
     */
    double lastOffset;

    public static final void main(String args[]) {
    }

    /**
     * Fills the colour table, then puts the paging state at its start: no blocks, startIndex 0,
     * not finished, lastOffset -1. The viewer is stored last.
     */
    public HtmlLayout(UbiViewer viewer) {
        // Every key is lower case. parseColor lowercases its input before the lookup, so 'Red' and
        // 'RED' both find red.
        namedColors = new Hashtable();
        namedColors.put("aliceblue", new Color(240, 248, 255));
        namedColors.put("antiquewhite", new Color(250, 235, 215));
        namedColors.put("aqua", new Color(0, 255, 255));
        namedColors.put("aquamarine", new Color(127, 255, 212));
        namedColors.put("azure", new Color(240, 255, 255));
        namedColors.put("beige", new Color(245, 245, 220));
        namedColors.put("bisque", new Color(255, 228, 196));
        namedColors.put("black", new Color(0, 0, 0));
        namedColors.put("blanchedalmond", new Color(255, 235, 205));
        namedColors.put("blue", new Color(0, 0, 255));
        namedColors.put("blueviolet", new Color(138, 43, 226));
        namedColors.put("brown", new Color(165, 42, 42));
        namedColors.put("burlywood", new Color(222, 184, 135));
        namedColors.put("cadetblue", new Color(95, 158, 160));
        namedColors.put("chartreuse", new Color(127, 255, 0));
        namedColors.put("chocolate", new Color(210, 105, 30));
        namedColors.put("coral", new Color(255, 127, 80));
        namedColors.put("cornflowerblue", new Color(100, 149, 237));
        namedColors.put("cornsilk", new Color(255, 248, 220));
        namedColors.put("crimson", new Color(220, 20, 60));
        namedColors.put("cyan", new Color(0, 255, 255));
        namedColors.put("darkblue", new Color(0, 0, 139));
        namedColors.put("darkcyan", new Color(0, 139, 139));
        namedColors.put("darkgoldenrod", new Color(184, 134, 11));
        namedColors.put("darkgray", new Color(169, 169, 169));
        namedColors.put("darkgreen", new Color(0, 100, 0));
        namedColors.put("darkkhaki", new Color(189, 183, 107));
        namedColors.put("darkmagenta", new Color(139, 0, 139));
        namedColors.put("darkolivegreen", new Color(85, 107, 47));
        namedColors.put("darkorange", new Color(255, 140, 0));
        namedColors.put("darkorchid", new Color(153, 50, 204));
        namedColors.put("darkred", new Color(139, 0, 0));
        namedColors.put("darksalmon", new Color(233, 150, 122));
        namedColors.put("darkseagreen", new Color(143, 188, 143));
        namedColors.put("darkslateblue", new Color(72, 61, 139));
        namedColors.put("darkslategray", new Color(47, 79, 79));
        namedColors.put("darkturquoise", new Color(0, 206, 209));
        namedColors.put("darkviolet", new Color(148, 0, 211));
        namedColors.put("deeppink", new Color(255, 20, 147));
        namedColors.put("deepskyblue", new Color(0, 191, 255));
        namedColors.put("dimgray", new Color(105, 105, 105));
        namedColors.put("dodgerblue", new Color(30, 144, 255));
        namedColors.put("firebrick", new Color(178, 34, 34));
        namedColors.put("floralwhite", new Color(255, 250, 240));
        namedColors.put("forestgreen", new Color(34, 139, 34));
        namedColors.put("fuchsia", new Color(255, 0, 255));
        namedColors.put("gainsboro", new Color(220, 220, 220));
        namedColors.put("ghostwhite", new Color(248, 248, 255));
        namedColors.put("gold", new Color(255, 215, 0));
        namedColors.put("goldenrod", new Color(218, 165, 32));
        namedColors.put("gray", new Color(128, 128, 128));
        namedColors.put("green", new Color(0, 128, 0));
        namedColors.put("greenyellow", new Color(173, 255, 47));
        namedColors.put("honeydew", new Color(240, 255, 240));
        namedColors.put("hotpink", new Color(255, 105, 180));
        namedColors.put("indianred", new Color(205, 92, 92));
        namedColors.put("indigo", new Color(75, 0, 130));
        namedColors.put("ivory", new Color(255, 255, 240));
        namedColors.put("khaki", new Color(240, 230, 140));
        namedColors.put("lavender", new Color(230, 230, 250));
        namedColors.put("lavenderblush", new Color(255, 240, 245));
        namedColors.put("lawngreen", new Color(124, 252, 0));
        namedColors.put("lemonchiffon", new Color(255, 250, 205));
        namedColors.put("lightblue", new Color(173, 216, 230));
        namedColors.put("lightcoral", new Color(240, 128, 128));
        namedColors.put("lightcyan", new Color(224, 255, 255));
        namedColors.put("lightgoldenrodyellow", new Color(250, 250, 210));
        namedColors.put("lightgray", new Color(211, 211, 211));
        namedColors.put("lightgreen", new Color(144, 238, 144));
        namedColors.put("lightpink", new Color(255, 182, 193));
        namedColors.put("lightsalmon", new Color(255, 160, 122));
        namedColors.put("lightseagreen", new Color(32, 178, 170));
        namedColors.put("lightskyblue", new Color(135, 206, 250));
        namedColors.put("lightslategray", new Color(119, 136, 153));
        namedColors.put("lightsteelblue", new Color(176, 196, 222));
        namedColors.put("lightyellow", new Color(255, 255, 224));
        namedColors.put("lime", new Color(0, 255, 0));
        namedColors.put("limegreen", new Color(50, 205, 50));
        namedColors.put("linen", new Color(250, 240, 230));
        namedColors.put("magenta", new Color(255, 0, 255));
        namedColors.put("maroon", new Color(128, 0, 0));
        namedColors.put("mediumaquamarine", new Color(102, 205, 170));
        namedColors.put("mediumblue", new Color(0, 0, 205));
        namedColors.put("mediumorchid", new Color(186, 85, 211));
        namedColors.put("mediumpurple", new Color(147, 112, 219));
        namedColors.put("mediumseagreen", new Color(60, 179, 113));
        namedColors.put("mediumslateblue", new Color(123, 104, 238));
        namedColors.put("mediumspringgreen", new Color(0, 250, 154));
        namedColors.put("mediumturquoise", new Color(72, 209, 204));
        namedColors.put("mediumvioletred", new Color(199, 21, 133));
        namedColors.put("midnightblue", new Color(25, 25, 112));
        namedColors.put("mintcream", new Color(245, 255, 250));
        namedColors.put("mistyrose", new Color(255, 228, 225));
        namedColors.put("moccasin", new Color(255, 228, 181));
        namedColors.put("navajowhite", new Color(255, 222, 173));
        namedColors.put("navy", new Color(0, 0, 128));
        namedColors.put("oldlace", new Color(253, 245, 230));
        namedColors.put("olive", new Color(128, 128, 0));
        namedColors.put("olivedrab", new Color(107, 142, 35));
        namedColors.put("orange", new Color(255, 165, 0));
        namedColors.put("orangered", new Color(255, 69, 0));
        namedColors.put("orchid", new Color(218, 112, 214));
        namedColors.put("palegoldenrod", new Color(238, 232, 170));
        namedColors.put("palegreen", new Color(152, 251, 152));
        namedColors.put("paleturquoise", new Color(175, 238, 238));
        namedColors.put("palevioletred", new Color(219, 112, 147));
        namedColors.put("papayawhip", new Color(255, 239, 213));
        namedColors.put("peachpuff", new Color(255, 218, 185));
        namedColors.put("peru", new Color(205, 133, 63));
        namedColors.put("pink", new Color(255, 192, 203));
        namedColors.put("plum", new Color(221, 160, 221));
        namedColors.put("powderblue", new Color(176, 224, 230));
        namedColors.put("purple", new Color(128, 0, 128));
        namedColors.put("red", new Color(255, 0, 0));
        namedColors.put("rosybrown", new Color(188, 143, 143));
        namedColors.put("royalblue", new Color(65, 105, 225));
        namedColors.put("saddlebrown", new Color(139, 69, 19));
        namedColors.put("salmon", new Color(250, 128, 114));
        namedColors.put("sandybrown", new Color(244, 164, 96));
        namedColors.put("seagreen", new Color(46, 139, 87));
        namedColors.put("seashell", new Color(255, 245, 238));
        namedColors.put("sienna", new Color(160, 82, 45));
        namedColors.put("silver", new Color(192, 192, 192));
        namedColors.put("skyblue", new Color(135, 206, 235));
        namedColors.put("slateblue", new Color(106, 90, 205));
        namedColors.put("slategray", new Color(112, 128, 144));
        namedColors.put("snow", new Color(255, 250, 250));
        namedColors.put("springgreen", new Color(0, 255, 127));
        namedColors.put("steelblue", new Color(70, 130, 180));
        namedColors.put("tan", new Color(210, 180, 140));
        namedColors.put("teal", new Color(0, 128, 128));
        namedColors.put("thistle", new Color(216, 191, 216));
        namedColors.put("tomato", new Color(255, 99, 71));
        namedColors.put("turquoise", new Color(64, 224, 208));
        namedColors.put("violet", new Color(238, 130, 238));
        namedColors.put("wheat", new Color(245, 222, 179));
        namedColors.put("white", new Color(255, 255, 255));
        namedColors.put("whitesmoke", new Color(245, 245, 245));
        namedColors.put("yellow", new Color(255, 255, 0));
        namedColors.put("yellowgreen", new Color(154, 205, 50));
        // windowtext is read as plain black.
        namedColors.put("windowtext", new Color(0, 0, 0));
        this.viewer = null;
        blocks = null;
        heights = null;
        startIndex = 0;
        lineOffset = 0;
        // The family name is given as escaped characters. If that family is not installed, Java
        // falls back to its default logical font.
        defaultFont = new Font("\uad74\ub9bc", Font.PLAIN, 12);
        scratchImage = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
        scratchGraphics = scratchImage.getGraphics();
        finished = false;
        // -1 cannot equal any non-negative area height, so the first drawBlocks call cannot take
        // the no-progress branch.
        lastOffset = -1D;
        this.viewer = viewer;
    }

    /**
     * Draws blocks from startIndex downward from y until one does not fit in the area that ends at
     * floor(y + height). Each block's draw returns the y where the next block starts. x and y are
     * cut to ints, and scale is passed unchanged to every block.
     */
    public final void drawBlocks(Graphics2D g, double x, double y, double width, double height, double scale, boolean showErrorMessage) {
        int y2 = (int)y;
        int bottomY = (int)Math.floor(y + height);
        // Without blocks, or after the whole list is done, nothing is drawn, but lastOffset is
        // still updated at the end.
        if(blocks != null && !finished) {
            int x2 = (int)x;
            int i = startIndex;
            // The loop moves on only past a finished block. Every other outcome breaks out with
            // the resume point recorded.
            while(i < blocks.size()) {
                LayoutNode locBlock = (LayoutNode)blocks.get(i);
                // draw returns the y for the next block. A negative value stops drawing, and the
                // next call retries from the same block.
                y2 = locBlock.draw(g, x2, y2, bottomY, scale, showErrorMessage);
                if(y2 < 0) {
                    startIndex = i;
                    finished = false;
                    break;
                }
                // A block is finished when it ended inside the area, has no rows left to continue
                // (firstRow 0 or less) and reports itself laid out. finished is set for each such
                // block, so it stays true only when the loop runs past the last block.
                if(y2 <= bottomY && locBlock.firstRow <= 0 && locBlock.laidOut) {
                    finished = true;
                    i++;
                    continue;
                }
                // Nothing could be placed although the area is as large as the previous one
                if(y2 == y && i == startIndex && lastOffset == height) {
                    // Example: a previous call had height 300, this call has y 100 and height 300,
                    // and the block at startIndex returns 100 again. Paging then ends here instead
                    // of retrying that block on every call, and finished keeps later calls from
                    // drawing.
                    finished = true;
                    if(showErrorMessage) {
                        // The message box is as wide as the area and 50 units high, in red and
                        // white with an italic 20-point font. It is drawn at the area's origin
                        // with the current scale.
                        TextItem item = new TextItem("TEXT", "", new Point(0, 0), new Point((int)width, 50), Color.red, new Hashtable(), true, Color.white, true, "", new Font("Gulim", Font.ITALIC, 20), 1, 1, false, false, 0, 0, 0, "", "", "", "", 0, false, "", new Hashtable(), "", "H", new Hashtable(), 0);
                        item.setUbiViewer(viewer);
                        item.setIsHtmlItem(true);
                        item.setBorderProps(item.makeBorderProperties());
                        // The same fixed message is set as the item's value and also written to
                        // standard output.
                        item.setValue("\uD45C\uD604\uD560 \uC218 \uC5C6\uB294 \uD0DC\uADF8\uAC00 \uC788\uC2B5\uB2C8\uB2E4.");
                        item.drawAtPrint(g, (int)x, (int)y, scale);
                        System.out.println("\uD45C\uD604\uD560 \uC218 \uC5C6\uB294 \uD0DC\uADF8\uAC00 \uC788\uC2B5\uB2C8\uB2E4.");
                    }
                    break;
                }
                // Continue with this block on the next call
                locBlock.laidOut = false;
                startIndex = i;
                finished = false;
                break;
            }
        }
        // Recorded on every call, including calls that draw nothing, for the next no-progress
        // check.
        lastOffset = height;
    }

    /**
     * Returns the height still to be drawn. The block at startIndex is asked for its current
     * height through getHeight, and each later block adds its cached heights entry. Example:
     * heights {40, 30, 20} with startIndex 1 gives block 1's getHeight plus 20. Needs parseHtml to
     * have filled heights, and returns 0 once finished.
     */
    public final int measureHeight(Graphics2D g) {
        if(finished)
            return 0;
        int totalHeight = 0;
        for(int i = startIndex; i < heights.length; i++)
            if(i == startIndex)
                totalHeight += ((LayoutNode)blocks.get(i)).getHeight();
            else
                totalHeight += heights[i];

        return totalHeight;
    }

    /**
     * Parses the HTML, builds the blocks for its body at the given width and caches each block's
     * height. startIndex, finished and lastOffset are not reset here. Any exception is printed and
     * swallowed, which leaves blocks and heights as they were before the failing step.
     */
    public final void parseHtml(String html, int width, int height) {
        try {
            // Set before parsing, so lineOffset holds the new height even when parsing fails.
            lineOffset = height;
            // A top-level walk: when the body starts with text or an inline tag, the list holds a
            // single stretched FlowBox.
            blocks = collectBlocks(true, HtmlParser.parse(html).body(), width);
            if(blocks != null) {
                heights = new int[blocks.size()];
                for(int i = 0; i < blocks.size(); i++) {
                    // fitHeight runs on text cells before their height field is read, so the
                    // cached value is the one after fitting.
                    if(blocks.get(i) instanceof TextCellBase)
                        ((TextCellBase)blocks.get(i)).fitHeight();
                    heights[i] = ((LayoutNode)blocks.get(i)).height;
                    // An hr becomes a BorderedBox, and each one counts 6 more than its own height
                    // field in the cache that measureHeight uses.
                    if(blocks.get(i) instanceof BorderedBox)
                        heights[i] += 6;
                }
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a block walk with no inherited style.
     */
    public final ArrayList collectBlocks(boolean isTopLevel, HtmlElement parent, int width) {
        return collectBlocks(isTopLevel, parent, width, null);
    }

    /**
     * Builds the block list for the children of elem, in document order. parentOrContext is the
     * style map inherited from enclosing inline tags, and it is never changed here because
     * parseStyle works on a copy. Block-level children become one box each. Inline children
     * recurse with their merged style, and the nested blocks are added flat to this list. An
     * element without children gives an empty list, never null.
     */
    public final ArrayList collectBlocks(boolean isTopLevel, HtmlElement elem, int width, HashMap parentOrContext) {
        // This local list shadows the field of the same name. The field is set only by parseHtml.
        ArrayList blocks = new ArrayList();
        List children = elem.getChildren();
        // A null child list and an empty one both give an empty result.
        if(children == null || children.size() < 1)
            return blocks;
        // When the top-level element begins with text, the whole element is laid out as one
        // stretched flow box instead of being split into blocks.
        // Text starting with an inline tag ("<b>End</b> of the list") flows the same way.
        if(isTopLevel && (children.get(0) instanceof HtmlTextNode || isInlineTag(children.get(0)))) {
            FlowBox flowBox = new FlowBox(this);
            flowBox.stretch = true;
            flowBox.resolveStyle(elem, parentOrContext);
            // The box is given the whole element, not only its first child, so every child flows
            // into that one box.
            flowBox.layout(elem, width);
            blocks.add(flowBox);
            return blocks;
        }
        // Children are handled one at a time in order, so the blocks keep the order of their
        // nodes.
        for(int i = 0; i < children.size(); i++)
            if(children.get(i) instanceof HtmlTextNode) {
                // Entities are decoded first, so both the space check and the stored text see the
                // decoded value.
                String value = EntityDecoder.decode(((HtmlTextNode)children.get(i)).getText());
                // Only the plain space counts here. A node with tabs or line breaks is kept
                // untrimmed and becomes its own text cell. Spaces between two inline tags part
                // their words and are kept too.
                boolean spaceOnly = true;
                for(int j = 0; j < value.length(); j++)
                    if(value.charAt(j) != ' ') {
                        spaceOnly = false;
                        break;
                    }

                // Example: in "<b>a</b> <i>b</i>" the single space is kept and becomes its own
                // text cell, while a space between a b tag and a div is trimmed to empty and
                // dropped. The first and last child never count as lying between two tags. An
                // empty node also counts as spaces only and is dropped.
                if(spaceOnly && !(i > 0 && i + 1 < children.size() && isInlineTag(children.get(i - 1)) && isInlineTag(children.get(i + 1))))
                    value = value.trim();
                if(!"".equals(value)) {
                    TextCellBase textCellBase = new TextCellBase(this);
                    // Bare text has no element of its own, so resolveStyle gets null and only the
                    // inherited style map.
                    textCellBase.resolveStyle(null, parentOrContext);
                    textCellBase.text = value;
                    textCellBase.autoHeight = true;
                    textCellBase.layoutText(null, width);
                    blocks.add(textCellBase);
                }
            } else
            if(children.get(i) instanceof HtmlElement) {
                HtmlElement childElem = (HtmlElement)children.get(i);
                // The child's style attribute is merged over the inherited map. Inline tags below
                // add entries to this merged map and pass it to their children.
                HashMap mapStyle = parseStyle(childElem.getAttribute("style"), parentOrContext);
                // A background image becomes a separate ImageBox placed before the element's own
                // blocks. Only a url(...) value is used: the text between the first ( and the
                // first ), with quotes removed, so url('a.png') gives a.png.
                if(mapStyle.get("background-image") != null) {
                    String backgroundImage = (String)mapStyle.get("background-image");
                    if(backgroundImage.indexOf("url") >= 0 && backgroundImage.indexOf("(") > 0 && backgroundImage.indexOf(")") > 0) {
                        backgroundImage = backgroundImage.substring(backgroundImage.indexOf("(") + 1, backgroundImage.indexOf(")"));
                        backgroundImage = backgroundImage.replaceAll("'", "").replaceAll("\"", "");
                        int iWidth = 0;
                        int iHeight = 0;
                        try {
                            Image iconImage = ImageUtils.loadImage(backgroundImage);
                            // The box is 0.75 of the image's pixel size, the same px-to-point
                            // factor getSize uses. A 200x100 image gives 150x75.
                            iWidth = (int)((double)iconImage.getWidth(null) * 0.75D);
                            iHeight = (int)((double)iconImage.getHeight(null) * 0.75D);
                        }
                        catch(Exception e) { }
                        backgroundImage = backgroundImage.trim();
                        if(!StringUtils.isEmpty(backgroundImage) && iWidth > 0 && iHeight > 0) {
                            ImageBox imageBox = new ImageBox(this);
                            imageBox.src = backgroundImage;
                            imageBox.width = iWidth;
                            imageBox.height = iHeight;
                            blocks.add(imageBox);
                        }
                    }
                }
                // Each tag branch that ends in continue adds its own box and does not walk the
                // element's children here.
                String name = childElem.getTagName();
                if("img".equalsIgnoreCase(name)) {
                    ImageBox box = new ImageBox(this);
                    box.layoutImage(childElem, width);
                    blocks.add(box);
                    continue;
                }
                // A line break joins the previous block when that block is a text cell, by adding
                // a newline to its text. Otherwise a new full-width cell holding just a newline is
                // added. An earlier cell is not laid out again here.
                if("br".equalsIgnoreCase(name)) {
                    LayoutNode lastBlock = null;
                    if(blocks.size() > 0) {
                        lastBlock = (LayoutNode)blocks.get(blocks.size() - 1);
                        if(!(lastBlock instanceof TextCellBase))
                            lastBlock = null;
                    }
                    if(lastBlock == null) {
                        TextCellBase textCellBase = new TextCellBase(this);
                        textCellBase.resolveStyle(childElem, parentOrContext);
                        textCellBase.text = "\n";
                        textCellBase.layoutText(null, width);
                        textCellBase.width = width;
                        blocks.add(textCellBase);
                    } else {
                        TextCellBase lastText = (TextCellBase)lastBlock;
                        lastText.text = (new StringBuilder()).append(lastText.text).append("\n").toString();
                    }
                    continue;
                }
                // The element's text becomes one full-width text cell flagged as superscript. An
                // element with empty text adds nothing. Width and autoHeight are set after
                // layoutText has run.
                if("sup".equalsIgnoreCase(name)) {
                    String value = childElem.text();
                    if(!StringUtils.isEmpty(value)) {
                        TextCellBase textCellBase = new TextCellBase(this);
                        textCellBase.resolveStyle(childElem, parentOrContext);
                        textCellBase.text = value;
                        textCellBase.layoutText(null, width);
                        textCellBase.width = width;
                        textCellBase.autoHeight = true;
                        textCellBase.superscript = true;
                        blocks.add(textCellBase);
                    }
                    continue;
                }
                // Same as sup, with the subscript flag set instead.
                if("sub".equalsIgnoreCase(name)) {
                    String value = childElem.text();
                    if(!StringUtils.isEmpty(value)) {
                        TextCellBase textCellBase = new TextCellBase(this);
                        textCellBase.resolveStyle(childElem, parentOrContext);
                        textCellBase.text = value;
                        textCellBase.layoutText(null, width);
                        textCellBase.width = width;
                        textCellBase.autoHeight = true;
                        textCellBase.subscript = true;
                        blocks.add(textCellBase);
                    }
                    continue;
                }
                // The rule becomes a BorderedBox, which lays itself out from the element.
                if("hr".equalsIgnoreCase(name)) {
                    BorderedBox borderedBox = new BorderedBox(this);
                    borderedBox.layout(childElem, width);
                    blocks.add(borderedBox);
                    continue;
                }
                // Both list kinds go to one ListBox, which lays out the list element itself.
                if("ol".equalsIgnoreCase(name) || "ul".equalsIgnoreCase(name)) {
                    ListBox listBox = new ListBox(this);
                    listBox.layout(childElem, width);
                    blocks.add(listBox);
                    continue;
                }
                // p, and div further down, each become their own FlowBox styled from the element.
                if("p".equalsIgnoreCase(name)) {
                    FlowBox flowBox = new FlowBox(this);
                    flowBox.resolveStyle(childElem, parentOrContext);
                    flowBox.layout(childElem, width);
                    blocks.add(flowBox);
                    continue;
                }
                // From here on, inline tags only add a style entry to mapStyle and fall through to
                // the recursive call at the end, so their children inherit that entry.
                if("em".equalsIgnoreCase(name))
                    mapStyle.put("font-style", "italic");
                else
                if("font".equalsIgnoreCase(name)) {
                    // The face and color attributes are used only when the style attribute does
                    // not already name font-family or color.
                    String elemStyle = childElem.getAttribute("style");
                    if(!StringUtils.isEmpty(childElem.getAttribute("face")) && elemStyle.indexOf("font-family") < 0)
                        mapStyle.put("font-family", childElem.getAttribute("face"));
                    if(!StringUtils.isEmpty(childElem.getAttribute("color")) && elemStyle.indexOf("color") < 0)
                        mapStyle.put("color", childElem.getAttribute("color"));
                } else
                if("div".equalsIgnoreCase(name)) {
                    FlowBox flowBox = new FlowBox(this);
                    flowBox.resolveStyle(childElem, parentOrContext);
                    flowBox.layout(childElem, width);
                    blocks.add(flowBox);
                    continue;
                } else
                if(!"span".equalsIgnoreCase(name)) {
                    if("i".equalsIgnoreCase(name))
                        mapStyle.put("font-style", "italic");
                    else
                    if("b".equalsIgnoreCase(name) || "strong".equalsIgnoreCase(name))
                        mapStyle.put("font-weight", "bold");
                    else
                    if("u".equalsIgnoreCase(name))
                        mapStyle.put("text-decoration", "underline");
                    else
                    if("strike".equalsIgnoreCase(name))
                        mapStyle.put("text-decoration", "strike");
                    else
                    if(!"input".equalsIgnoreCase(name) && !"label".equalsIgnoreCase(name) && !"form".equalsIgnoreCase(name)) {
                        // These elements are skipped together with everything inside them.
                        if("script".equalsIgnoreCase(name) || "style".equalsIgnoreCase(name) || "meta".equalsIgnoreCase(name) || "code".equalsIgnoreCase(name)) {
                            continue;
                        }
                        // A table gets a TableBox styled from the element, which lays out the
                        // whole table.
                        if("table".equalsIgnoreCase(name)) {
                            TableBox tableBox = new TableBox(this);
                            tableBox.resolveStyle(childElem, parentOrContext);
                            tableBox.layoutTable(childElem, width);
                            blocks.add(tableBox);
                            continue;
                        }
                        // Any other element becomes its own FlowBox when nested. At top level it
                        // is not boxed, and its children are walked with the merged style instead.
                        if(!isTopLevel) {
                            FlowBox flowBox = new FlowBox(this);
                            flowBox.resolveStyle(childElem, parentOrContext);
                            flowBox.layout(childElem, width);
                            blocks.add(flowBox);
                            continue;
                        }
                    }
                }
                // Inline elements pass their style on to their children
                ArrayList moreBlocks = collectBlocks(false, childElem, width, mapStyle);
                // Nested blocks are added flat and in order, after any background image of this
                // element.
                if(moreBlocks != null && moreBlocks.size() > 0)
                    blocks.addAll(moreBlocks);
            }
        return blocks;
    }

    /**
     * Merges a CSS declaration string over a copy of parentMap and returns the copy. Declarations
     * are split on ';' and each one at its first ':', with name and value trimmed, and a later
     * declaration of the same name wins. Example: 'color: red; font-size:12px' over {color=blue}
     * gives {color=red, font-size=12px}. Empty text returns the copy unchanged.
     */
    public final HashMap parseStyle(String text, HashMap parentMap) {
        HashMap curMap;
        if(parentMap == null || parentMap.size() <= 0) {
            curMap = new HashMap();
        } else {
            // HashMap.clone is a shallow copy, so new entries never reach the caller's map.
            curMap = (HashMap)parentMap.clone();
        }
        if(StringUtils.isEmpty(text))
            return curMap;
        String styles[] = text.split(";");
        String prop = null;
        for(int i = 0; i < styles.length; i++) {
            prop = styles[i].trim();
            // Pieces without a colon are ignored, such as the empty piece after a trailing ';'.
            if(prop.indexOf(':') < 0)
                continue;
            // Only the first colon splits, so a value that itself contains a colon stays whole.
            String propName = prop.substring(0, prop.indexOf(':')).trim();
            String propValue = prop.substring(prop.indexOf(':') + 1).trim();
            curMap.put(propName, propValue);
        }

        return curMap;
    }

    /**
     * Returns 2 when the value contains % and 1 when it contains px, each only past the first
     * character. Anything else is 0, including cm, mm and empty input. '12px' gives 1, '50%' gives
     * 2 and '12pt' gives 0.
     */
    public final int unitOf(String value) {
        if(StringUtils.isEmpty(value))
            return 0;
        value = value.trim();
        if(value.indexOf("%") > 0)
            return 2;
        if(value.indexOf("px") > 0)
            return 1;
        else
            return 0;
    }

    /**
     * Converts with no parent size, so a percentage comes back as its bare number, and px is
     * scaled.
     */
    public final int getSize(String value) {
        return getSize(value, -1, true);
    }

    /**
     * Converts with no parent size, and the caller chooses whether px is scaled to points.
     */
    public final int getSize(String value, boolean applyPxScale) {
        return getSize(value, -1, applyPxScale);
    }

    /**
     * Turns a CSS length into a whole number of points. Keywords are checked first: thin, initial
     * and inherit give 1, medium gives 2 and thick gives 3. Null or empty gives -1. The number is
     * cut to an int before any unit is applied, so '1.5cm' is treated as 1cm.
     */
    public final int getSize(String value, int parentSize, boolean applyPxScale) {
        int size = 0;
        if(value == null || value.equalsIgnoreCase(""))
            return -1;
        if("thin".equalsIgnoreCase(value) || "initial".equalsIgnoreCase(value) || "inherit".equalsIgnoreCase(value))
            return 1;
        if("medium".equalsIgnoreCase(value))
            return 2;
        if("thick".equalsIgnoreCase(value))
            return 3;
        value = value.trim();
        try {
            // 0 = pt or no unit, 1 = px, 2 = %, 3 = cm, 4 = mm
            char unit = '\0';
            int idx = -1;
            String value2 = value.toLowerCase();
            // Units are tried in the order pt, px, %, cm, mm, and the first one found marks where
            // the number ends. pt leaves unit at 0, so '12pt' gives 12 unchanged.
            if((idx = value2.indexOf("pt")) < 0) {
                idx = value2.indexOf("px");
                if(idx >= 0)
                    unit = unitPx;
            }
            if(idx < 0) {
                idx = value2.indexOf("%");
                if(idx > 0)
                    unit = unitPercent;
            }
            if(idx < 0) {
                idx = value2.indexOf("cm");
                if(idx > 0)
                    unit = unitCm;
            }
            if(idx < 0) {
                idx = value2.indexOf("mm");
                if(idx > 0)
                    unit = unitMm;
            }
            // Without a unit, the whole string must parse as a number. A failed parse is caught,
            // and the method returns whatever size held, which is 0 when no number was read, so
            // 'auto' gives 0.
            if(idx < 0)
                size = (int)(new Double(value)).doubleValue();
            else
                size = (int)(new Double(value.substring(0, idx))).doubleValue();
            // Worked values: '50%' with parentSize 200 gives 100, and '2cm' gives
            // ceil(2*10*72/25.4) = ceil(56.69) = 57. '10mm' gives ceil(28.35) = 29. '10px' gives
            // ceil(7.5) = 8 with applyPxScale, otherwise 10. A percentage without a positive
            // parentSize stays as its number.
            if(unit == unitPercent && parentSize > 0)
                size = (int)Math.ceil((double)(size * parentSize) / 100D);
            else
            if(unit == unitCm)
                size = (int)Math.ceil((double)((size * 10) * 72) / 25.399999999999999D);
            else
            if(unit == unitMm)
                size = (int)Math.ceil((double)(size * 72) / 25.399999999999999D);
            else
            if(applyPxScale && unit == unitPx)
                size = (int)Math.ceil((double)size * 0.75D);
        }
        catch(Exception e) { }
        return size;
    }

    /**
     * Reads a colour name, bracketed function text or hex digits and returns a Color. Returns null
     * for null, empty, 'transparent' and hex text it cannot read. 'currentColor' gives white.
     * Names are matched against namedColors after lowercasing.
     */
    public final Color parseColor(String colorStr) {
        if(colorStr == null || "".equals(colorStr) || "transparent".equalsIgnoreCase(colorStr))
            return null;
        if("currentColor".equalsIgnoreCase(colorStr))
            return new Color(255, 255, 255);
        String lowerName = colorStr.toLowerCase();
        if(namedColors.get(lowerName) != null)
            return (Color)namedColors.get(lowerName);
        // In the function form, the first three comma-separated numbers between the brackets are
        // red, green and blue, so 'rgb(255, 0, 0)' gives red and any fourth value is ignored. This
        // part runs outside the try block, so a non-number, fewer than three values or a part
        // outside 0 to 255 throws to the caller.
        if(colorStr.indexOf('(') >= 0 && colorStr.indexOf(')') > 0) {
            String colArgs = colorStr.substring(colorStr.indexOf('(') + 1, colorStr.indexOf(')'));
            String colValues[] = colArgs.split(",");
            int r = Integer.parseInt(colValues[0].trim());
            int g = Integer.parseInt(colValues[1].trim());
            int b = Integer.parseInt(colValues[2].trim());
            return new Color(r, g, b);
        }
        try {
            // Every # is removed. Six digits split into pairs, and three digits are each doubled.
            // Any other length leaves r empty and returns null. '#1a2' becomes 11, aa, 22, which
            // is Color(17, 170, 34).
            String hex = colorStr.replaceAll("#", "");
            String r = "";
            String g = "";
            String b = "";
            if(hex.length() == 6) {
                r = hex.substring(0, 2);
                g = hex.substring(2, 4);
                b = hex.substring(4, 6);
            } else
            if(hex.length() == 3) {
                // Shorthand form: each digit stands for two
                r = hex.substring(0, 1) + hex.substring(0, 1);
                g = hex.substring(1, 2) + hex.substring(1, 2);
                b = hex.substring(2, 3) + hex.substring(2, 3);
            }
            if(StringUtils.isEmpty(r))
                return null;
            else
                return new Color(Integer.parseInt(r, 16), Integer.parseInt(g, 16), Integer.parseInt(b, 16));
        }
        catch(Exception ignored) { }
        return null;
    }

    /**
     * Maps alignment words to 0, 1 or 2. 0 is for top, left, justify and empty input, and 2 is for
     * bottom and right. 1 is for center, middle and any other word, so horizontal and vertical
     * words share the same codes.
     */
    private int verticalAlign(String value) {
        if(StringUtils.isEmpty(value))
            return 0;
        if(value.equalsIgnoreCase("center") || value.equalsIgnoreCase("middle"))
            return 1;
        if(value.equalsIgnoreCase("top"))
            return 0;
        if(value.equalsIgnoreCase("bottom"))
            return 2;
        if(value.equalsIgnoreCase("left") || value.equalsIgnoreCase("justify"))
            return 0;
        if(value.equalsIgnoreCase("right"))
            return 2;
        else
            return 1;
    }

    /**
     * Gives the style code stored in a BorderSide: 1 for dotted, 2 for dashed, and 0 for solid,
     * inherit, double, groove, ridge, inset and outset. none, hidden and any unknown word give -1.
     * The shorthand forms skip -1, but border-style lists store it as it is.
     */
    private int borderStyle(String value) {
        if(value.equalsIgnoreCase("none") || value.equalsIgnoreCase("hidden"))
            return -1;
        if(value.equalsIgnoreCase("dotted"))
            return 1;
        if(value.equalsIgnoreCase("dashed"))
            return 2;
        if(value.equalsIgnoreCase("solid") || value.equalsIgnoreCase("double") || value.equalsIgnoreCase("groove") || value.equalsIgnoreCase("ridge") || value.equalsIgnoreCase("inset") || value.equalsIgnoreCase("outset"))
            return 0;
        if(value.equalsIgnoreCase("inherit"))
            return 0;
        else
            return -1;
    }

    /**
     * Builds a BorderSpec from the border entries of a style map. Returns null when border,
     * border-width, border-style and border-color are all missing or empty. The entries are
     * applied in a fixed order, each overriding the one before: the border shorthand, then
     * border-width, border-style and border-color, then border-top, border-bottom, border-left and
     * border-right.
     */
    public final BorderSpec buildBorder(HashMap props) {
        BorderSpec border = null;
        String borderProp = StringUtils.nvl(props.get("border"), "").trim();
        String borderWidthProp = StringUtils.nvl(props.get("border-width"), "").trim();
        String borderStyleProp = StringUtils.nvl(props.get("border-style"), "").trim();
        String borderColorProp = StringUtils.nvl(props.get("border-color"), "").trim();
        if("".equals(borderProp) && "".equals(borderWidthProp) && "".equals(borderStyleProp) && "".equals(borderColorProp))
            return null;
        border = new BorderSpec(this);
        int width = -1;
        int style = -1;
        Color color = Color.black;
        // The shorthand is read as width, then an optional style, then a colour, split at its
        // first two spaces. '1px solid red' gives width 1 (ceil of 0.75), style 0 and red, and '2
        // red' gives width 2 and red with no style. A value without a space sets nothing. Width is
        // applied only above 0, style only when not -1, and colour only when it parses.
        if(!"".equals(borderProp)) {
            String value = borderProp.trim();
            int delim = value.indexOf(' ');
            if(delim >= 0) {
                String widthPart = value.substring(0, delim);
                String stylePart = "";
                String colorPart = "";
                if(value.indexOf(' ', delim + 1) < 0) {
                    colorPart = value.substring(delim + 1);
                } else {
                    int delim2 = value.indexOf(' ', delim + 1);
                    stylePart = value.substring(delim + 1, delim2);
                    colorPart = value.substring(delim2 + 1);
                }
                width = getSize(widthPart);
                if(width > 0) {
                    border.top.setWidth(width);
                    border.left.setWidth(width);
                    border.bottom.setWidth(width);
                    border.right.setWidth(width);
                }
                if(!"".equals(stylePart)) {
                    style = borderStyle(stylePart);
                    if(style >= 0) {
                        border.top.setStyle(style);
                        border.left.setStyle(style);
                        border.bottom.setStyle(style);
                        border.right.setStyle(style);
                    }
                }
                color = parseColor(colorPart);
                if(color != null) {
                    border.top.setColor(color);
                    border.left.setColor(color);
                    border.bottom.setColor(color);
                    border.right.setColor(color);
                }
            }
        }
        if(borderWidthProp != null && !"".equals(borderWidthProp)) {
            String value = borderWidthProp.trim();
            // Side order follows CSS. Four values are top, right, bottom, left. Three are top,
            // then right and left, then bottom. Two are top and bottom, then right and left, and
            // one value sets all sides. More than four values set nothing. Each width is stored as
            // getSize returns it, even when that is -1 or 0.
            String values[] = value.split(" ");
            if(values.length > 0)
                if(values.length == 4) {
                    border.top.setWidth(getSize(values[0].trim()));
                    border.right.setWidth(getSize(values[1].trim()));
                    border.bottom.setWidth(getSize(values[2].trim()));
                    border.left.setWidth(getSize(values[3].trim()));
                } else
                if(values.length == 3) {
                    border.top.setWidth(getSize(values[0].trim()));
                    border.right.setWidth(getSize(values[1].trim()));
                    border.bottom.setWidth(getSize(values[2].trim()));
                    border.left.setWidth(getSize(values[1].trim()));
                } else
                if(values.length == 2) {
                    border.top.setWidth(getSize(values[0].trim()));
                    border.right.setWidth(getSize(values[1].trim()));
                    border.bottom.setWidth(getSize(values[0].trim()));
                    border.left.setWidth(getSize(values[1].trim()));
                } else
                if(values.length == 1) {
                    width = getSize(values[0].trim());
                    border.top.setWidth(width);
                    border.right.setWidth(width);
                    border.bottom.setWidth(width);
                    border.left.setWidth(width);
                }
        }
        if(borderStyleProp != null && !"".equals(borderStyleProp)) {
            String value = borderStyleProp.trim();
            // Same side order as border-width, and every code from borderStyle is stored,
            // including -1.
            String values[] = value.split(" ");
            if(values.length > 0)
                if(values.length == 4) {
                    border.top.setStyle(borderStyle(values[0].trim()));
                    border.right.setStyle(borderStyle(values[1].trim()));
                    border.bottom.setStyle(borderStyle(values[2].trim()));
                    border.left.setStyle(borderStyle(values[3].trim()));
                } else
                if(values.length == 3) {
                    border.top.setStyle(borderStyle(values[0].trim()));
                    border.right.setStyle(borderStyle(values[1].trim()));
                    border.bottom.setStyle(borderStyle(values[2].trim()));
                    border.left.setStyle(borderStyle(values[1].trim()));
                } else
                if(values.length == 2) {
                    border.top.setStyle(borderStyle(values[0].trim()));
                    border.right.setStyle(borderStyle(values[1].trim()));
                    border.bottom.setStyle(borderStyle(values[0].trim()));
                    border.left.setStyle(borderStyle(values[1].trim()));
                } else
                if(values.length == 1) {
                    style = borderStyle(values[0].trim());
                    border.top.setStyle(style);
                    border.right.setStyle(style);
                    border.bottom.setStyle(style);
                    border.left.setStyle(style);
                }
        }
        if(borderColorProp != null && !"".equals(borderColorProp)) {
            String value = borderColorProp.trim();
            String values[] = value.split(" ");
            ArrayList colorValues = new ArrayList();
            // rgb(...) values may contain spaces and are joined back together
            boolean rgbCaught = false;
            String rgbValue = "";
            // "rgb(1, 2, 3) red" splits into "rgb(1,", "2,", "3)", "red". The first three are
            // joined without spaces into "rgb(1,2,3)", leaving two colour entries. An rgb value
            // written without spaces is one entry as it is.
            for(int i = 0; i < values.length; i++)
                if(values[i].indexOf("rgb") >= 0 && values[i].indexOf(")") < 0) {
                    rgbCaught = true;
                    rgbValue = values[i];
                } else
                if(rgbCaught) {
                    String rgbFrag = values[i];
                    rgbValue = (new StringBuilder()).append(rgbValue).append(rgbFrag).toString();
                    if(values[i].indexOf(")") >= 0) {
                        rgbCaught = false;
                        // If the bracket is never closed, the collected fragments are dropped.
                        colorValues.add(rgbValue);
                    }
                } else {
                    colorValues.add(values[i]);
                }

            // The joined entries follow the same side order as border-width. Only colours that
            // parse are applied, so an unreadable entry leaves that side as it was. Five or more
            // entries set nothing.
            if(colorValues.size() > 0)
                switch(colorValues.size()) {
                case 1: {
                    color = parseColor(((String)colorValues.get(0)).trim());
                    if(color != null) {
                        border.top.setColor(color);
                        border.right.setColor(color);
                        border.bottom.setColor(color);
                        border.left.setColor(color);
                    }
                    break;
                }

                case 2: {
                    color = parseColor(((String)colorValues.get(0)).trim());
                    if(color != null) {
                        border.top.setColor(color);
                        border.bottom.setColor(color);
                    }
                    Color color2 = parseColor(((String)colorValues.get(1)).trim());
                    if(color2 != null) {
                        border.right.setColor(color2);
                        border.left.setColor(color2);
                    }
                    break;
                }

                case 3: {
                    color = parseColor(((String)colorValues.get(0)).trim());
                    if(color != null)
                        border.top.setColor(color);
                    Color color2 = parseColor(((String)colorValues.get(1)).trim());
                    if(color2 != null) {
                        border.right.setColor(color2);
                        border.left.setColor(color2);
                    }
                    Color color3 = parseColor(((String)colorValues.get(2)).trim());
                    if(color3 != null)
                        border.bottom.setColor(color3);
                    break;
                }

                case 4: {
                    color = parseColor(((String)colorValues.get(0)).trim());
                    if(color != null)
                        border.top.setColor(color);
                    Color color2 = parseColor(((String)colorValues.get(1)).trim());
                    if(color2 != null)
                        border.right.setColor(color2);
                    Color color3 = parseColor(((String)colorValues.get(2)).trim());
                    if(color3 != null)
                        border.bottom.setColor(color3);
                    Color color4 = parseColor(((String)colorValues.get(3)).trim());
                    if(color4 != null)
                        border.left.setColor(color4);
                    break;
                }

                default:
                    break;
                }
        }
        // Per-side entries come last and override everything above. parseBorderSide changes the
        // side it is given and returns that same side.
        if(!StringUtils.isEmpty((String)props.get("border-top")))
            border.top = parseBorderSide(border.top, (String)props.get("border-top"));
        if(!StringUtils.isEmpty((String)props.get("border-bottom")))
            border.bottom = parseBorderSide(border.bottom, (String)props.get("border-bottom"));
        if(!StringUtils.isEmpty((String)props.get("border-left")))
            border.left = parseBorderSide(border.left, (String)props.get("border-left"));
        if(!StringUtils.isEmpty((String)props.get("border-right")))
            border.right = parseBorderSide(border.right, (String)props.get("border-right"));
        return border;
    }

    /**
     * Applies one 'width style colour' value to the given side and returns that same object. The
     * value splits at its first two spaces like the border shorthand, and with only two parts the
     * second is the colour. '3px dashed #00f' gives width ceil(2.25) = 3, style 2 and blue. 'none'
     * has no space and leaves the side untouched, as does an empty value.
     */
    public final BorderSide parseBorderSide(BorderSide border, String borderProp) {
        int width = -1;
        int style = -1;
        Color color = Color.black;
        borderProp = borderProp.trim();
        if("".equals(borderProp))
            return border;
        int delim = borderProp.indexOf(' ');
        if(delim >= 0) {
            String widthPart = borderProp.substring(0, delim);
            String stylePart = "";
            String colorPart = "";
            if(borderProp.indexOf(' ', delim + 1) < 0) {
                colorPart = borderProp.substring(delim + 1);
            } else {
                int delim2 = borderProp.indexOf(' ', delim + 1);
                stylePart = borderProp.substring(delim + 1, delim2);
                colorPart = borderProp.substring(delim2 + 1);
            }
            width = getSize(widthPart);
            // Width is set only above 0, style only when it is not -1, and colour only when
            // parseColor reads it, so unreadable parts keep the side's earlier values.
            if(width > 0)
                border.setWidth(width);
            if(!"".equals(stylePart)) {
                style = borderStyle(stylePart);
                if(style >= 0)
                    border.setStyle(style);
            }
            color = parseColor(colorPart);
            if(color != null)
                border.setColor(color);
        }

        return border;
    }

    /**
     * Tags that collectBlocks keeps inline inside a flow box (their text joins the text around it).
     */
    private static boolean isInlineTag(Object node) {
        // Text nodes and any other non-element nodes never count as inline.
        if(!(node instanceof HtmlElement))
            return false;
        String name = ((HtmlElement)node).getTagName();
        // Because sup and sub are on this list, a top-level element whose first child is one of
        // them is laid out as a single flow box.
        String inline[] = {"b", "strong", "i", "em", "u", "strike", "span", "font", "sup", "sub"};
        for(int i = 0; i < inline.length; i++)
            if(inline[i].equalsIgnoreCase(name))
                return true;
        return false;
    }

    /**
     * Lets other code in the package read the private viewer of a given layout.
     */
    static final UbiViewer viewerOf(HtmlLayout layout) {
        return layout.viewer;
    }

    /**
     * Lets other code in the package call the private verticalAlign on a given layout.
     */
    static final int verticalAlignOf(HtmlLayout layout, String value) {
        return layout.verticalAlign(value);
    }

}
