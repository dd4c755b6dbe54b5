/*
 * Builds a grid of TableCell objects from an HTML table element, sizes its columns and rows, and
 * draws it onto a page that may end partway through the table. layoutTable collects the rows and
 * col widths, places each cell in the first free grid slot, derives columnWidths from fixed,
 * content or equal shares, lays out each cell at its final width, and then derives rowHeights,
 * stretching rows for rowspan cells. draw paints the rows from firstRow until a row no longer fits
 * above bottomY and stores the next row in firstRow, so a later call continues the table;
 * getHeight reports only the rows not yet drawn. layoutTable must run before draw, which returns
 * at once while the arrays are null.
 */
package html.layout;

import style.BorderSide;
import com.quadebex.common.util.StringUtils;
import com.quadebex.viewer.report.repository.item.TextItem;
import dom.HtmlElement;
import model.ElementList;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

class TableBox extends LayoutNode {
    /**
     * Grid indexed [row][column]; a cell is stored at its starting slot, and the slots below a
     * rowspan cell hold placeholder cells whose originRow and originColumn point back at it.
     */
    TableCell[][] cells = null;
    int[] rowHeights = null;
    int[] columnWidths = null;
    /**
     * Set when the border attribute asks for a border that the style does not give; draw then adds
     * one outline around the rows it draws.
     */
    boolean appendBorder = false;
	final HtmlLayout context;

    public TableBox(HtmlLayout ownerHtml) {
        super(ownerHtml);
		
		this.context = ownerHtml;
    }

    public final void layoutTable(HtmlElement node, int maxWidth) {
        HashMap style = null;
        this.minWidth = maxWidth;
        ElementList rows = node.children();
        HtmlElement tbody = null;
        ElementList thead = null;
        HtmlElement col = null;
        // Widths from col elements, stored as strings and parsed again when they are copied into
        // columnWidths.
        ArrayList colgroup = new ArrayList();
        if (rows.size() > 0) {
            // tbody rows are appended to the thead list, a thead replaces that list, colgroup
            // children add col widths, and any other child clears tbody, so layout continues only
            // when the last child is a tbody.
            for (int i = 0; i < rows.size(); i++) {
                tbody = rows.get(i);
                if ("tbody".equalsIgnoreCase(tbody.tagName()) || "tbody".equalsIgnoreCase(tbody.tagName())) {
                    if (tbody != null) {
                        if (thead == null) {
                            thead = tbody.children();
                        } else {
                            thead.addAll(tbody.children());
                        }
                    }
                } else if ("thead".equalsIgnoreCase(tbody.tagName()) || "thead".equalsIgnoreCase(tbody.tagName())) {
                    if (tbody != null) thead = tbody.children();
                    tbody = null;
                } else {
                    if ("colgroup".equalsIgnoreCase(tbody.tagName()) || "colgroup".equalsIgnoreCase(tbody.tagName())) {
                        ElementList cols = tbody.children();
                        HtmlElement colItem = null;
                        for (int cg = 0; cg < cols.size(); cg++) {
                            colItem = cols.get(cg);
                            if ("col".equalsIgnoreCase(colItem.tagName()) || "col".equalsIgnoreCase(colItem.tagName())) {
                                String colStyle = colItem.attribute("style");
                                String st = "";
                                style = this.context.parseStyle(colStyle, null);
                                // A col without a style width adds nothing, so colgroup can end up
                                // with fewer entries than there are columns and is then ignored.
                                if (style.get("width") != null) {
                                    st = (String) style.get("width");
                                    int colWidth = this.context.getSize(st);
                                    colgroup.add("" + colWidth);
                                }
                            }
                        }
                    }
                    tbody = null;
                }
            }
        }
        // On this return cells, rowHeights and columnWidths stay null, which draw and getHeight
        // check for.
        if (tbody == null) return;
        col = null;
        style = this.context.parseStyle(node.attribute("style"), null);
        if (!StringUtils.isEmpty(node.attribute("border"))) {
            int nr = -1;
            try {
                // A border value that is not a number leaves nr at -1, so border="abc" also adds a
                // border; only 0 leaves the style as it is.
                nr = new Integer(node.attribute("border")).intValue();
            } catch (Exception e) {
            }
            if (nr == 0) {
            } else if (StringUtils.isEmpty((String) style.get("border"))) {
                this.appendBorder = true;
                style.put("border", "1px solid black");
            }
        }
        resolveStyle(tbody, style);
        ElementList rowsT = thead;
        int rowCells = 0;
        int rowColSpanCount = 0;
        int cellCount = 0;
        int rowspanMax = 0;
        if (rowsT != null && rowsT.size() > 0) {
            int column = 0;
            int cols = 0;
            ArrayList uncheckedTR = new ArrayList();
            ArrayList checkedTR = null;
            int maxrowspan = 1;
            // Each tr becomes one list of laid-out cells; elements that are not tr are skipped and
            // take no row index.
            for (int i = 0; i < rowsT.size(); i++) {
                tbody = rowsT.get(i);
                if (!"tr".equalsIgnoreCase(tbody.tagName())) continue;
                checkedTR = new ArrayList();
                rowColSpanCount = 0;
                style = this.context.parseStyle(tbody.attribute("style"), this.style);
                ElementList colsTd = tbody.children();
                for (int j = 0; j < colsTd.size(); j++) {
                    col = colsTd.get(j);
                    TableCell cell = new TableCell(this.context);
                    cell.layoutItem(col, maxWidth, style);
                    cell.rowIndex = uncheckedTR.size();
                    checkedTR.add(cell);
                    // rowCells ends as the largest colspan sum of any row and becomes the column
                    // count; slots taken by rowspans from rows above are not part of this sum.
                    rowColSpanCount += cell.colSpan;
                    cellCount++;
                    maxrowspan = Math.max(maxrowspan, cell.rowSpan);
                }
                rowCells = Math.max(rowCells, rowColSpanCount);
                // cellCount is never reset between rows, so rowspanMax ends as the total number of
                // cells in the table.
                rowspanMax = Math.max(rowspanMax, cellCount);
                uncheckedTR.add(checkedTR);
            }
            column = rowCells;
            int rows0 = uncheckedTR.size();
            // a table made of a single cell is laid out with one column, whatever its colspan
            if (rows0 == 1 && rowspanMax == 1 && column > 1) {
                TableCell cell0 = (TableCell) ((ArrayList) uncheckedTR.get(0)).get(0);
                cell0.colSpan = 1;
                column = 1;
                ((ArrayList) uncheckedTR.get(0)).set(0, cell0);
            }
            this.rowHeights = new int[rows0];
            this.columnWidths = new int[column];
            this.cells = new TableCell[rows0][column];
            // col widths are used only when there is exactly one per column.
            if (colgroup.size() > 0 && column == colgroup.size()) {
                for (int c = 0; c < column; c++) {
                    this.columnWidths[c] = new Integer((String) colgroup.get(c)).intValue();
                }
            }
            // mask marks grid slots already taken by earlier cells or their spans
            boolean[][] mask = new boolean[rows0][column];
            for (int jj = 0; jj < uncheckedTR.size(); jj++) {
                checkedTR = (ArrayList) uncheckedTR.get(jj);
                for (int j = 0; j < checkedTR.size(); j++) {
                    TableCell cell = (TableCell) checkedTR.get(j);
                    // Only cells spanning one row give a starting row height; rowspan cells are
                    // handled once all rows are known.
                    if (cell.rowSpan == 1) {
                        if (cell.height > 0)
                            this.rowHeights[jj] = Math.max(this.rowHeights[jj], cell.height);
                    }
                    boolean free = false;
                    // The cell takes the leftmost slot in its row not yet marked; a cell that
                    // finds no free slot is left out of the grid.
                    for (int k = 0; k < column; k++) {
                        if (!mask[jj][k]) {
                            cell.columnIndex = k;
                            free = true;
                            break;
                        }
                    }
                    if (!free) continue;
                    // Spans are cut to the grid edge: with 3 columns, a cell at column 2 with
                    // colspan 4 keeps colspan 1.
                    cell.colSpan = Math.min(cell.colSpan, column - cell.columnIndex);
                    cell.rowSpan = Math.min(cell.rowSpan, rows0 - jj);
                    if (cell.colSpan == 1) {
                        if (cell.width > 0)
                            this.columnWidths[cell.columnIndex] = Math.max(this.columnWidths[cell.columnIndex], cell.width);
                    }
                    for (int l = jj; l < jj + cell.rowSpan; l++) {
                        for (int k = cell.columnIndex; k < cell.columnIndex + cell.colSpan; k++) {
                            mask[l][k] = true;
                        }
                    }
                    this.cells[jj][cell.columnIndex] = cell;
                }
            }
            // cWidthAll sums the fixed widths so far; c_AutoWidth records whether any column still
            // has width 0.
            int cWidthAll = 0;
            boolean c_AutoWidth = false;
            for (int i = 0; i < this.columnWidths.length; i++) {
                cWidthAll += this.columnWidths[i];
                if (this.columnWidths[i] == 0) {
                    c_AutoWidth = true;
                }
            }
            int tableWidth = maxWidth;
            // The style width, when given, overrides the width attribute, which is resolved
            // against maxWidth. A table with neither takes maxWidth.
            String tbWidth1 = node.attribute("width");
            if (!StringUtils.isEmpty(tbWidth1)) tableWidth = this.context.getSize(tbWidth1, maxWidth, true);
            String tbWidth2 = (String) this.style.get("width");
            if (!StringUtils.isEmpty(tbWidth2)) tableWidth = this.context.getSize(tbWidth2);
            // share the width left by fixed columns among auto-width columns by their content width
            if (cWidthAll > 0 && c_AutoWidth) {
                int[] cWidths = new int[this.columnWidths.length];
                for (int k = 0; k < this.cells.length; k++) {
                    for (int c = 0; c < this.cells[k].length; c++) {
                        if (this.columnWidths[c] == 0) {
                            TableCell cell = this.cells[k][c];
                            if (cell != null && cell.autoWidth) {
                                // Laid out at no width only to measure its content: the height this
                                // gives is dropped, the cell is laid out again at its column width.
                                int cellHeight = cell.height;
                                cell.layoutChildren();
                                cell.height = cellHeight;
                                if (cell.children.size() > 0) {
                                    int cWidth = 0;
                                    for (int ichild = 0; ichild < cell.children.size(); ichild++) {
                                        // Each FlowBox child is measured before its width is read;
                                        // the children's widths are summed as the cell's content
                                        // width, and each column keeps the widest.
                                        if (cell.children.get(ichild) instanceof FlowBox) {
                                            ((FlowBox) cell.children.get(ichild)).measureHeight();
                                        }
                                        cWidth += ((LayoutNode) cell.children.get(ichild)).width;
                                    }
                                    cWidths[c] = Math.max(cWidths[c], cWidth);
                                }
                            }
                        }
                    }
                }
                int widthsA = 0;
                for (int i = 0; i < cWidths.length; i++) {
                    widthsA += cWidths[i];
                }
                // dw spreads what fixed columns leave of tableWidth over the content widths:
                // tableWidth 500, fixed 200, content widths 50 and 100 give dw 300/150=2, so the
                // columns become 100 and 200 and cWidthAll grows to 500.
                float dw = (float) (tableWidth - cWidthAll) / widthsA;
                if (dw != 1.0F) {
                    for (int i = 0; i < this.columnWidths.length; i++) {
                        if (this.columnWidths[i] != 0 || cWidths[i] <= 0) continue;
                        this.columnWidths[i] = (int) Math.floor(cWidths[i] * dw);
                        cWidthAll += this.columnWidths[i];
                    }
                }
            }
            // No column got a width. Only when every placed cell is auto-width are the columns
            // given equal shares: maxWidth 600 over 4 columns gives 150 each, and every cell's
            // textAlign is set to 0.
            if (cWidthAll == 0) {
                boolean allAuto = true;
                for (int k = 0; k < this.cells.length; k++) {
                    for (int l = 0; l < this.cells[k].length; l++) {
                        if (this.cells[k][l] != null) {
                            if (!this.cells[k][l].autoWidth) {
                                allAuto = false;
                                break;
                            }
                        }
                    }
                }
                if (allAuto && maxWidth > 0) {
                    int delta = (int) Math.round((double) maxWidth / column);
                    for (int i = 0; i < this.columnWidths.length; i++) {
                        this.columnWidths[i] = delta;
                        cWidthAll += this.columnWidths[i];
                    }
                    for (int k = 0; k < this.cells.length; k++) {
                        for (int l = 0; l < this.cells[k].length; l++) {
                            if (this.cells[k][l] != null) this.cells[k][l].textAlign = 0;
                        }
                    }
                }
            }
            float dy = 1.0F;
            // A total wider than maxWidth shrinks all columns by one factor: 800 into 600 gives dy
            // 0.75, so a 200 column becomes 150.
            if (cWidthAll > maxWidth) {
                dy = (float) maxWidth / cWidthAll;
                for (int i = 0; i < this.columnWidths.length; i++) {
                    this.columnWidths[i] = (int) Math.floor(this.columnWidths[i] * dy);
                }
            }
            // A cell's width is the sum of the columns it spans; its content is laid out again at
            // that width, which sets the cell height used below.
            for (int k = 0; k < this.cells.length; k++) {
                for (int l = 0; l < this.cells[k].length; l++) {
                    if (this.cells[k][l] != null) {
                        int widthcell = 0;
                        for (int pad = this.cells[k][l].columnIndex; pad < this.cells[k][l].columnIndex + this.cells[k][l].colSpan; pad++) {
                            widthcell = widthcell + this.columnWidths[pad];
                        }
                        this.cells[k][l].width = widthcell;
                        this.cells[k][l].layoutChildren();
                    }
                }
            }
            // row heights: single-row cells first, then stretch spanned rows for taller rowspan cells
            for (int i = 1; i <= maxrowspan; i++) {
                for (int jj = 0; jj < this.cells.length; jj++) {
                    for (int l = 0; l < this.cells[jj].length; l++) {
                        if (this.cells[jj][l] != null && this.cells[jj][l].rowSpan == i) {
                            // The pass for i handles cells spanning i rows, so rows spanned by a
                            // taller cell already hold their single-row heights.
                            if (i == 1) {
                                this.rowHeights[jj] = Math.max(this.rowHeights[jj], this.cells[jj][l].height);
                            } else {
                                int h = 0;
                                for (int k = this.cells[jj][l].rowIndex; k < this.cells[jj][l].rowIndex + i; k++) {
                                    h += this.rowHeights[k];
                                }
                                if (h < this.cells[jj][l].height) {
                                    // The spanned rows are scaled by one factor: rows of 20 and 30
                                    // under a cell of height 100 give h 50 and dy 2, so they
                                    // become 40 and 60.
                                    dy = (float) this.cells[jj][l].height / h;
                                    for (int k = this.cells[jj][l].rowIndex; k < this.cells[jj][l].rowIndex + i; k++) {
                                        this.rowHeights[k] = (int) Math.floor(this.rowHeights[k] * dy);
                                        h += this.rowHeights[k];
                                    }
                                    // dh is the cell height minus h, and h by now holds the old
                                    // span total plus the new heights; only a positive dh is added
                                    // to the last spanned row.
                                    int dh = this.cells[jj][l].height - h;
                                    if (dh > 0) this.rowHeights[this.cells[jj][l].rowIndex + i - 1] += dh;
                                }
                            }
                        }
                    }
                }
            }
            // rows covered by a rowspan get placeholder cells pointing back at the spanning cell
            for (int jj = 0; jj < this.cells.length; jj++) {
                for (int l = 0; l < this.cells[jj].length; l++) {
                    if (this.cells[jj][l] == null) continue;
                    int height = 0;
                    for (int k = this.cells[jj][l].rowIndex; k < this.cells[jj][l].rowIndex + this.cells[jj][l].rowSpan; k++) {
                        height += this.rowHeights[k];
                        if (k != this.cells[jj][l].rowIndex) {
                            this.cells[k][l] = new TableCell(this.context);
                            this.cells[k][l].originRow = this.cells[jj][l].rowIndex;
                            this.cells[k][l].originColumn = l;
                        }
                    }
                    // A spanning cell's height becomes the sum of the rows it covers, which draw
                    // compares against the part it shows.
                    this.cells[jj][l].height = height;
                }
            }
            // Table height and width are the sums of the final rows and columns.
            this.height = 0;
            for (int i = 0; i < this.rowHeights.length; i++) {
                this.height += this.rowHeights[i];
            }
            this.width = 0;
            for (int i = 0; i < this.columnWidths.length; i++) {
                this.width += this.columnWidths[i];
            }
        }
    }

    @Override
    public final int draw(Graphics2D g, int PosX, int py, int bottomY, double magnifyRate, boolean draw) {
        int newY;
        int i;
        int j;
        int bottomY1 = bottomY;
        int px = PosX;
        int py1 = py;
        this.laidOut = true;
        if (this.rowHeights == null || this.columnWidths == null) {
            return py;
        }
        // Marks each spanning cell once drawn, so placeholders on later rows do not draw it again.
        boolean[][] mask = new boolean[this.rowHeights.length][this.columnWidths.length];
        ArrayList textsDraw = new ArrayList();
        ArrayList cursorsDraw = new ArrayList();
        PlacedText placed = null;
        Cursor cursor = null;
        TableCell cell = null;
        // a table resumed after a page break draws its outline without a top edge
        boolean continuedTable = this.firstRow != 0;
        for (i = this.firstRow; i < this.cells.length; i++) {
            if (py + this.rowHeights[i] > bottomY) {
                this.laidOut = false;
                this.firstRow = i;
                break;
            }
            for (j = 0; j < this.cells[i].length; j++) {
                cell = this.cells[i][j];
                if (cell != null) {
                    // A placeholder whose origin row is on this page, or whose origin was already
                    // handled, is skipped; otherwise the spanning cell began on an earlier page
                    // and is drawn here from its origin.
                    if (cell.originRow >= 0 && cell.originColumn >= 0) {
                        if (this.firstRow <= cell.originRow || mask[cell.originRow][cell.originColumn])
                            continue;
                        cell = this.cells[cell.originRow][cell.originColumn];
                        mask[cell.rowIndex][cell.columnIndex] = true;
                    }
                    mask[cell.rowIndex][cell.columnIndex] = true;
                    int h = 0;
                    if (cell.rowSpan > 1) {
                        // Only rows from max(rowIndex, firstRow) that still end before bottomY
                        // count: rows of 30, 30 and 30 at py 0 with bottomY 70 give h 60, because
                        // 90 is not below 70.
                        int k = Math.max(cell.rowIndex, this.firstRow);
                        for (; k < cell.rowIndex + cell.rowSpan && py + h + this.rowHeights[k] < bottomY1; k++) {
                            h += this.rowHeights[k];
                        }
                    } else h = cell.height;
                    newY = py + h;
                    if (draw) {
                        // A plain box sized to the cell's width and the height drawn here carries
                        // the cell's background and borders; the content is drawn later through a
                        // Cursor.
                        TextItem txt = new TextItem("TEXT", "", new Point(0, 0), new Point(cell.width, h), Color.black, new Hashtable(), true, Color.white, true, "", context.defaultFont, 0, 0, false, false, 0, 0, 0, "", "", "", "", 0, false, "", new Hashtable(), "", "H", new Hashtable(), 0);
                        txt.setUbiViewer(HtmlLayout.viewerOf(context));
                        txt.setIsHtmlItem(true);
                        txt.setBorderProps(txt.makeBorderProperties());
						txt.setTransparent(cell.transparent);
                        if (cell.foreground != null) txt.setForeground(cell.foreground);
                        if (cell.backgroundColor != null) txt.setBackground(cell.backgroundColor);
                        if (cell.borderSpec != null) {
                            txt.setBorder("T", cell.borderSpec.top);
                            txt.setBorder("B", cell.borderSpec.bottom);
                            txt.setBorder("L", cell.borderSpec.left);
                            txt.setBorder("R", cell.borderSpec.right);
                            int top1 = 0;
                            // On a row after the cell's first, its top edge has width 0, and top1
                            // sums the rows above that were drawn on an earlier page.
                            if (i != cell.rowIndex) {
                                BorderSide top1Side = (BorderSide) cell.borderSpec.top.clone();
                                top1Side.setWidth(0);
                                txt.setBorder("T", top1Side);
                                for (int k = cell.rowIndex; k < i; k++) {
                                    top1 += this.rowHeights[k];
                                }
                            }
                            // When part of the cell lies below what is drawn here, its bottom edge
                            // has width 0.
                            if (cell.height > h + top1) {
                                BorderSide bottomSide = (BorderSide) cell.borderSpec.bottom.clone();
                                bottomSide.setWidth(0);
                                txt.setBorder("B", bottomSide);
                            }
                        }
                        // The cell's x is the table's left edge plus the widths of the columns to
                        // its left.
                        int x_ = px;
                        for (int k = 0; k < cell.columnIndex; k++) {
                            x_ += this.columnWidths[k];
                        }
                        placed = new PlacedText(this.context);
                        placed.x = x_;
                        placed.y = py;
                        placed.item = txt;
                        textsDraw.add(placed);
                        cursor = new Cursor(this.context);
                        cursor.x = x_;
                        cursor.y = py;
                        cursor.bottomY = newY;
                        cursor.element = cell;
                        cursorsDraw.add(cursor);
                    }
                }
            }
            // py moves by the full row height even where a spanning cell stops drawing earlier.
            py += this.rowHeights[i];
        }
        if (draw) {
            if (textsDraw.size() > 0 || cursorsDraw.size() > 0) {
                PlacedText p;
                // All boxes are painted, last first, before the outline and any cell content, so
                // content lies on top of the backgrounds.
                for (j = textsDraw.size() - 1; j >= 0; j--) {
                    p = (PlacedText) textsDraw.get(j);
                    p.item.drawAtPrint(g, p.x, p.y, magnifyRate);
                }
                // The outline spans the rows drawn on this page; its bottom edge is dropped when
                // rows remain, its top edge when the table resumed after a break.
                if (this.appendBorder) {
                    TextItem txt = new TextItem("TEXT", "", new Point(0, 0), new Point(this.width, py - py1), Color.black, new Hashtable(), true, Color.white, true, "", this.context.defaultFont, 0, 0, false, false, 0, 0, 0, "", "", "", "", 0, false, "", new Hashtable(), "", "H", new Hashtable(), 0);
                    txt.setUbiViewer(HtmlLayout.viewerOf(this.context));
                    txt.setBorderProps(txt.makeBorderProperties());
                    txt.setIsHtmlItem(true);
                    txt.setBorder(true);
                    if (!this.laidOut) {
                        BorderSide sd = (BorderSide) txt.getBorderProps().get("B");
                        sd.setWidth(0);
                        txt.setBorder("B", sd);
                    }
                    if (continuedTable) {
                        BorderSide sd = (BorderSide) txt.getBorderProps().get("T");
                        sd.setWidth(0);
                        txt.setBorder("T", sd);
                    }
                    txt.drawAtPrint(g, px, py1, magnifyRate);
                }
                Cursor c;
                for (j = 0; j < cursorsDraw.size(); j++) {
                    c = (Cursor) cursorsDraw.get(j);
                    // Each cell's content is drawn with the bottom of the area it was given on
                    // this page.
                    c.element.draw(g, c.x, c.y, c.bottomY, magnifyRate, draw);
                }
            }
        }
        // After a complete draw the next call starts again at the first row.
        if (this.laidOut) {
            this.firstRow = 0;
        }
        return py;
    }

    @Override
    public final int getHeight() {
        // The height counts only the rows from firstRow on, so after a partial draw it is what
        // remains to draw.
        int h = 0;
        // A table whose layout returned early has no rows.
        if (this.rowHeights == null) return h;
        for (int i = this.firstRow; i < this.rowHeights.length; i++) {
            h += this.rowHeights[i];
        }
        return h;
    }
}
