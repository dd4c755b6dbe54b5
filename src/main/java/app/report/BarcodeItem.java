/*
 * Models a report item that is either a barcode described by settings or a ready-made image, and
 * moves it to and from XML. The constructors and readFromXml fill the settings and, for
 * settings-based items, build the four renderers (BarCode, PDF417, DataMatrix, QRCode) from colors
 * and a font looked up through the report context, so the context must be set before they are
 * built. Three writers emit the same Barcode element into a JDOM tree, a Writer or a counted UTF-8
 * byte stream. With no image they write every setting as an attribute. With an image they save it
 * as a PNG under the context's basePath and record loadtype 1 and the file name as loadsrc, which
 * readFromXml uses to reload it.
 */
package app.report;

import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageEncoder;
import com.sun.media.jai.codec.PNGEncodeParam;
import org.jdom.Element;
import com.quadebex.common.util.StringUtils;
import com.quadebex.viewer.report.barcode.BarCode;
import com.quadebex.viewer.report.barcode.DataMatrix;
import com.quadebex.viewer.report.barcode.PDF417;
import com.quadebex.viewer.report.barcode.QRCode;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import javax.imageio.ImageIO;

public class BarcodeItem extends ReportItem
{

  /**
   * Type code handed only to the BarCode renderer and written as the type attribute.
   */
  private int m_type = 0;

  /**
   * Subtype shared by the BarCode and DataMatrix constructors.
   */
  private String m_subtype;

  /**
   * Stored, serialized as rotate and exposed by getRotate; none of the create methods here pass it
   * to a renderer.
   */
  private int m_rotate = 0;

  /**
   * Data every renderer encodes; it is written as the Barcode element's text, not as an attribute.
   */
  private String m_text;

  private String m_fontColorId;

  private String m_fontId;

  private int m_halign = 0;

  private int m_valign = 0;

  /**
   * Text writers emit it as "1" or "0"; readFromXml reads it back with AttributeHelper.getBoolean.
   */
  private boolean m_textVisible = false;

  private String m_borderId;

  /**
   * barWidthScale and barHeightOption go to BarCode, while barHeightScale goes only to PDF417.
   * These defaults stay in place for items read with loadtype 1, since that branch never reads
   * them.
   */
  private double barWidthScale = 1.0;
  private double barHeightScale = 1.0;
  private int barHeightOption = 0;
  private String qrcodeErrorCorrection = "M";
  private int qrcodeCellSize = 2;
  private String codabarStartChar = "A";
  private String codabarStopChar = "B";
  private int codabarChecksum = 1;
  private int dataMatrixCellSize = 3;
  /**
   * Shared by DataMatrix and QRCode as their encode mode.
   */
  private String encodeMode = "UTF-8";
  private int maxicodeMode = 2;

  /**
   * Renderers stay null for image-based items: the image constructor and the loadtype 1 branch of
   * readFromXml never build them.
   */
  private BarCode barCode = null;
  private PDF417 pdf417 = null;
  private DataMatrix dataMatrix = null;
  private QRCode qrCode = null;

  /**
   * 0 for settings-based items; a writer sets it to 1 whenever image is non-null, and readFromXml
   * uses it to pick the branch.
   */
  private int loadType = 0;
  /**
   * File name relative to the context's basePath, not a full path.
   */
  private String loadSrc = "";
  /**
   * A non-null image sends every writer down the PNG branch instead of writing barcode settings.
   */
  private Image image = null;

  /**
   * Used by readFromXml, which then assigns the fields directly and builds the renderers itself.
   */
  public BarcodeItem()
  {
    super("UbiBarcodeItem");
  }

  public BarcodeItem(ReportContext context, String id, int x, int y, int width,
      int height, String foreColorId, String backColorId, boolean transparent,
      boolean editable, boolean printable, String linkType, String linkUrl,
      String linkParams,
      // barcode
      int type, String subtype, int rotate, String text,
      String fontColorId, String fontId, int halign, int valign,
      boolean textVisible, String borderId,
      double barWidthScale, double barHeightScale, int barHeightOption,
      String qrcodeErrorCorrection, int qrcodeCellSize,
      String codabarStartChar, String codabarStopChar, int codabarChecksum,
      String encodeMode, int dataMatrixCellSize, int maxicodeMode)
  {
    super("UbiBarcodeItem", "", id, x, y, width, height, foreColorId,
      backColorId, transparent, editable, printable, linkType, linkUrl,
      linkParams);
    m_type = type;
    m_subtype = subtype;
    m_rotate = rotate;
    m_text = text;
    m_fontColorId = fontColorId;
    m_fontId = fontId;
    m_halign = halign;
    m_valign = valign;
    m_textVisible = textVisible;
    m_borderId = borderId;

    this.barWidthScale = barWidthScale;
    this.barHeightScale = barHeightScale;
    this.barHeightOption = barHeightOption;
    this.qrcodeErrorCorrection = qrcodeErrorCorrection;
    this.qrcodeCellSize = qrcodeCellSize;
    this.codabarStartChar = codabarStartChar;
    this.codabarStopChar = codabarStopChar;
    this.codabarChecksum = codabarChecksum;
    this.dataMatrixCellSize = dataMatrixCellSize;
    this.encodeMode = encodeMode;
    this.maxicodeMode = maxicodeMode;

    // Any renderer from a previous build is dropped before the create calls below rebuild all
    // four.
    barCode = null;
    pdf417 = null;
    dataMatrix = null;
    qrCode = null;

    // Each create method reads colors and fonts through getContext(), so the context has to be set
    // first.
    setContext( context );
    createBarCode();
    createPdf417();
    createDataMatrix();
    createQrCode();
  }

  /**
   * Image-based item: no renderer is built and the barcode settings keep their defaults; loadType
   * stays 0 until a writer runs.
   */
  public BarcodeItem( ReportContext context, String id, int x, int y, int width,
      int height, String foreColorId, String backColorId, boolean transparent,
      boolean editable, Image image, boolean printable,
      String linkType, String linkUrl, String linkParams, String text,
      String fontColorId, String fontId, String borderId)
  {
    super("UbiBarcodeItem", "", id, x, y, width, height, foreColorId,
      backColorId, transparent, editable, printable, linkType, linkUrl,
      linkParams);
    this.image = image;
    m_text = text;
    m_borderId = borderId;
    m_fontColorId = fontColorId;
    m_fontId = fontId;

    setContext( context );
  }

  public final int getBarcodeType()
  {
    return m_type;
  }

  public final String getSubtype()
  {
    return m_subtype;
  }

  public final int getRotate()
  {
    return m_rotate;
  }

  public final String getBorderId()
  {
    return m_borderId;
  }

  public final int getLoadType()
  {
    return loadType;
  }

  public final String getLoadSrc()
  {
    return loadSrc;
  }

  public final Image getImage()
  {
    return image;
  }

  public final BarCode getBarCode()
  {
    return barCode;
  }

  public final PDF417 getPdf417()
  {
    return pdf417;
  }

  public final DataMatrix getDataMatrix()
  {
    return dataMatrix;
  }

  public final QRCode getQrCode()
  {
    return qrCode;
  }

  /**
   * Returns false for every other element, so no barcode item ever counts as matching one.
   */
  @Override
  final boolean matches(ReportElement other)
  {
    return false;
  }

  final String getFontId()
  {
    return m_fontId;
  }

  @Override
  final void writeXml(Element parent)
  {
    // The new Item is attached to parent first, then the base class fills its common attributes
    // before the Barcode child is added.
    Element item = new Element("Item");
    parent.addContent(item);

    super.writeXml(item);

    Element e = new Element("Barcode");
    item.addContent(e);
    // The raw text goes into the JDOM element; the two stream writers call escapeXml on it
    // themselves.
    e.setText(m_text);

    if( image == null ) {
        AttributeHelper.setInt(e, "type", m_type);
        AttributeHelper.setString(e, "subtype", m_subtype);
        AttributeHelper.setInt(e, "rotate", m_rotate);
        AttributeHelper.setString(e, "fontcolorid", m_fontColorId);
        AttributeHelper.setString(e, "fontid", m_fontId);
        AttributeHelper.setInt(e, "halign", m_halign);
        AttributeHelper.setInt(e, "valign", m_valign);
        AttributeHelper.setBoolean(e, "textvisible", m_textVisible);
        AttributeHelper.setString(e, "borderid", m_borderId);

        AttributeHelper.setDouble(e, "barwidthscale",barWidthScale);
        AttributeHelper.setDouble(e, "barheightscale", barHeightScale);
        AttributeHelper.setInt(e, "barheightoption", barHeightOption);
        AttributeHelper.setString(e, "qrcodeerrorcorrection",
            qrcodeErrorCorrection);
        AttributeHelper.setInt(e,  "qrcodecellsize",  qrcodeCellSize);

        AttributeHelper.setDouble(e, "barwidthscale",barWidthScale);
        AttributeHelper.setDouble(e, "barheightscale", barHeightScale);
        AttributeHelper.setInt(e, "barheightoption", barHeightOption);
        AttributeHelper.setString(e, "qrcodeerrorcorrection",
            qrcodeErrorCorrection);
        AttributeHelper.setInt(e,  "qrcodecellsize",  qrcodeCellSize);

        AttributeHelper.setString(e, "encodemode", encodeMode);
        AttributeHelper.setString(e, "codabarstartchar", codabarStartChar);
        AttributeHelper.setString(e, "codabarstopchar", codabarStopChar);
        AttributeHelper.setInt(e, "codabarchecksum", codabarChecksum);
        AttributeHelper.setInt(e, "datamatrixcellsize", dataMatrixCellSize);
        AttributeHelper.setInt(e, "maxicodemode", maxicodeMode);
    } else {
      byte bytes[] = null;
      // loadType becomes 1 before encoding, so loadtype 1 is written even when encoding or saving
      // fails, and in that case no loadsrc attribute is added.
      loadType = 1;
      try {
          if( image != null ) {
            ByteArrayOutputStream out =
              new ByteArrayOutputStream();
            ImageEncoder encoder =
              ImageCodec.createImageEncoder("PNG", out, new PNGEncodeParam.RGB());
            encoder.encode(toBufferedImage(image));
            out.close();
            bytes = out.toByteArray();
          }
        } catch( Exception e1 ) {}

        // storage에 저장.
        if( bytes != null ) {
          FileOutputStream out = null;
          try {
            // The file name is appended straight onto basePath, so basePath has to end with a
            // separator for the file to land inside it.
            String path = getContext().basePath;
            String filename = AttributeHelper.uniquePngName(path, getId());
            // loadSrc is updated before the file is opened, so a failed open leaves the new name
            // in the field but no loadsrc attribute in the element.
            loadSrc =filename;
            String  path_file = path + filename;
            out = new FileOutputStream(path_file);
            out.write(bytes);
            AttributeHelper.setString(e, "loadsrc", loadSrc);
          } catch( Exception e1 ) {
            System.out.println("Can't save Image[" + getId() + "]" );
          } finally {
            try {
              if( out != null ) out.close();
            } catch( Exception close ) {}
          }
        }
      }

    // Written for both branches; for the settings branch loadtype stays at its current value, 0
    // unless a previous write set it.
    AttributeHelper.setInt(e, "loadtype", loadType);
    AttributeHelper.setString(e, "borderid",  m_borderId);
  }

  @Override
  final void writeXml(Writer out, boolean isChartItem)
      throws IOException
  {
    out.write("<Item ");

    // The base class writes its attributes inside the still-open Item start tag, which is why ">"
    // follows only afterwards.
    super.writeText(out);

    out.write(">\n");

    // Write barcode
    out.write("<Barcode ");

    // The attribute set matches writeXml(Element) so readFromXml can read either output.
    if( image == null ) {
        out.write("type=\"" + m_type + "\" ");
        out.write("subtype=\"" + m_subtype + "\" ");
        out.write("rotate=\"" + m_rotate + "\" ");

        out.write("fontcolorid=\"" + m_fontColorId + "\" ");
        out.write("fontid=\"" + m_fontId + "\" ");
        out.write("halign=\"" + m_halign + "\" ");
        out.write("valign=\"" + m_valign + "\" ");
        out.write("textvisible=\"" + (m_textVisible ? "1" : "0") + "\" ");

        out.write("barwidthscale=\"" + barWidthScale + "\" ");
        out.write("barheightscale=\"" + barHeightScale + "\" ");
        out.write("barheightoption=\"" + barHeightOption + "\" ");
        out.write("qrcodeerrorcorrection=\"" + qrcodeErrorCorrection
          + "\" ");
        out.write("qrcodecellsize=\"" + qrcodeCellSize + "\" ");

        out.write("encodemode=\"" + encodeMode + "\" ");
        out.write("codabarstartchar=\"" + codabarStartChar + "\" ");
        out.write("codabarstopchar=\"" + codabarStopChar + "\" ");
        out.write("codabarchecksum=\"" + codabarChecksum + "\" ");
        out.write("datamatrixcellsize=\"" + dataMatrixCellSize + "\" ");
        out.write("maxicodemode=\"" + maxicodeMode + "\" ");
    } else {
        FileOutputStream file = null;
        byte bytes[] = null;
        // Same order as the JDOM writer: loadType is 1 even if the PNG step below produces no
        // bytes.
        loadType = 1;
        try {
          if( image != null ) {
            ByteArrayOutputStream outEncode =
              new ByteArrayOutputStream();

             ImageEncoder encoder =
              ImageCodec.createImageEncoder("PNG", outEncode, new PNGEncodeParam.RGB());
            encoder.encode(toBufferedImage(image));

            outEncode.close();
            bytes = outEncode.toByteArray();
          }
        } catch( Exception e ) {}

        // storage에 저장.
        if( bytes != null ) {
          try {
            String path = getContext().basePath;
            String filename = AttributeHelper.uniquePngName(path, getId());
            loadSrc = filename;
            String  path_file = path + filename;

            file = new FileOutputStream(path_file);
            file.write(bytes);
            // Written only after the bytes reached the file, so loadsrc never names a file whose
            // write threw.
            out.write("loadsrc=\"" + loadSrc + "\" ");
          } catch( Exception e ) {
            System.out.println("Can't save Image[" + getId() + "]" );
          } finally {
            try {
              if( file != null ) file.close();
            } catch( Exception close ) {}
          }
        }
      }

    out.write("loadtype=\"" + loadType + "\" ");
    // The closing ">" is glued to the last attribute, ending the Barcode start tag before the
    // escaped text.
    out.write("borderid=\"" + m_borderId + "\">");
    // Only the text content is passed through escapeXml; attribute values are concatenated as they
    // are.
    out.write( StringUtils.escapeXml( m_text ));
    out.write("</Barcode>\n");
    out.write("</Item>\n");
  }

  /**
   * Writes the same XML as writeXml(Writer, boolean) and returns its length in UTF-8 bytes, the
   * base class's share included.
   */
  @Override
  final long writeXmlBytes(OutputStream out,
      boolean isChartItem) throws IOException
  {
    // This holds the total number of UTF-8 bytes written. For example, "<Item "
    // adds 6.
    int byteCount = 0;
    String xml = "";
    byte bytes[] = null;

    // xml is still empty here; "<Item " is encoded on its own because the base class writes
    // straight to out right after it.
    bytes = (xml + "<Item ").getBytes("UTF-8");
    out.write(bytes);
    byteCount += bytes.length;

    long data = super.writeToStream(out);
    // The compound assignment casts the long sum back to int.
    byteCount += data;

    // Everything after the base attributes is collected in one string and encoded once at the end,
    // so byteCount grows by UTF-8 length: a one-character Hangul text adds 3, not 1.
    xml = ">\n";
    // Write barcode
    xml += "<Barcode ";

    if( image == null ) {
        xml += "type=\"" + m_type + "\" ";
        xml += "subtype=\"" + m_subtype + "\" ";
        xml += "rotate=\"" + m_rotate + "\" ";

        xml += "fontcolorid=\"" + m_fontColorId + "\" ";
        xml += "fontid=\"" + m_fontId + "\" ";
        xml += "halign=\"" + m_halign + "\" ";
        xml += "valign=\"" + m_valign + "\" ";
        xml += "textvisible=\"" + (m_textVisible ? "1" : "0") + "\" ";

        xml += "barwidthscale=\"" + barWidthScale + "\" ";
        xml += "barheightscale=\"" + barHeightScale + "\" ";
        xml += "barheightoption=\"" + barHeightOption + "\" ";
        xml += "qrcodeerrorcorrection=\"" + qrcodeErrorCorrection
          + "\" ";
        xml += "qrcodecellsize=\"" + qrcodeCellSize + "\" ";

        xml += "encodemode=\"" + encodeMode + "\" ";
        xml += "codabarstartchar=\"" + codabarStartChar + "\" ";
        xml += "codabarstopchar=\"" + codabarStopChar + "\" ";
        xml += "codabarchecksum=\"" + codabarChecksum + "\" ";
        xml += "datamatrixcellsize=\"" + dataMatrixCellSize + "\" ";
        xml += "maxicodemode=\"" + maxicodeMode + "\" ";
    } else {
      FileOutputStream file = null;
      byte imagebytes[] = null;
      // Image branch: same steps as in writeXml(Writer, boolean), but collected into xml.
      loadType = 1;
      try {
        if( image != null ) {
          ByteArrayOutputStream outEncode =
            new ByteArrayOutputStream();
          ImageEncoder encoder =
            ImageCodec.createImageEncoder("PNG", outEncode, new PNGEncodeParam.RGB());
          encoder.encode(toBufferedImage(image));

          outEncode.close();
          imagebytes = outEncode.toByteArray();
        }
      } catch( Exception e ) {}

      // storage에 저장.
      if( imagebytes != null ) {
        try {
          String path = getContext().basePath;
          String filename = AttributeHelper.uniquePngName(path, getId());
          loadSrc = filename;
          String  path_file = path + filename;

          file = new FileOutputStream(path_file);
          file.write(imagebytes);
          xml += "loadsrc=\"" + loadSrc + "\" ";
        } catch( Exception e ) {
          System.out.println("Can't save Image[" + getId() + "]" );
        } finally {
          try {
            if( file != null ) file.close();
          } catch( Exception close ) {
            close.printStackTrace();
          }
        }
      }

    }

    xml += "loadtype=\"" + loadType + "\" ";
    // As in writeXml(Writer, boolean), borderid must stay last because it ends the start tag.
    xml += "borderid=\"" + m_borderId + "\">";
    xml += StringUtils.escapeXml(m_text);
    xml += "</Barcode>\n";
    xml += "</Item>\n";

    // The byte count comes from this encoded array, not from xml.length().
    bytes = xml.getBytes("UTF-8");
    out.write(bytes);
    byteCount += bytes.length;

    return byteCount;
  }

  /**
   * Reads an Item element produced by one of the writers; it must have a Barcode child, otherwise
   * getChild returns null and the attribute reads below fail.
   */
  final static ReportItem readFromXml(Element e, ReportContext context)
  {
    BarcodeItem item = new BarcodeItem();

    // Set before readBase and before the create calls, which look up colors and fonts through the
    // context.
    item.setContext(context);

    ReportItem.readBase(item, e);

    Element barcode = e.getChild("Barcode");

    // Type, text, font, alignment and border are read for both load types; the renderer settings
    // only in the else branch.
    item.m_type = AttributeHelper.getInt(barcode, "type");
    item.m_subtype = AttributeHelper.getString(barcode, "subtype");
    item.m_rotate = AttributeHelper.getInt(barcode, "rotate");
    item.m_text = barcode.getText();

    item.m_fontColorId = AttributeHelper.getString(barcode, "fontcolorid");
    item.m_fontId = AttributeHelper.getString(barcode, "fontid");
    item.m_halign = AttributeHelper.getInt(barcode, "halign");
    item.m_valign = AttributeHelper.getInt(barcode, "valign");
    item.m_textVisible = AttributeHelper.getBoolean(barcode,
      "textvisible");

    item.m_borderId = AttributeHelper.getString(barcode, "borderid");

    item.loadType = AttributeHelper.getInt(barcode, "loadtype");
    if(item.loadType == 1)
    {
      item.loadSrc = AttributeHelper.getString(barcode, "loadsrc");
      // loadsrc is appended straight onto basePath, matching how the writers built the saved
      // file's path.
      String path = context.basePath;
      path += item.loadSrc;

      try {
        // A source that resolves outside basePath is refused here and handled by the catch below
        // like any other load failure.
        if(!isInsideBase(context.basePath, path))
          throw new IOException("Invalid image source: " + item.loadSrc);
        if(isHttpPath(path))
          item.image = ImageIO.read(new URL(path));
        else
          item.image = ImageIO.read(new File(path));
      } catch( Exception loadimage ) {
        // Any failure only prints the message: the item is still returned, with image null and no
        // renderers.
        System.out.println(" UbiBarcodeItem: "  + loadimage.getMessage());
      }
    }
    else
    {
        // Settings-based item: the renderer options are read, and then all four renderers are
        // rebuilt from them.
        item.barWidthScale = AttributeHelper.getDouble(barcode,
            "barwidthscale");
        item.barHeightScale = AttributeHelper.getDouble(barcode,
            "barheightscale");
        item.barHeightOption = AttributeHelper.getInt(barcode,
            "barheightoption");
        item.qrcodeErrorCorrection = AttributeHelper.getString(
            barcode, "qrcodeerrorcorrection");
        item.qrcodeCellSize = AttributeHelper.getInt(barcode,
            "qrcodecellsize");
        item.codabarStartChar = AttributeHelper.getString(barcode,
            "codabarstartchar");
        item.encodeMode = AttributeHelper.getString(barcode,
            "encodemode");
        item.codabarStopChar = AttributeHelper.getString(barcode,
            "codabarstopchar");
        item.codabarChecksum = AttributeHelper.getInt(barcode,
            "codabarchecksum");
        item.dataMatrixCellSize = AttributeHelper.getInt(barcode,
            "datamatrixcellsize");
        item.maxicodeMode = AttributeHelper.getInt(barcode,
            "maxicodemode");

        // Create all supported barcodes
        item.createBarCode();
        item.createPdf417();
        item.createDataMatrix();
        item.createQrCode();
    }

    return item;
  }

  /**
   * The encoder takes a BufferedImage. Other Image types are drawn into an ARGB buffer first. For
   * an image whose size is not yet known, getWidth(null) returns -1: the constructor then throws,
   * the writer's catch swallows it, and no file or loadsrc is written.
   */
  private static BufferedImage toBufferedImage(Image image)
  {
    // A BufferedImage is handed back as it is, without a copy.
    if(image instanceof BufferedImage) return (BufferedImage)image;
    BufferedImage bufImg = new BufferedImage(image.getWidth(null),
                                     image.getHeight(null),
                                     BufferedImage.TYPE_INT_ARGB);
    Graphics2D g2 = bufImg.createGraphics();
    g2.drawImage(image, 0, 0, null);
    g2.dispose();
    return bufImg;
  }

  private static boolean isHttpPath(String s)
  {
    return s.length() >= 7 && s.substring(0,7).equalsIgnoreCase("HTTP://");
  }

  /**
   * Returns true only when path resolves inside the directory that base names, over HTTP or on
   * disk.
   */
  private static boolean isInsideBase(String base, String path)
      throws IOException
  {
    // The appended "x" makes base name an entry inside its directory, so taking its parent yields
    // the directory even when base ends with a separator: "/data/rep/" gives "/data/rep/x", whose
    // parent is "/data/rep".
    String start = base + "x";
    if (isHttpPath(start)) {
      try {
        URI b = new URI(start).normalize();
        URI t = new URI(path).normalize();
        String prefix = b.toString();
        prefix = prefix.substring(0, prefix.lastIndexOf('/') + 1);
        // Surrounding the normalized path with slashes lets "/../" also catch a leading or
        // trailing "..": the path "/a/.." becomes "//a/../".
        String p = "/" + t.getPath() + "/";
        return b.getRawAuthority() != null
            && b.getRawAuthority().equals(t.getRawAuthority())
            && t.toString().startsWith(prefix)
            && p.indexOf("/../") < 0;
      } catch (URISyntaxException e) {
        return false;
      }
    }
    // A local base never accepts a URL target.
    if (isHttpPath(path)) return false;
    String dir = new File(start).getCanonicalFile().getParentFile().getPath();
    if (!dir.endsWith(File.separator)) dir += File.separator;
    // Canonical paths resolve ".." and links first, so "/data/rep/../etc/a.png" becomes
    // "/data/etc/a.png" and fails the prefix test against "/data/rep/".
    return new File(path).getCanonicalPath().startsWith(dir);
  }

  /**
   * Builds the linear barcode from the item's size, the fore color, the font color and the font
   * looked up by id, with a null back color; width scale and height option are applied after
   * construction.
   */
  private final void createBarCode()
  {
    ColorObject co = getContext().getColorObject(getForeColorId());

    ColorObject fco = getContext().getColorObject(m_fontColorId);
    FontInfo fontInfo = getContext().getFontInfo(m_fontId);
    barCode = new BarCode(m_type, // barcodetype
      m_subtype,
      co.getColor(), // foreColor
      null, // backColor
      fco.getColor(), // textColor
      new Font(fontInfo.getName(), fontInfo.getStyle(), fontInfo.getSize()), // textFont
      m_halign, m_valign, getWidth(), getHeight(), // barcodeWidth, barcodeHeight
      m_text, m_textVisible // if true draw text value
    );

    barCode.setBarWidthScale(barWidthScale);
    barCode.setBarHeightOption(barHeightOption);
  }

  /**
   * PDF417 gets only the fore color, alignment, size and text, plus the height scale; subtype and
   * font are not passed.
   */
  private final void createPdf417()
  {
    ColorObject co = getContext().getColorObject(getForeColorId());

    pdf417 = new PDF417(co.getColor(), m_halign, m_valign, getWidth(),
        getHeight(), m_text);

    pdf417.setHeightScale(barHeightScale);
  }

  /**
   * DataMatrix takes the subtype in its constructor; cell size and encode mode are applied after
   * construction.
   */
  private final void createDataMatrix()
  {
    ColorObject co = getContext().getColorObject(getForeColorId());

    dataMatrix = new DataMatrix(m_subtype, co.getColor(),
      m_halign, m_valign, getWidth(), getHeight(), m_text);

    dataMatrix.setDotPixels(dataMatrixCellSize);
    dataMatrix.setEncodeMode(encodeMode);
  }

  /**
   * QRCode gets its error-correction level, cell size and encode mode through setters after
   * construction.
   */
  private final void createQrCode()
  {
    ColorObject co = getContext().getColorObject(getForeColorId());

    qrCode = new QRCode(co.getColor(), m_halign, m_valign, getWidth(), getHeight(),
      m_text);

    qrCode.setQrcodeErrorCorrect(qrcodeErrorCorrection);
    qrCode.setCellSize(qrcodeCellSize);
    qrCode.setQrcodeEncodeMode(encodeMode);
  }
}
