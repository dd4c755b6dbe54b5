/*
 * Holds one run of text, measures each character's advance from font metrics taken at a fixed base
 * size, breaks the text into lines that fit a box and draws those lines with optional highlight,
 * underline, strikethrough and rotation. A caller first runs applyFont, computeLayout or
 * computeLayoutWithWidths to fill the advances, line height and ascent. measureHeightDetailed then
 * fills the line ranges, line widths and visible-line count that drawInRect reads, and drawInRect
 * calls it itself for rotations 0, 2, 3 and 4. Font metrics are shared across instances through a
 * static cache keyed by font name and style. When a fallback resolver is set, characters it cannot
 * display get fallback font indexes, and both measuring and drawing split the text into runs of
 * equal index.
 */
package layout;

import html.layout.FontFallbackResolver;
import html.layout.UnderlineDrawer;

import pdfwriter.MeasuredGraphics;

import canvas.FloatGraphics;

import sql.parse.ReservedNames;

import com.quadebex.common.util.BaseElement;
import com.quadebex.common.util.FontSizes;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The advances array is the state that every measuring and drawing method shares; it is filled in
 * drawing units scaled from baseFontSize.
 */
public class TextBlock
  extends BaseElement
  implements LayoutBlock
{
  /**
   * Shared by every instance: it maps the font name plus "-" plus the style to FontMetrics taken
   * at baseFontSize, so each font and style is measured once and reused for any size.
   */
  public static Hashtable metricsCache = new Hashtable();
  /**
   * Holds one entry per character, in drawing units, filled by the layout methods and read by
   * every width, line and drawing calculation. A zero after a visible character makes the drawing
   * loops draw both characters as one string.
   */
  private double[] advances;
  /**
   * Runs parallel to chars when a fallback resolver is set: 0 means the block's own font, and any
   * other value indexes fontNames.
   */
  private int[] fontIndexes;
  /**
   * Index 0 holds the own font's name; later entries hold each distinct fallback name in order of
   * first use.
   */
  private ArrayList fontNames = null;
  private double ascent;
  private double descent;
  /**
   * lineHeight is ascent plus descent scaled to the font size; lineAdvance adds extraHeight and is
   * the step between successive line origins.
   */
  private double lineHeight, lineAdvance;
  private char[] chars;
  private int charCount;
  /**
   * Holds two entries per line, the start index and then the end index (exclusive), written by
   * measureHeightDetailed.
   */
  private int[] lineRanges;
  private int[] lineWidths;
  private int lineCount;
  /**
   * Counts the lines that fit the box height in the last measureHeightDetailed call; the drawing
   * loops stop there.
   */
  private int visibleLines;
  private boolean[] lineBounds;
  /**
   * Stays -1 unless the last measuring ran past the box; it then holds the end index of the last
   * line that fit.
   */
  private int overflowIndex = -1;
  private int extraHeight = 0;
  private Color highlightColor = null;
  private boolean transparent = true;
  private boolean underline = false;
  private boolean strikethrough = false;
  /**
   * Metrics are taken and cached at this size, and every measured width is multiplied by fontSize
   * / baseFontSize. At 72, a glyph 40 units wide at size 12 gets 40 * 12 / 72 = 6.67.
   */
  int baseFontSize = 72;
  /**
   * Set while measuring once any character falls in the Arabic range; drawing then shapes whole
   * lines through TextLayout. Nothing here clears it again.
   */
  private boolean complexScript = false;
  /**
   * Orientation code read by drawInRect and paintRun: 0 is horizontal, 1 is stacked columns, 2 and
   * 4 turn the font by 90 and 270 degrees, and 3 turns it by 180 degrees.
   */
  private int rotation = 0;
  /**
   * Percentage applied to every advance in computeLayoutWithWidths; 100 leaves the widths as
   * measured.
   */
  private int widthScale = 100;
  /**
   * Added to each advance after width scaling and before any super- or subscript halving.
   */
  private int extraWidth = 0;
  /**
   * Image graphics created on first use, used only to obtain FontMetrics; it is static, so all
   * instances share it.
   */
  private static Graphics measureGraphics;
  private FontFallbackResolver fallbackResolver = null;
  private boolean usingFallback = false;
  private boolean superscript = false;
  private boolean subscript = false;
  
  /**
   * Advances start at zero, so a layout method must run before any width or drawing is meaningful.
   */
  public TextBlock(String text)
  {
    this.chars = text.toCharArray();
    this.charCount = text.length();
    this.advances = new double[this.charCount];
  }
  
  /**
   * lineAdvanceSpace becomes extraHeight, the gap added below each line's height.
   */
  public TextBlock(String text, int lineAdvanceSpace)
  {
    this.chars = text.toCharArray();
    this.charCount = text.length();
    this.extraHeight = lineAdvanceSpace;
    this.advances = new double[this.charCount];
  }
  
  /**
   * A widthScalePercent of 100 keeps the measured widths; glyphExtraWidth is added to every
   * character's advance.
   */
  public TextBlock(String text, int lineAdvanceSpace, int widthScalePercent, int glyphExtraWidth)
  {
    this(text, lineAdvanceSpace);
    this.widthScale = widthScalePercent;
    this.extraWidth = glyphExtraWidth;
  }
  
  /**
   * Drops the text and its advances; any later measuring or drawing needs both, so this belongs
   * after the last use.
   */
  @Override
  public final void release()
  {
    this.chars = null;
    this.advances = null;
  }
  
  @Override
  public final void setRotation(int direction)
  {
    this.rotation = direction;
  }
  
  /**
   * Clearing the color turns transparency back on. A non-null color leaves the flag as it was, so
   * setTransparent(false) is still needed before a highlight is painted.
   */
  @Override
  public final void setHighlightColor(Color color)
  {
    this.highlightColor = color;
    if (color == null) {
      this.transparent = true;
    }
  }
  
  @Override
  public final void setTransparent(boolean state)
  {
    this.transparent = state;
  }
  
  @Override
  public final void setUnderline(boolean state)
  {
    this.underline = state;
  }
  
  @Override
  public final void setStrikethrough(boolean state)
  {
    this.strikethrough = state;
  }
  
  @Override
  public final void setSuperscript(boolean state)
  {
    this.superscript = state;
  }
  
  @Override
  public final void setSubscript(boolean state)
  {
    this.subscript = state;
  }
  
  /**
   * Null until a layout has run with a fallback resolver set.
   */
  public final int[] getFontIndexes()
  {
    return this.fontIndexes;
  }
  
  public final boolean isUsingFallback()
  {
    return this.usingFallback;
  }
  
  /**
   * Returns an empty string when no fallback names were collected or when index is past the list.
   */
  public final String getFontNameAt(int index)
  {
    if ((this.fontNames != null) && (index < this.fontNames.size())) {
      return this.fontNames.get(index).toString();
    }
    return "";
  }
  
  /**
   * Sums in float and truncates, so three advances of 3.6 give 10.8 and return 10.
   */
  @Override
  public final int getTextWidth()
  {
    float w = 0.0F;
    for (int i = 0; i < this.charCount; i++) {
      w = (float)(w + this.advances[i]);
    }
    return (int)w;
  }
  
  /**
   * Returns the index of the last character whose running total still fits width, or charCount
   * when the whole text fits. With advances 10, 10, 10 and width 25, the total first exceeds at i
   * = 2 (30), so 1 is returned; with width 5 it returns -1.
   */
  public final int indexAtWidth(int width)
  {
    int i = 0;
    float w = 0.0F;
    for (i = 0; i < this.charCount; i++)
    {
      w = (float)(w + this.advances[i]);
      if (w > width)
      {
        i--;
        break;
      }
    }
    return i;
  }
  
  /**
   * Writes widths at the metrics' size into the caller's array, one per character, and sets
   * complexScript as a side effect. Newlines take no width and tabs take the width of a space.
   */
  public final void measureCharWidths(FontMetrics fm, int[] advances)
  {
    for (int i = 0; i < this.charCount; i++)
    {
      // Arabic text needs shaping, so it is drawn through TextLayout
      if ((this.chars[i] >= '؀') && (this.chars[i] <= 'ۿ')) {
        this.complexScript = true;
      }
      if (this.chars[i] == '\n') {
        advances[i] = 0;
      }
      else if (this.chars[i] == '\t') {
        advances[i] = fm.charWidth(' ');
      }
      else
      {
        advances[i] = fm.charWidth(this.chars[i]);
        // the AM vowel sign adds its width to the preceding character
        if ((i - 1 >= 0) && (
          (this.chars[i] == 'ຳ') || (this.chars[i] == 'ำ')))
        {
          // A preceding width of 30 and a sign width of 12 leave 42 and 0; the zero lets the
          // drawing loops draw the pair as one string.
          advances[(i - 1)] += advances[i];
          advances[i] = 0;
        }
      }
    }
  }
  
  /**
   * Does the same measuring as measureCharWidths, but over the inclusive range start..end, so a
   * call with end = start - 1 measures nothing. Each fallback-font run is measured with its own
   * metrics through this method. Here only the 'ຳ' sign is merged into the preceding character.
   */
  public final void measureCharRange(FontMetrics fm, int[] advances, int start, int end)
  {
    for (int i = start; i <= end; i++)
    {
      if ((this.chars[i] >= '؀') && (this.chars[i] <= 'ۿ')) {
        this.complexScript = true;
      }
      if (this.chars[i] == '\n') {
        advances[i] = 0;
      }
      else if (this.chars[i] == '\t') {
        advances[i] = fm.charWidth(' ');
      }
      else
      {
        advances[i] = fm.charWidth(this.chars[i]);
        if ((i - 1 >= 0) && (this.chars[i] == 'ຳ'))
        {
          advances[(i - 1)] += advances[i];
          advances[i] = 0;
        }
      }
    }
  }
  
  /**
   * With no graphics, a 1x1 image supplies one, which is enough to set a font and read metrics
   * from it.
   */
  @Override
  public final boolean applyFont(Graphics g, String fontName, int fontStyle, int fontSize)
  {
    if (g == null) {
      g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics();
    }
    g.setFont(new Font(fontName, fontStyle, fontSize));
    return computeLayout(g, fontSize);
  }
  
  @Override
  public final boolean computeLayout(Graphics g, double fontSize)
  {
    return computeLayoutWithWidths(g, fontSize, null);
  }
  
  /**
   * Fills lineHeight, ascent, descent, lineAdvance and advances for fontSize, either from
   * previousCharWidths or from font metrics; it always returns true.
   */
  @Override
  public final boolean computeLayoutWithWidths(Graphics g, double fontSize, int[] previousCharWidths)
  {
    Font realSizeFont = g.getFont();
    // Gives each character a font index: 0 when the current font can display it or when no
    // fallback name is returned, otherwise the index of the fallback name, which is appended the
    // first time it appears. For "a", an undisplayable "あ" and "b", fontNames becomes [own,
    // fallback] and fontIndexes [0, 1, 0].
    if (this.fallbackResolver != null)
    {
      this.fontIndexes = new int[this.charCount];
      this.fontNames = new ArrayList();
      this.fontNames.add(realSizeFont.getFontName());
      String name = "";
      for (int i = 0; i < this.charCount; i++) {
        if (!this.fallbackResolver.canDisplay(realSizeFont, this.chars[i]))
        {
          this.usingFallback = true;
          name = this.fallbackResolver.fallbackFontName(this.chars[i]);
          if ((name == null) || ("".equals(name)))
          {
            this.fontIndexes[i] = 0;
          }
          else
          {
            int idx = this.fontNames.indexOf(name);
            if (idx < 0)
            {
              this.fontNames.add(name);
              this.fontIndexes[i] = (this.fontNames.size() - 1);
            }
            else {
              this.fontIndexes[i] = idx;
            }
          }
        }
        else { this.fontIndexes[i] = 0;
        }
      }
    }
    // previousCharWidths holds four values measured at baseFontSize: space width, full width,
    // ascent and descent, each scaled by fontSize / baseFontSize. Characters above U+0080 other
    // than tab take the full width and all others take the space width. This path returns before
    // the underline, width-scale and script adjustments.
    if ((previousCharWidths != null) && (!this.usingFallback))
    {
      this.lineHeight = ((int)(fontSize * (previousCharWidths[2] + previousCharWidths[3]) / this.baseFontSize));
      this.ascent = (fontSize * previousCharWidths[2] / this.baseFontSize);
      this.descent = (fontSize * previousCharWidths[3] / this.baseFontSize);
      this.lineAdvance = (this.lineHeight + this.extraHeight);
      double spaceWidth = fontSize * previousCharWidths[0] / this.baseFontSize;
      double fullWidth = fontSize * previousCharWidths[1] / this.baseFontSize;
      for (int i = 0; i < this.charCount; i++) {
        if ((this.chars[i] != '\t') && (this.chars[i] > '\u0080')) {
          this.advances[i] = fullWidth;
        }
        else
        {
          this.advances[i] = spaceWidth;
        }
      }
      return true;
    }
    // Every cached entry comes from this same image graphics, not from whichever g was passed in.
    if (measureGraphics == null) {
      measureGraphics = new BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB).getGraphics();
    }
    FontMetrics fm = null;
    int fontStyle = 0;
    // Bold fonts whose names are not reserved, and whose bold has no face of its own, are measured
    // in plain style. Both the cache key and the measuring font use that style.
    if ((realSizeFont.isBold()) && (isNotReserved(realSizeFont.getName())) && !TextLayout2.hasBoldFace(realSizeFont)) {
      fontStyle = Font.PLAIN;
    } else {
      fontStyle = realSizeFont.getStyle();
    }
    // The key holds the face name and the possibly reduced style. Size is not part of the key
    // because the metrics are always taken at baseFontSize.
    String key = realSizeFont.getFontName() + "-" + fontStyle;
    if ((fm = (FontMetrics)metricsCache.get(key)) == null)
    {
      Font font = new Font(realSizeFont.getFontName(), fontStyle, this.baseFontSize);
      fm = measureGraphics.getFontMetrics(font);
      metricsCache.put(key, fm);
    }
    // Holds widths at baseFontSize, which are turned into advances further below.
    int[] cw = new int[this.charCount];
    // Walks the font indexes and measures the finished run each time the index changes. For
    // indexes [0, 0, 1, 1, 0], the run 0..1 is measured with the own metrics at i = 2, the run
    // 2..3 with fallback metrics at i = 4, and the tail 4..4 after the loop. If the first
    // character already has a nonzero index, the first call covers 0..-1 and measures nothing.
    if (this.usingFallback)
    {
      int fontIndex = 0;
      int segStart = 0;
      for (int i = 0; i < this.charCount; i++)
      {
        if (fontIndex != this.fontIndexes[i])
        {
          if (fontIndex == 0)
          {
            measureCharRange(fm, cw, segStart, i - 1);
          }
          else
          {
            // Fallback metrics are cached under the same name-style key scheme and use the same
            // style as the own font.
            FontMetrics fallbackFm = null;
            String fallbackKey = this.fontNames.get(fontIndex) + "-" + fontStyle;
            if ((fallbackFm = (FontMetrics)metricsCache.get(fallbackKey)) == null)
            {
              Font fallbackFont = new Font(this.fontNames.get(fontIndex).toString(), fontStyle, this.baseFontSize);
              fallbackFm = measureGraphics.getFontMetrics(fallbackFont);
              metricsCache.put(fallbackKey, fallbackFm);
            }
            measureCharRange(fallbackFm, cw, segStart, i - 1);
          }
          segStart = i;
          fontIndex = this.fontIndexes[i];
        }
      }
      // The last run never triggers an index change inside the loop, so it is measured here with
      // the metrics of its own index.
      if (segStart < this.charCount)
      {
        if (fontIndex == 0)
        {
          measureCharRange(fm, cw, segStart, this.charCount - 1);
        }
        else
        {
          FontMetrics fallbackFm = null;
          String fallbackKey = this.fontNames.get(fontIndex) + "-" + fontStyle;
          if ((fallbackFm = (FontMetrics)metricsCache.get(fallbackKey)) == null)
          {
            Font fallbackFont = new Font(this.fontNames.get(fontIndex).toString(), fontStyle, this.baseFontSize);
            fallbackFm = measureGraphics.getFontMetrics(fallbackFont);
            metricsCache.put(fallbackKey, fallbackFm);
          }
          measureCharRange(fallbackFm, cw, segStart, this.charCount - 1);
        }
      }
    }
    else
    {
      measureCharWidths(fm, cw);
    }
    // Uses the same scaling as the advances: with ascent 58 and descent 14 at base 72, size 12
    // gives lineHeight (int)(72 * 12 / 72) = 12, ascent 9.67 and descent 2.33.
    this.lineHeight = ((int)(fontSize * (fm.getAscent() + fm.getDescent()) / this.baseFontSize));
    this.ascent = (fontSize * fm.getAscent() / this.baseFontSize);
    this.descent = (fontSize * fm.getDescent() / this.baseFontSize);
    this.lineAdvance = (this.lineHeight + this.extraHeight);
    // Underline or strikethrough reserve a quarter of the line height more, so a lineHeight of 20
    // becomes 25 and lineAdvance grows by 5. Underline halves the ascent; strikethrough without
    // underline raises it by half.
    if ((this.underline) || (this.strikethrough))
    {
      this.lineAdvance += this.lineHeight / 4.0D;
      if (this.underline) {
        this.ascent /= 2.0D;
      } else if (this.strikethrough) {
        this.ascent += this.ascent / 2.0D;
      }
      this.lineHeight += this.lineHeight / 4.0D;
    }
    double widthScaleRatio = 1.0D;
    if (this.widthScale != 100) {
      widthScaleRatio = this.widthScale / 100.0D;
    }
    // For example, cw 40 at fontSize 12 gives 6.67; with widthScale 150 that is 10.0, plus
    // extraWidth 1 gives 11.0, and superscript halves it to 5.5. Underline or strikethrough halve
    // the scaled width first, matching the halved font size that drawInRect uses for them.
    for (int i = 0; i < this.charCount; i++)
    {
      this.advances[i] = (cw[i] * fontSize / this.baseFontSize);
      if ((this.underline) || (this.strikethrough)) {
        this.advances[i] /= 2.0D;
      }
      this.advances[i] = (this.advances[i] * widthScaleRatio + this.extraWidth);
      // Super- and subscript text is drawn at half size, as TextLayout2 does for script runs.
      if ((this.superscript) || (this.subscript)) {
        this.advances[i] /= 2.0D;
      }
    }
    return true;
  }
  
  @Override
  public final double[] getAdvances()
  {
    return this.advances;
  }
  
  @Override
  public final int getOverflowIndex()
  {
    return this.overflowIndex;
  }
  
  /**
   * Width is the sum of the advances from firstIndex up to, not including, lastIndex; height is
   * always lineHeight. sizeOut needs at least two entries.
   */
  public final boolean measureSpan(int firstIndex, int lastIndex, double[] sizeOut)
  {
    double width = 0.0D;
    for (int i = firstIndex; i < lastIndex; i++) {
      width += this.advances[i];
    }
    double height = this.lineHeight;
    sizeOut[0] = width;
    sizeOut[1] = height;
    return true;
  }
  
  /**
   * Measures the substring with the given metrics instead of the stored advances, then scales the
   * result by size / baseFontSize; height is again lineHeight.
   */
  public final boolean measureSpanScaled(int firstIndex, int lastIndex, double[] sizeOut, int size, FontMetrics fm)
  {
    double width = 0.0D;
    width = fm.stringWidth(new String(this.chars, firstIndex, lastIndex - firstIndex)) * size / this.baseFontSize;
    double height = this.lineHeight;
    sizeOut[0] = width;
    sizeOut[1] = height;
    return true;
  }
  
  /**
   * Widens the tab at lastIndex so the text after it starts at the next multiple of eight
   * tab-character widths, counted from firstIndex. With a tab advance of 5 the stop is 40: text 50
   * wide gives tabCount 1 and a new advance of 2 * 40 - 50 = 30, while text exactly 80 wide gets a
   * full 40.
   */
  public final void alignTab(int firstIndex, int lastIndex)
  {
    double currentWidth = 0.0D;
    for (int i = firstIndex; i < lastIndex; i++) {
      currentWidth += this.advances[i];
    }
    double tabWidth = this.advances[lastIndex] * 8.0D;
    int tabCount = (int)(currentWidth / tabWidth);
    if (currentWidth / tabWidth - tabCount == 0.0D) {
      this.advances[lastIndex] = tabWidth;
    } else {
      this.advances[lastIndex] = ((tabCount + 1) * tabWidth - currentWidth);
    }
  }
  
  /**
   * Lets package code replace one advance; index must be below the text length.
   */
  final void setAdvance(int index, double width)
  {
    this.advances[index] = width;
  }
  
  /**
   * Calls paintRun without word justification.
   */
  private final boolean drawSegment(Graphics g, double x, double y, int firstChar, int lastChar, boolean ul, boolean st, double scale, boolean measure)
  {
    return paintRun(g, x, y, firstChar, lastChar, ul, st, scale, measure, false);
  }
  
  /**
   * Draws the characters from firstChar up to, not including, lastChar, starting at (x, y), and
   * then any underline or strikethrough across the width drawn. It uses TextLayout for complex
   * script, whole strings for MeasuredGraphics or FloatGraphics, and per-character drawing for any
   * other graphics.
   */
  private final boolean paintRun(Graphics g, double x, double y, int firstChar, int lastChar, boolean ul, boolean st, double scale, boolean measure, boolean justify)
  {
    int dX = (int)x;
    int dY = (int)y;
    // With measure set, the origin is taken as unscaled and is multiplied by scale with rounding;
    // otherwise it is already in device units and is only truncated.
    if (measure)
    {
      dX = (int)(x * scale + 0.5D);
      dY = (int)(y * scale + 0.5D);
    }
    // t collects the exact scaled width, tt is its rounding, and w grows by the change in tt, so
    // positions never drift from the true total. Advances of 3.4 give t values of 3.4, 6.8 and
    // 10.2 and positions 3, 7 and 10, where adding rounded steps would give 3, 6 and 9.
    int dx = 0;
    double t = 0.0D;
    int w = 0;
    Graphics2D g2 = null;
    // Line height less ascent, rounded and then scaled; rotation 2 offsets x by this amount.
    double realLineHeight = Math.round(this.lineHeight - this.ascent);
    realLineHeight *= scale;
    if (this.complexScript)
    {
      // Trailing line breaks are dropped before shaping, and lastChar never moves below firstChar.
      while ((lastChar - 1 >= 0) && (lastChar > firstChar) && ((this.chars[(lastChar - 1)] == '\r') || (this.chars[(lastChar - 1)] == '\n'))) {
        lastChar--;
      }
      g2 = (Graphics2D)g;
      String s = new String(this.chars, firstChar, lastChar - firstChar);
      TextLayout tl = new TextLayout(s, g2.getFont(), g2.getFontRenderContext());
      if ((!this.transparent) && (this.highlightColor != null))
      {
        Color oldColor = g.getColor();
        g.setColor(this.highlightColor);
        // The highlight spans the shaped layout's bounds width and the ascent plus two, scaled.
        g.fillRect(dX, dY, (int)tl.getBounds().getWidth(), (int)((this.ascent + 2.0D) * scale));
        g.setColor(oldColor);
      }
      tl.draw(g2, dX, (float)(dY + this.ascent * scale));
      if (ul) {
        drawLine(g, dX, (int)(dY + (this.ascent + 2.0D) * scale), (int)(dX + tl.getBounds().getWidth()), (int)(dY + (this.ascent + 2.0D) * scale));
      }
      if (st) {
        drawLine(g, dX, (int)(dY + (this.ascent / 2.0D + 2.0D) * scale), (int)(dX + tl.getBounds().getWidth()), (int)(dY + (this.ascent / 2.0D + 2.0D) * scale));
      }
    }
    else
    {
      // This first pass only totals the width. It groups each character with the zero-advance
      // characters after it exactly as the drawing pass does, so the highlight spans the same
      // pixels; the counters are reset afterwards.
      if ((!this.transparent) && (this.highlightColor != null))
      {
        int charIndex = 0;
        int charLen = 0;
        Color oldColor = g.getColor();
        g.setColor(this.highlightColor);
        for (charIndex = firstChar; charIndex < lastChar; charIndex++)
        {
          charLen = 1;
          if ((this.chars[charIndex] != '\n') && (this.chars[charIndex] != '\t') && (this.chars[charIndex] != '\r')) {
            for (int i = charIndex + 1; (i < lastChar) && (this.advances[i] == 0.0D) && (this.chars[i] != '\n') && (this.chars[i] != '\t') && (this.chars[i] != '\r'); i++) {
              charLen++;
            }
          }
          for (int i = 0; i < charLen; i++) {
            t += this.advances[(charIndex + i)] * scale;
          }
          int tt = (int)(t + 0.5D);
          w += tt - dx;
          dx = tt;
          charIndex += charLen - 1;
        }
        // The rectangle follows the rotation: for 2 and 4 the width and height swap, and for 3 it
        // extends left and up from the origin.
        switch (this.rotation)
        {
        case 0: 
          g.fillRect(dX, dY, w + 1, (int)((this.ascent + 2.0D) * scale));
          break;
        case 2: 
          g.fillRect((int)(dX - 1.0D * scale), dY, (int)((this.ascent + 2.0D) * scale), w + 1);
          break;
        case 3: 
          g.fillRect(dX - w - 1, (int)(dY - (this.ascent + 2.0D) * scale), w, (int)((this.ascent + 2.0D) * scale));
          break;
        case 4: 
          g.fillRect((int)(dX + 1.0D * scale + 1.0D), dY - w - 1, (int)((this.ascent + 2.0D) * scale), w + 1);
          break;
        }
        dx = 0;
        w = 0;
        t = 0.0D;
        g.setColor(oldColor);
      }
      // These graphics take fractional positions, so the text between tabs or carriage returns is
      // drawn as whole strings rather than one character at a time.
      if (((g instanceof MeasuredGraphics)) || ((g instanceof FloatGraphics)))
      {
        FontMetrics lfm = null;
        while ((lastChar - 1 >= 0) && (lastChar > firstChar) && ((this.chars[(lastChar - 1)] == '\r') || (this.chars[(lastChar - 1)] == '\n'))) {
          lastChar--;
        }
        int realASC = 0;
        if ((g instanceof FloatGraphics)) {
          lfm = ((FloatGraphics)g).getFontMetrics(g.getFont());
        } else {
          lfm = ((MeasuredGraphics)g).getFontMetrics(g.getFont());
        }
        realASC = lfm.getAscent();
        int lastCharIndex = 0;
        String s2 = "";
        lastCharIndex = firstChar;
        // A space draws nothing, but its advance still adds to t, so each word starts where the
        // summed advances put it. A word runs from lastCharIndex up to the next space.
        if (justify)
        {
          // each word is drawn at its own position so stretched spaces take effect
          int charLen = 1;
          for (int charIndex = firstChar; charIndex < lastChar; charIndex++)
          {
            charLen = 1;
            if (this.chars[charIndex] == ' ')
            {
              lastCharIndex = charIndex + 1;
            }
            else if ((this.chars[charIndex] != '\n') && (this.chars[charIndex] != '\t') && (this.chars[charIndex] != '\r'))
            {
              for (int i = charIndex + 1; (i < lastChar) && (this.chars[i] != ' '); i++) {
                charLen++;
              }
              s2 = new String(this.chars, lastCharIndex, charLen);
              if ((g instanceof FloatGraphics))
              {
                ((FloatGraphics)g).drawString(s2, (float)dX + w, (float)(dY + this.ascent * scale));
              } else {
                ((MeasuredGraphics)g).drawString(s2, (float)x + w, (float)(dY + realASC * scale));
              }
            }
            for (int i = 0; i < charLen; i++) {
              t += this.advances[(charIndex + i)] * scale;
            }
            int tt = (int)(t + 0.5D);
            w += tt - dx;
            dx = tt;
            charIndex += charLen - 1;
          }
        }
        else
        {
          // The text before each tab or carriage return is drawn as one string. dRunTo then skips
          // the whole run of following tabs, carriage returns and newlines, and t takes in the
          // advances of both the text and those control characters.
          int tabIndex;
          for (tabIndex = firstChar; tabIndex < lastChar; tabIndex++) {
            if ((this.chars[tabIndex] == '\t') || (this.chars[tabIndex] == '\r'))
            {
              int dRunTo = tabIndex + 1;
              for (; (dRunTo < lastChar) && ((this.chars[dRunTo] == '\n') || (this.chars[dRunTo] == '\t') || (this.chars[dRunTo] == '\r')); dRunTo++) {}
              s2 = new String(this.chars, lastCharIndex, tabIndex - lastCharIndex);
              if ((g instanceof FloatGraphics))
              {
                ((FloatGraphics)g).drawString(s2, (float)dX + w, (float)(dY + this.ascent * scale));
              } else if (this.usingFallback)
              {
                // Within the text piece, each change of font index draws the run so far in that
                // run's font at the current size and moves w past it; the last run is drawn after
                // the loop.
                Font f = g.getFont();
                int size = f.getSize();
                int fontStyle = f.getStyle();
                int fontIndex = 0;
                int segStart = lastCharIndex;
                for (int i = lastCharIndex; i < tabIndex; i++)
                {
                  if (fontIndex != this.fontIndexes[i])
                  {
                    String name = this.fontNames.get(fontIndex).toString();
                    g.setFont(new Font(name, fontStyle, size));
                    s2 = new String(this.chars, segStart, i - segStart);
                    ((MeasuredGraphics)g).drawString(s2, (float)x + w, (float)(dY + realASC * scale));
                    for (int j = segStart; j < i; j++) {
                      t += this.advances[j] * scale;
                    }
                    int tt = (int)(t + 0.5D);
                    w += tt - dx;
                    dx = tt;
                    segStart = i;
                    fontIndex = this.fontIndexes[i];
                  }
                }
                if (segStart < tabIndex)
                {
                  String name = this.fontNames.get(fontIndex).toString();
                  g.setFont(new Font(name, fontStyle, size));
                  s2 = new String(this.chars, segStart, tabIndex - segStart);
                  ((MeasuredGraphics)g).drawString(s2, (float)x + w, (float)(dY + realASC * scale));
                }
                // lastCharIndex moves to the start of the last run, so the summing below adds only
                // that run's advances; the earlier runs were already added.
                lastCharIndex = segStart;
              }
              else
              {
                ((MeasuredGraphics)g).drawString(s2, (float)x + w, (float)(dY + realASC * scale));
              }
              for (int j = lastCharIndex; j < dRunTo; j++) {
                t += this.advances[j] * scale;
              }
              int tt = (int)(t + 0.5D);
              w += tt - dx;
              dx = tt;
              lastCharIndex = dRunTo;
              tabIndex = dRunTo - 1;
            }
          }
          // Text after the last control run is drawn the same way; tabIndex equals lastChar here.
          s2 = new String(this.chars, lastCharIndex, tabIndex - lastCharIndex);
          if ((g instanceof FloatGraphics))
          {
            ((FloatGraphics)g).drawString(s2, (float)dX + w, (float)(dY + this.ascent * scale));
          } else if (this.usingFallback)
          {
            Font f = g.getFont();
            int size = f.getSize();
            int fontStyle = f.getStyle();
            int fontIndex = 0;
            int segStart = lastCharIndex;
            for (int i = lastCharIndex; i < tabIndex; i++)
            {
              if (fontIndex != this.fontIndexes[i])
              {
                String name = this.fontNames.get(fontIndex).toString();
                g.setFont(new Font(name, fontStyle, size));
                s2 = new String(this.chars, segStart, i - segStart);
                ((MeasuredGraphics)g).drawString(s2, (float)x + w, (float)(dY + realASC * scale));
                for (int j = segStart; j < i; j++) {
                  t += this.advances[j] * scale;
                }
                int tt = (int)(t + 0.5D);
                w += tt - dx;
                dx = tt;
                segStart = i;
                fontIndex = this.fontIndexes[i];
              }
            }
            if (segStart < tabIndex)
            {
              String name = this.fontNames.get(fontIndex).toString();
              g.setFont(new Font(name, fontStyle, size));
              s2 = new String(this.chars, segStart, tabIndex - segStart);
              ((MeasuredGraphics)g).drawString(s2, (float)x + w, (float)(dY + realASC * scale));
            }
            lastCharIndex = segStart;
          }
          else
          {
            ((MeasuredGraphics)g).drawString(s2, (float)x + w, (float)(dY + realASC * scale));
          }
          for (int j = lastCharIndex; j < lastChar; j++) {
            t += this.advances[j] * scale;
          }
          // w is set from the full total so that underline and strikethrough span the whole run.
          w = (int)(t + 0.5D);
        }
      }
      else {
        // Each character is drawn together with the zero-advance characters that follow it, such
        // as a vowel sign merged during measuring, at the rounded running position. Control
        // characters are not drawn, but their advances still move the position.
        for (int charIndex = firstChar; charIndex < lastChar; charIndex++)
        {
          int charsToDraw = 1;
          if ((this.chars[charIndex] != '\n') && (this.chars[charIndex] != '\t') && (this.chars[charIndex] != '\r'))
          {
            for (int i = charIndex + 1; (i < lastChar) && (this.advances[i] == 0.0D) && (this.chars[i] != '\n') && (this.chars[i] != '\t') && (this.chars[i] != '\r'); i++) {
              charsToDraw++;
            }
            // The origin follows the rotation: 0 steps right along the baseline, 2 steps down, 3
            // steps left above the origin and 4 steps up.
            switch (this.rotation)
            {
            case 0: 
              g.drawString(new String(this.chars, charIndex, charsToDraw), dX + w, (int)(dY + this.ascent * scale));
              break;
            case 2: 
              g.drawString(new String(this.chars, charIndex, charsToDraw), (int)(dX + realLineHeight), dY + w);
              break;
            case 3: 
              g.drawString(new String(this.chars, charIndex, charsToDraw), dX - w, (int)(dY - this.ascent * scale));
              break;
            case 4: 
              g.drawString(new String(this.chars, charIndex, charsToDraw), (int)(dX + this.lineHeight * scale), dY - w);
            }
          }
          for (int i = 0; i < charsToDraw; i++) {
            t += this.advances[(charIndex + i)] * scale;
          }
          int tt = (int)(t + 0.5D);
          w += tt - dx;
          dx = tt;
          charIndex += charsToDraw - 1;
        }
      }
      // For rotation 0 the underline runs the ascent plus two below the top, along the total width
      // w; FloatGraphics draws it through UnderlineDrawer instead of Graphics.drawLine.
      if (ul)
      {
        switch (this.rotation)
        {
        case 0: 
          if ((g instanceof FloatGraphics)) {
            UnderlineDrawer.drawLine(g, dX, (int)(dY + (this.ascent + 2.0D) * scale), dX + w, (int)(dY + (this.ascent + 2.0D) * scale), (int)(0.5D * scale), 0, 0, 0, 0);
          } else {
            drawLine(g, dX, (int)(dY + (this.ascent + 2.0D) * scale), dX + w, (int)(dY + (this.ascent + 2.0D) * scale));
          }
          break;
        case 2: 
          drawLine(g, (int)(dX - 1.0D * scale), dY + 2, (int)(dX - 1.0D * scale), dY + w);
          break;
        case 3: 
          drawLine(g, dX, (int)(dY - (this.ascent + 2.0D) * scale), dX - w, (int)(dY - (this.ascent + 2.0D) * scale));
          break;
        case 4: 
          drawLine(g, (int)(dX + 1.0D * scale), dY, (int)(dX + 1.0D * scale), dY - w);
        }
      }
      // For rotation 0 the strikethrough sits half the ascent plus two below the top, and it
      // follows the same orientation rules as the underline.
      if (st) {
        switch (this.rotation)
        {
        case 0: 
          drawLine(g, dX, (int)(dY + (this.ascent / 2.0D + 2.0D) * scale), dX + w, (int)(dY + (this.ascent / 2.0D + 2.0D) * scale));
          break;
        case 2: 
          drawLine(g, (int)((dX - 1 + this.ascent / 2.0D) * scale), dY + 2, (int)((dX - 1 + this.ascent / 2.0D) * scale), dY + w);
          break;
        case 3: 
          drawLine(g, dX, (int)(dY - (this.ascent / 2.0D + 2.0D) * scale), dX - w, (int)(dY - (this.ascent / 2.0D + 2.0D) * scale));
          break;
        case 4: 
          drawLine(g, (int)(dX - this.lineHeight / 2.0D * scale + 1.0D * scale), dY, (int)(dX - this.lineHeight / 2.0D * scale + 1.0D * scale), dY - w);
        }
      }
    }
    return true;
  }
  
  /**
   * Draws one stacked column from top to bottom, firstChar to lastChar inclusive. Wide characters
   * stay upright and each takes lineHeight; all others use a font turned by 90 degrees and take
   * their own advance. Spaces are not drawn but still advance the position.
   */
  private final boolean paintRotated(Graphics g, int x, double y, int firstChar, int lastChar, boolean ul, boolean st, double scale)
  {
    int dX = (int)(x * scale + 0.5D);
    int dY = (int)(y * scale + 0.5D);
    int dx = 0;
    double t = 0.0D;
    int w = 0;
    boolean doDraw = false;
    double dcWidth = 0.0D;
    Font realSizeFont = g.getFont();
    Font rotateFont = null;
    double realLineHeight = Math.round(this.lineHeight - this.ascent);
    for (int charIndex = firstChar; charIndex <= lastChar; charIndex++)
    {
      if ((this.chars[charIndex] != '\n') && (this.chars[charIndex] != '\t') && (this.chars[charIndex] != '\r'))
      {
        // wide characters stay upright, all others are turned by 90 degrees
        if (isWideChar(this.chars[charIndex]))
        {
          // doDraw records that the turned font is set, so setFont runs only when the kind of
          // character changes.
          if (doDraw) {
            g.setFont(realSizeFont);
          }
          g.drawString(new String(this.chars, charIndex, 1), dX, (int)(dY + this.ascent * scale) + w);
          dcWidth = this.lineHeight;
          doDraw = false;
        }
        else
        {
          // The turned font is derived once per column and reused.
          if (rotateFont == null)
          {
            AffineTransform af = new AffineTransform();
            af.rotate(Math.toRadians(90.0D), 0.0D, 0.0D);
            rotateFont = realSizeFont.deriveFont(af);
          }
          if (!doDraw) {
            g.setFont(rotateFont);
          }
          if (this.chars[charIndex] != ' ') {
            g.drawString(new String(this.chars, charIndex, 1), (int)(dX + realLineHeight * scale), dY + w);
          }
          dcWidth = this.advances[charIndex];
          doDraw = true;
        }
      }
      if (this.chars[charIndex] == '\t') {
        dcWidth = this.advances[charIndex];
      }
      t += dcWidth * scale;
      int tt = (int)(t + 0.5D);
      w += tt - dx;
      dx = tt;
    }
    if (ul) {
      drawLine(g, dX, dY + 2, dX, dY + w);
    }
    if (st) {
      drawLine(g, (int)(dX + this.lineHeight / 2.0D * scale), dY + 2, (int)(dX + this.lineHeight / 2.0D * scale), dY + w);
    }
    // Puts the caller's font back.
    g.setFont(realSizeFont);
    return true;
  }
  
  // Hangul, CJK and Japanese kana ranges
  private boolean isWideChar(char c)
  {
    if (((c >= '\uac00') && (c <= '\ud7af')) || ((c >= '\u3130') && (c <= '\u318f')) || ((c >= '\u2e80') && (c <= '\u2eff'))
      || ((c >= '\u3000') && (c <= '\u303f')) || ((c >= '\u31c0') && (c <= '\u31ef')) || ((c >= '\u3200') && (c <= '\u32ff'))
      || ((c >= '\u3300') && (c <= '\u33ff')) || ((c >= '\u3400') && (c <= '\u4dbf')) || ((c >= '\u4e00') && (c <= '\u9fbf'))
      || ((c >= '\uf900') && (c <= '\ufaff')) || ((c >= '\ufe30') && (c <= '\ufe4f')) || ((c >= '\u3040') && (c <= '\u309f'))
      || ((c >= '\u30a0') && (c <= '\u30ff'))) {
      return true;
    }
    return false;
  }
  
  /**
   * Draws the measured text inside r. alignX and alignY 1 centre, 2 align to the far side, and 3
   * and 4 ask for word justification and distribution, as the branches below use them. The
   * caller's font is restored at the end.
   */
  @Override
  public final void drawInRect(Graphics g, Rectangle r, int alignX, int alignY, boolean ul, boolean st, double scale, boolean measure, boolean justify)
  {
    Font f = g.getFont();
    // A zero or negative font size draws nothing.
    if (f.getSize() <= 0) {
      return;
    }
    Font realSizeFont = null;
    int fs = f.getSize();
    // For graphics other than MeasuredGraphics, the size goes through the FontSizes scaled form,
    // is halved for underline or strikethrough like the advances, is multiplied by scale with
    // rounding and is set on g before measuring.
    if (!(g instanceof MeasuredGraphics))
    {
      fs = FontSizes.toScaledSize(fs);
      if ((this.underline) || (this.strikethrough)) {
        fs = (int)(fs / 2.0D);
      }
      realSizeFont = f.deriveFont((float)FontSizes.fromScaledSize((int)(fs * scale + 0.5D)));
      g.setFont(realSizeFont);
    }
    else if ((this.underline) || (this.strikethrough))
    {
      realSizeFont = f.deriveFont((float)Math.round(f.getSize() / 2.0D));
    }
    else
    {
      realSizeFont = f;
    }
    // Empty text restores the font and stops.
    if (this.chars.length == 0) {
      g.setFont(f);
      return;
    }
    float xx = r.x;
    double yy = r.y;
    int boxWidth = r.width;
    int boxHeight = r.height;
    boolean distribute = false;
    boolean justifyWords = false;
    // Rotations 2 and 4 turn the font and swap the roles of the axes, so justification and
    // distribution come from alignY; for 0 and 3 they come from alignX.
    if ((this.rotation == 2) || (this.rotation == 4))
    {
      AffineTransform af = new AffineTransform();
      if (this.rotation == 2) {
        af.rotate(Math.toRadians(90.0D), 0.0D, 0.0D);
      } else if (this.rotation == 4) {
        af.rotate(Math.toRadians(270.0D), 0.0D, 0.0D);
      }
      realSizeFont = realSizeFont.deriveFont(af);
      if (alignY == 3) {
        justifyWords = true;
      }
      if (alignY == 4) {
        distribute = true;
      }
    }
    else
    {
      if (this.rotation == 3)
      {
        AffineTransform af = new AffineTransform();
        af.rotate(Math.toRadians(180.0D), 0.0D, 0.0D);
        realSizeFont = realSizeFont.deriveFont(af);
      }
      if (alignX == 3) {
        justifyWords = true;
      }
      if (alignX == 4) {
        distribute = true;
      }
    }
    int measuredHeight = 0;
    // Only rotation 1 is handled in this branch; other codes outside 0 to 4 draw nothing.
    if ((this.rotation != 0) && (this.rotation != 2) && (this.rotation != 3) && (this.rotation != 4))
    {
      if (this.rotation == 1)
      {
        // stacked text: characters run top to bottom in columns placed right to left
        int lineStart = 0;
        int lineEnd = 0;
        double columnHeight = 0.0D;
        // Allows one column per lineHeight of box width: a box 100 wide with lineHeight 24 gives 4
        // columns, and text past the last column is not drawn.
        int maxColumns = (int)Math.floor(boxWidth / this.lineHeight);
        int[][] columns = new int[maxColumns][2];
        double[] columnHeights = new double[maxColumns];
        int columnCount = 0;
        boolean justifyColumns = alignY == 3;
        boolean atColumnStart = true;
        // Tabs widened and spaces stretched below hold for this drawing only; the measured
        // advances are put back at its end, so the next drawing starts from them again.
        double[] measuredAdvances = this.advances.clone();
        // Splits the text into columns. A character that would push the column past boxHeight
        // starts a new one, and a newline or carriage return ends the current one. With alignY 3,
        // leading and trailing spaces of each column are skipped.
        for (int i = 0; i < this.chars.length; i++)
        {
          if ((justifyColumns) && (atColumnStart))
          {
            if (this.chars[i] == ' ')
            {
              lineStart++;
              continue;
            }
            atColumnStart = false;
          }
          if ((this.chars[i] != '\n') && (this.chars[i] != '\r'))
          {
            if (this.chars[i] == '\t') {
              alignTab(lineStart, i);
            }
            double charHeight;
            if (isWideChar(this.chars[i])) {
              charHeight = this.lineHeight;
            } else {
              charHeight = this.advances[i];
            }
            if (columnHeight + charHeight > boxHeight)
            {
              lineEnd = i - 1;
              if (justifyColumns) {
                for (int j = lineEnd; (j >= lineStart) && (this.chars[j] == ' '); j--)
                {
                  columnHeight -= this.advances[j];
                  lineEnd--;
                }
              }
              columns[columnCount][0] = lineStart;
              columns[columnCount][1] = lineEnd;
              columnHeights[columnCount] = columnHeight;
              if (++columnCount == maxColumns) {
                break;
              }
              lineStart = i;
              columnHeight = charHeight;
              if (justifyColumns) {
                if (this.chars[i] == ' ')
                {
                  lineStart++;
                  columnHeight = 0.0D;
                  atColumnStart = true;
                }
                else
                {
                  atColumnStart = false;
                }
              }
            }
            else
            {
              columnHeight += charHeight;
            }
          }
          else
          {
            lineEnd = i - 1;
            if (justifyColumns) {
              for (int j = lineEnd; (j >= lineStart) && (this.chars[j] == ' '); j--)
              {
                columnHeight -= this.advances[j];
                lineEnd--;
              }
            }
            columns[columnCount][0] = lineStart;
            columns[columnCount][1] = lineEnd;
            columnHeights[columnCount] = columnHeight;
            if (++columnCount == maxColumns) {
              break;
            }
            lineStart = i;
            columnHeight = 0.0D;
            atColumnStart = true;
          }
        }
        // Text after the last break forms a final column when a column slot is still free.
        if ((columnCount != maxColumns) && (lineEnd < this.chars.length - 1))
        {
          columns[columnCount][0] = lineStart;
          columns[columnCount][1] = this.chars.length - 1;
          columnHeights[columnCount] = columnHeight;
          columnCount++;
        }
        // Columns are placed right to left from xx. alignX 2 starts at the right edge, 1 centres
        // the block of columns, and 0 starts totalWidth in from the left; totalWidth is
        // columnCount * lineAdvance less one extraHeight.
        if (alignX != 2)
        {
          int totalWidth = (int)(columnCount * this.lineAdvance) - this.extraHeight;
          if (totalWidth < boxWidth) {
            if (alignX == 1) {
              xx += (boxWidth + totalWidth) / 2;
            } else if (alignX == 0) {
              xx += totalWidth;
            }
          }
        }
        else
        {
          xx += r.width;
        }
        g.setFont(realSizeFont);
        // Each column's x is the current right edge minus lineHeight, and it moves left by
        // lineAdvance for each further column.
        int columnX = (int)(xx - this.lineHeight);
        int columnY = (int)yy;
        for (int i = 0; i < columnCount; i++)
        {
          int first = columns[i][0];
          int last = columns[i][1];
          // alignY 1 centres each column vertically and 2 puts it at the bottom. When a column is
          // not shorter than the box, columnY keeps the value it had.
          if (alignY != 0)
          {
            if (columnHeights[i] < boxHeight) {
              if (alignY == 1) {
                columnY = (int)(yy + (boxHeight - columnHeights[i]) / 2.0D);
              } else if (alignY == 2) {
                columnY = (int)(yy + (boxHeight - columnHeights[i]));
              } else if (alignY == 3)
              {
                // spread the free height over the spaces of the column
                double textHeight = 0.0D;
                int spaceCount = 0;
                int[] spaces = new int[last - first + 1];
                for (int j = first; j <= last; j++) {
                  if (this.chars[j] == ' ') {
                    spaces[spaceCount++] = j;
                  } else if (isWideChar(this.chars[j])) {
                    textHeight += this.lineHeight;
                  } else {
                    textHeight += this.advances[j];
                  }
                }
                // A box 200 high holding 160 of text and 4 spaces gives each space a height of 10.
                if (spaceCount > 0)
                {
                  // Overwrites the spaces' advances until the end of this drawing.
                  double spaceHeight = (boxHeight - textHeight) / spaceCount;
                  for (int j = 0; j < spaceCount; j++) {
                    this.advances[spaces[j]] = spaceHeight;
                  }
                }
              }
            }
          }
          else
          {
            columnY = (int)yy;
          }
          paintRotated(g, columnX, columnY, first, last, ul, st, scale);
          columnX = (int)(columnX - this.lineAdvance);
        }
        System.arraycopy(measuredAdvances, 0, this.advances, 0, this.advances.length);
      }
    }
    else
    {
      // Fills the line ranges, widths and visibleLines for this box before drawing; measuring uses
      // g's current font, since realSizeFont is set only afterwards.
      measuredHeight = measureHeightDetailed(g, r, false, justifyWords, distribute, justify);
      g.setFont(realSizeFont);
      if (this.rotation == 0)
      {
        if ((alignY != 0) && (measuredHeight < boxHeight)) {
          if (alignY == 1) {
            yy += (boxHeight - measuredHeight) / 2;
          } else if (alignY == 2) {
            yy += (boxHeight - measuredHeight);
          }
        }
        int dy = (int)yy;
        int dx = (int)xx;
        float t = 0.0F;
        // Stops once a line's bottom, measured from the aligned start, would reach boxHeight. With
        // lineAdvance 22, lineHeight 20 and boxHeight 60, lines start at 0 and 22, and the third
        // at 44 would end at 64, so two lines are drawn.
        for (int i = 0; i < this.visibleLines; i++)
        {
          if (yy - dy + this.lineHeight - 0.001D >= boxHeight) {
            break;
          }
          int lineStart = this.lineRanges[(i * 2 + 0)];
          int lineEnd = this.lineRanges[(i * 2 + 1)];
          float llw = 0.0F;
          if (this.complexScript)
          {
            llw = this.lineWidths[i];
          }
          else if ((g instanceof MeasuredGraphics))
          {
            // For centre or right alignment with MeasuredGraphics, the line is measured again as a
            // string without its trailing line breaks, and that width sets the offset.
            if ((alignX != 1) && (alignX != 2))
            {
              llw = this.lineWidths[i];
            }
            else
            {
              int las = lineEnd;
              for (; (las - 1 >= 0) && ((this.chars[(las - 1)] == '\r') || (this.chars[(las - 1)] == '\n')); las--) {}
              String s = "";
              if ((lineStart >= 0) && (las - lineStart >= 0))
              {
                s = new String(this.chars, lineStart, las - lineStart);
                llw = ((MeasuredGraphics)g).stringWidth(s);
              }
              else
              {
                llw = 0.0F;
              }
            }
          }
          else
          {
            llw = this.lineWidths[i];
          }
          // Empty lines draw nothing but still move yy down by lineAdvance.
          if (llw > 0.0F)
          {
            if (alignX == 1) {
              xx = dx + (boxWidth - llw) / 2.0F;
            } else if (alignX == 2) {
              xx = dx + boxWidth - llw;
            }
            paintRun(g, xx, yy, lineStart, lineEnd, ul, st, scale, measure, alignX == 3);
          }
          yy += this.lineAdvance;
        }
      }
      else if (this.rotation == 3)
      {
        // Text turned by 180 degrees is laid out upward: yy moves to where the first line sits,
        // each later line is lineAdvance higher, and drawing stops once dy goes below zero.
        if (alignY != 2)
        {
          if (measuredHeight < boxHeight) {
            if (alignY == 1) {
              yy += measuredHeight + (boxHeight - measuredHeight) / 2;
            } else if (alignY == 0) {
              yy += measuredHeight;
            }
          }
        }
        else {
          yy += r.height;
        }
        int dx = (int)xx;
        int i = 0;
        for (int dy = (int)yy; (i < this.visibleLines) && (dy >= 0); dy -= this.lineAdvance)
        {
          int lineStart = this.lineRanges[(i * 2 + 0)];
          int lineEnd = this.lineRanges[(i * 2 + 1)];
          if ((this.complexScript) && ((alignX == 1) || (alignX == 2)))
          {
            FontMetrics lfm = g.getFontMetrics();
            int ow = lfm.stringWidth(new String(this.chars, lineStart, lineEnd - lineStart));
            this.lineWidths[i] = ((int)(ow / scale));
          }
          // dx is the line's right end, because the turned text runs leftward from it.
          if (alignX == 1) {
            dx = (int)(xx + (boxWidth - this.lineWidths[i]) / 2 + this.lineWidths[i]);
          } else if (alignX == 0) {
            dx = (int)(xx + this.lineWidths[i]);
          } else {
            dx = (int)(xx + boxWidth);
          }
          drawSegment(g, dx, dy, lineStart, lineEnd, ul, st, scale, true);
          i++;
        }
      }
      else if ((this.rotation == 2) || (this.rotation == 4))
      {
        // Rotation 2 places lines right to left and rotation 4 left to right, with measuredHeight
        // as the total width of the lines.
        if (this.rotation == 2)
        {
          if (alignX != 2)
          {
            if (measuredHeight < boxWidth) {
              if (alignX == 1) {
                xx += (boxWidth + measuredHeight) / 2;
              } else if (alignX == 0) {
                xx += measuredHeight;
              }
            }
          }
          else {
            xx += r.width;
          }
        }
        else if (this.rotation == 4)
        {
          if (alignX != 0)
          {
            if (measuredHeight < boxWidth) {
              if (alignX == 1) {
                xx += (boxWidth - measuredHeight) / 2;
              } else if (alignX == 2) {
                xx += boxWidth - measuredHeight;
              }
            }
          }
          else {
            xx = r.x;
          }
        }
        int dx = (int)(xx - this.lineHeight);
        int dy = (int)yy;
        if (this.rotation == 4) {
          dx = (int)(xx + this.lineAdvance);
          dy = (int)yy + r.height;
        }
        
        // Stops when dx would go negative. Lines run down the box for rotation 2 and up from its
        // bottom for rotation 4, and alignY shifts each line by its own width.
        for (int i = 0; (i < this.visibleLines) && (dx - 0.001D >= 0.0D); i++)
        {
          int lineStart = this.lineRanges[(i * 2 + 0)];
          int lineEnd = this.lineRanges[(i * 2 + 1)];
          if ((this.complexScript) && ((alignX == 1) || (alignX == 2)))
          {
            FontMetrics lfm = g.getFontMetrics();
            int ow = lfm.stringWidth(new String(this.chars, lineStart, lineEnd - lineStart));
            this.lineWidths[i] = ((int)(ow / scale));
          }
          if (this.rotation == 2)
          {
            if (alignY != 0) {
              if (this.lineWidths[i] < boxHeight) {
                if (alignY == 1) {
                  dy = (int)(yy + (boxHeight - this.lineWidths[i]) / 2);
                } else if (alignY == 2) {
                  dy = (int)(yy + (boxHeight - this.lineWidths[i]));
                }
              }
            }
            else {
              dy = (int)yy;
            }
          }
          else if (this.rotation == 4)
          {
            if (alignY != 2) {
              if (this.lineWidths[i] < boxHeight) {
                if (alignY == 1) {
                  dy = (int)(yy + boxHeight - (boxHeight - this.lineWidths[i]) / 2);
                } else if (alignY == 0) {
                  dy = (int)(yy + this.lineWidths[i]);
                }
              }
            }
            else {
              dy = (int)yy + r.height;
            }
          }
          drawSegment(g, dx, dy, lineStart, lineEnd, ul, st, scale, true);
          if (this.rotation == 4) {
            dx = (int)(dx + this.lineAdvance);
          } else {
            dx = (int)(dx - this.lineAdvance);
          }
        }
      }
    }
    g.setFont(f);
  }
  
  @Override
  public final int measureHeight(Graphics g, Rectangle rect, boolean useWidths)
  {
    return measureHeightDetailed(g, rect, useWidths, false, false, false);
  }
  
  // Breaks the text into lines that fit the box and records each line's range and width.
  public final int measureHeightDetailed(Graphics g, Rectangle rect, boolean useWidths, boolean justifyWords, boolean distribute, boolean justify)
  {
    Font realSizeFont = g.getFont();
    int fs = realSizeFont.getSize();
    // For complex script, g is set to the own font at baseFontSize, so the line breaker gets
    // metrics at that size.
    if (this.complexScript)
    {
      realSizeFont.deriveFont((float)FontSizes.fromScaledSize(FontSizes.toScaledSize(realSizeFont.getSize())));
      g.setFont(new Font(realSizeFont.getFontName(), realSizeFont.getStyle(), this.baseFontSize));
    }
    if (this.chars.length == 0) {
      return 0;
    }
    // fs is the font size read before any change above.
    TextBlockLineBreaker lb = new TextBlockLineBreaker(this, this.chars, this.charCount, justifyWords, distribute, justify, fs, g.getFontMetrics());
    int width = rect.width;
    int height = rect.height;
    // For rotations 2 and 4 the lines run along the box height, so width and height swap.
    if ((this.rotation == 2) || (this.rotation == 4))
    {
      width = rect.height;
      height = rect.width;
    }
    float y = 0.0F;
    int lastCanOverflowIndex = 0;
    this.overflowIndex = -1;
    this.visibleLines = 0;
    // Sizes the line slots for as many lines as can start within the height: a height of 100 with
    // lineAdvance 30 gives 3, plus 1 for the remainder, so 4 slots.
    this.lineCount = ((int)(height / this.lineAdvance) + (height % this.lineAdvance > 0.0D ? 1 : 0));
    this.lineRanges = new int[this.lineCount * 2];
    this.lineWidths = new int[this.lineCount];
    this.lineBounds = new boolean[this.lineCount];
    for (int i = 0; i < this.lineCount; i++) {
      this.lineBounds[i] = false;
    }
    int[] range = new int[2];
    int i = 0;
    // A zero height gives no slots, so no lines are broken.
    if (this.lineRanges.length == 0) {
      g.setFont(realSizeFont);
      return 0;
    }
    // Each line from the breaker either fits, which raises visibleLines, or sets overflowIndex to
    // the end of the last line that fit. Without useWidths measuring stops at the first overflow;
    // with it, later lines still add to the returned height.
    while (lb.nextLine(this, width, range))
    {
      // An empty range ends measuring and reports the full box height.
      if (range[0] == range[1])
      {
        g.setFont(realSizeFont);
        return height;
      }
      if (y + this.lineHeight - 0.001D >= height)
      {
        this.overflowIndex = lastCanOverflowIndex;
        if (!useWidths) {
          break;
        }
      }
      else {
        this.visibleLines += 1;
      }
      if ((this.visibleLines < this.lineCount) && (this.visibleLines != 0)) {
        this.lineBounds[(this.visibleLines - 1)] = lb.lineBound;
      } else if (this.visibleLines == 0) {
        this.lineBounds[0] = lb.lineBound;
      }
      if (i < this.lineCount)
      {
        this.lineRanges[(i * 2 + 0)] = range[0];
        this.lineRanges[(i * 2 + 1)] = range[1];
        this.lineWidths[i] = ((int)lb.lineWidth);
        if (this.overflowIndex < 0) {
          lastCanOverflowIndex = range[1];
        }
      }
      y = (float)(y + this.lineAdvance);
      i++;
    }
    // Returns the stacked height less the final gap: 3 lines with lineHeight 20 and extraHeight 2
    // give 66 - 2 = 64.
    float diff = y - this.extraHeight;
    g.setFont(realSizeFont);
    return (int)Math.ceil(diff);
  }
  
  private final void drawLine(Graphics g, int x1, int y1, int x2, int y2)
  {
    g.drawLine(x1, y1, x2, y2);
  }
  
  /**
   * Compares the upper-cased name against ReservedNames.fontList.
   */
  public final boolean isNotReserved(String fontName)
  {
    return !ReservedNames.fontList.contains(fontName.toUpperCase());
  }
  
  @Override
  public final void setFallbackResolver(FontFallbackResolver resolver)
  {
    this.fallbackResolver = resolver;
  }
  
  /**
   * These static accessors give package code read access to measuring state; the arrays are
   * returned as they are, so changes made through them reach this block.
   */
  static final boolean isComplexScript(TextBlock block)
  {
    return block.complexScript;
  }
  
  static final int visibleLineCount(TextBlock block)
  {
    return block.visibleLines;
  }
  
  static final boolean[] lineBoundsOf(TextBlock block)
  {
    return block.lineBounds;
  }
  
  static final double[] advancesOf(TextBlock block)
  {
    return block.advances;
  }
}
