/*
 * Builds a Word document from pages of recorded drawing items. beginPage starts recording on a
 * DocxGraphics. writePage turns one page's items into a paragraph whose single run holds VML
 * shapes. save sets the final section and writes the file. Page breaks come from sections: a
 * page's paragraph gets its own section properties only when the next page begins, and the body's
 * section covers the last page. The counter z grows with every item across all pages, so each
 * shape stacks above every earlier one. save closes the document, so it comes last and only once.
 */
package docx;

import com.quadebex.export.PageGraphics2D.Item;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.List;
import java.util.Locale;

import org.apache.poi.xwpf.usermodel.Document;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.xmlbeans.XmlException;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPageMar;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPageSz;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTR;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSectPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STPageOrientation;

import com.quadebex.export.PageDocument;

import text.StringUtil;

/**
 * A Word (.docx) document of absolutely placed pages, over POI XWPF. Every page is one section
 * (its own page size and orientation) holding one paragraph whose runs carry page-relative VML
 * shapes: text boxes for text, lines, rectangles, ovals and pictures. Sizes are in points.
 */
public class DocxDocument extends PageDocument {
	/**
	 * The parsed fragment resolves the w, v, o, w10 and r prefixes only through these
	 * declarations.
	 */
	static final String NS = "xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\""
			+ " xmlns:v=\"urn:schemas-microsoft-com:vml\" xmlns:o=\"urn:schemas-microsoft-com:office:office\""
			+ " xmlns:w10=\"urn:schemas-microsoft-com:office:word\""
			+ " xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\"";
	/**
	 * Positions count from the page edge, not the margins, so item coordinates are page
	 * coordinates.
	 */
	static final String PAGE_RELATIVE = "mso-position-horizontal-relative:page;mso-position-vertical-relative:page";

	final int version;
	final String paperSize;

	private final XWPFDocument document = new XWPFDocument();
	/** The paragraph of the last page written, which gets its section end when another page follows. */
	private XWPFParagraph lastPage;
	/**
	 * Never reset, so z-index values keep rising across pages and the first item gets 1.
	 */
	private int z;

	public DocxDocument(int version, String path, String paperName, boolean landscape, String paperSize,
			int width, int height, int marginLeft, int marginTop, int marginRight, int marginBottom) {
		super(path, landscape, paperName, width, height, marginLeft, marginTop, marginRight, marginBottom);
		this.version = version;
		this.paperSize = paperSize;
	}

	/** The one graphics all pages are drawn with. */
	public Graphics2D createGraphics() {
		return new DocxGraphics(this);
	}

	/** Starts a page: the previous page's paragraph ends its section, so this one starts on a new page. */
	public void beginPage(DocxGraphics graphics) {
		graphics.beginRecording(marginLeft, marginTop);
		if (lastPage != null) {
			// Adds section properties to the previous page's paragraph, reusing its pPr when one
			// exists. This ends that page's section, and the next paragraph then starts a new
			// page. Every section gets the same size and margins from this document's settings.
			pageSetup(lastPage.getCTP().isSetPPr() ? lastPage.getCTP().getPPr().addNewSectPr()
					: lastPage.getCTP().addNewPPr().addNewSectPr());
			// Cleared so that a second beginPage without a page written between does not add a
			// second sectPr to the same paragraph.
			lastPage = null;
		}
	}

	void writePage(List<Item> items) {
		XWPFParagraph p = document.createParagraph();
		p.setSpacingBefore(0);
		p.setSpacingAfter(0);
		// One run holds all the page's shapes, one w:pict each; parsed once per page.
		StringBuilder vml = new StringBuilder("<xml-fragment " + NS + ">");
		for (Item it : items) {
			vml.append("<w:pict>");
			// Incremented before the switch, so skipped or unknown items still use up a z value.
			z++;
			switch (it.kind) {
			case Item.TEXT:
				// Text becomes an unfilled, unstroked rectangle with a zero-inset text box, and
				// the no-wrap style keeps it on one line. The exact line height is in twips: an
				// item 12 points high gives 240.
				vml.append("<v:rect style=\"").append(style(it.textBox())).append(";mso-wrap-style:none\" filled=\"f\" stroked=\"f\">")
						.append("<v:textbox inset=\"0,0,0,0\"><w:txbxContent><w:p><w:pPr><w:spacing w:before=\"0\" w:after=\"0\" w:line=\"")
						.append(Math.round(it.h * 20)).append("\" w:lineRule=\"exact\"/></w:pPr><w:r><w:rPr>");
				String font = xml(it.family());
				vml.append("<w:rFonts w:ascii=\"").append(font).append("\" w:hAnsi=\"").append(font)
						.append("\" w:eastAsia=\"").append(font).append("\" w:cs=\"").append(font).append("\"/>");
				if (it.bold) {
					vml.append("<w:b/>");
				}
				if (it.italic) {
					vml.append("<w:i/>");
				}
				// w:sz counts half-points, so 10.5 points gives 21. Tiny sizes are raised to 2,
				// which is one point.
				long half = Math.max(2, Math.round(it.fontSize * 2));
				// substring(1) drops the leading '#' from hex, because w:color takes a bare RRGGBB
				// value.
				vml.append("<w:color w:val=\"").append(hex(it.color).substring(1)).append("\"/><w:sz w:val=\"").append(half)
						.append("\"/><w:szCs w:val=\"").append(half).append("\"/></w:rPr><w:t xml:space=\"preserve\">")
						.append(xml(it.text)).append("</w:t></w:r></w:p></w:txbxContent></v:textbox>")
						.append(wrap()).append("</v:rect>");
				break;
			case Item.LINE:
				vml.append("<v:line style=\"position:absolute;z-index:").append(z).append(';').append(PAGE_RELATIVE)
						.append("\" from=\"").append(pt(it.x)).append(',').append(pt(it.y)).append("\" to=\"")
						.append(pt(it.x2)).append(',').append(pt(it.y2)).append('"');
				stroke(vml, it);
				vml.append('>').append(dash(it)).append(wrap()).append("</v:line>");
				break;
			case Item.RECT:
			case Item.OVAL:
				String tag = it.kind == Item.RECT ? "v:rect" : "v:oval";
				vml.append('<').append(tag).append(" style=\"").append(style(it.bounds())).append('"');
				// A filled shape gets no outline. An unfilled one gets the item's colour and line
				// width as its stroke, and is dashed when the item is.
				if (it.fill != null) {
					vml.append(" filled=\"t\" fillcolor=\"").append(hex(it.fill)).append("\" stroked=\"f\">");
				} else {
					vml.append(" filled=\"f\"");
					stroke(vml, it);
					vml.append('>').append(dash(it));
				}
				vml.append(wrap()).append("</").append(tag).append('>');
				break;
			case Item.IMAGE:
				String id;
				try {
					// Stores the PNG bytes in the package and returns the relationship id that
					// v:imagedata points at. If this fails the item is dropped, leaving an empty
					// w:pict.
					id = document.addPictureData(it.png(), Document.PICTURE_TYPE_PNG);
				} catch (Exception e) {
					break;
				}
				vml.append("<v:rect style=\"").append(style(it.bounds())).append("\" stroked=\"f\" filled=\"f\"><v:imagedata r:id=\"")
						.append(id).append("\" o:title=\"\"/>").append(wrap()).append("</v:rect>");
				break;
			default:
				break;
			}
			vml.append("</w:pict>");
		}
		// A page without items gets no run, but it still becomes lastPage, so it keeps its own
		// section and page.
		if (!items.isEmpty()) {
			try {
				// Parses the whole page's markup once and sets it as the run's content. A parse
				// error is rethrown unchecked.
				p.createRun().getCTR().set(CTR.Factory.parse(vml.append("</xml-fragment>").toString()));
			} catch (XmlException e) {
				throw new IllegalStateException(e);
			}
		}
		lastPage = p;
	}

	/** The style placing a shape at the box on the page, above the shapes before it. */
	private String style(Rectangle2D box) {
		// A box at (72, 36) sized 100 by 20 with z 5 gives margin-left:72.00pt,
		// margin-top:36.00pt, width:100.00pt, height:20.00pt and z-index:5.
		return "position:absolute;margin-left:" + pt(box.getX()) + ";margin-top:" + pt(box.getY()) + ";width:"
				+ pt(box.getWidth()) + ";height:" + pt(box.getHeight()) + ";z-index:" + z + ";" + PAGE_RELATIVE;
	}

	private static String wrap() {
		return "<w10:wrap anchorx=\"page\" anchory=\"page\"/>";
	}

	private static void stroke(StringBuilder vml, Item it) {
		vml.append(" stroked=\"t\" strokecolor=\"").append(hex(it.color)).append("\" strokeweight=\"").append(pt(it.lineWidth)).append('"');
	}

	private static String dash(Item it) {
		return it.dashed ? "<v:stroke dashstyle=\"dash\"/>" : "";
	}

	private static String pt(double v) {
		// Locale.ROOT keeps the decimal point a '.' whatever the default locale.
		return String.format(Locale.ROOT, "%.2fpt", v);
	}

	private static String hex(Color c) {
		// A null colour is written as black.
		c = c == null ? Color.black : c;
		return String.format("#%06X", c.getRGB() & 0xffffff);
	}

	static String xml(String s) {
		return StringUtil.xmlText(s, true);
	}

	/** Page size (twips), orientation and margins of one section. */
	private void pageSetup(CTSectPr sect) {
		// Word sizes are in twips, twentieths of a point, so a 612-point width becomes 12240.
		CTPageSz size = sect.isSetPgSz() ? sect.getPgSz() : sect.addNewPgSz();
		size.setW(BigInteger.valueOf(pageWidth() * 20L));
		size.setH(BigInteger.valueOf(pageHeight() * 20L));
		size.setOrient(wide() ? STPageOrientation.LANDSCAPE : STPageOrientation.PORTRAIT);
		CTPageMar mar = sect.isSetPgMar() ? sect.getPgMar() : sect.addNewPgMar();
		mar.setLeft(BigInteger.valueOf(marginLeft * 20L));
		mar.setTop(BigInteger.valueOf(marginTop * 20L));
		mar.setRight(BigInteger.valueOf(marginRight * 20L));
		mar.setBottom(BigInteger.valueOf(marginBottom * 20L));
		// Header, footer and gutter are zeroed so that only the margins above frame the page.
		mar.setHeader(BigInteger.ZERO);
		mar.setFooter(BigInteger.ZERO);
		mar.setGutter(BigInteger.ZERO);
	}

	public void save() throws IOException {
		// Gives an empty document one paragraph before it is written.
		if (lastPage == null && document.getParagraphs().isEmpty()) {
			document.createParagraph();
		}
		// The body's own section describes the last page, which never received a paragraph-level
		// sectPr.
		pageSetup(document.getDocument().getBody().isSetSectPr() ? document.getDocument().getBody().getSectPr()
				: document.getDocument().getBody().addNewSectPr());
		// The paper name becomes the document title in the core properties.
		document.getProperties().getCoreProperties().setTitle(paperName);
		try (OutputStream out = new FileOutputStream(path)) {
			document.write(out);
		}
		// Closed after writing, so this object cannot be saved or written to again.
		document.close();
	}
}
