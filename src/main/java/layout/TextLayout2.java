package layout;

import html.layout.FontFallbackResolver;

import app.report.TextStyleList;
import app.report.TextStyleSpan;

import pdfwriter.MeasuredGraphics;

import sql.parse.ReservedNames;

import com.quadebex.common.util.SizeConverter;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Lays out text, remembering the font, color, underline, strike-through, highlight,
 * superscript and subscript of each character.
 */
public class TextLayout2 implements LayoutBlock {

  private char[] chars;
  private int textLength;
  private static Graphics scratchGraphics;

  private int lineSpacing = 0;

  public static Hashtable fontMetricsCache = new Hashtable();

  private TextStyleList block = null;

  // These arrays remember some properties of each character

  private double ascent;
  private double lineHeight;
  private double descent;
  private double fontDescent;

  private ArrayList colors = new ArrayList();
  private ArrayList fonts = new ArrayList();

  private double[] glyphWidths;
  private double[] ascents;
  private double[] descents;
  private int[] fontIndices;
  private int[] colorIndices;
  /**
   * These single -1 placeholders are replaced by text-sized arrays in both constructors; -1 means
   * unset.
   */
  private int[] underlineFlags = new int[]{-1};
  private int[] strikeFlags = new int[]{-1};
  private int[] highlightIndices;
  private int[] highlightFlags = new int[]{-1};
  private int[] superscriptFlags = new int[]{-1};
  private int[] subscriptFlags = new int[]{-1};

  // These arrays define the individual lines

  private int[] lineRanges;
  private int maxLines;
  private int lineCount;
  private int[] lineWidths;
  private boolean[] lineHasBreak;

  // other

  private int rotation = 0;

  private Color highlightColor = null;
  private boolean noHighlight = true;
  private boolean underline = false;
  private boolean strikethrough = false;
  private boolean superscript = false;
  private boolean subscript = false;

  int baseSize = 72;

  //
  // Constructor
  //

  public TextLayout2(String text, TextStyleList block) {
    chars = text.toCharArray();
    textLength = text.length();

    this.block = block;

    glyphWidths = new double[textLength];
    ascents = new double[textLength];
    descents = new double[textLength];
    colorIndices = new int[textLength];
    fontIndices = new int[textLength];
    underlineFlags = new int[textLength];
    strikeFlags = new int[textLength];
    highlightIndices = new int[textLength];
    highlightFlags = new int[textLength];
    superscriptFlags = new int[textLength];
    subscriptFlags = new int[textLength];
  }

  public TextLayout2(String text, int lineSpacing, TextStyleList block) {
    chars = text.toCharArray();
    textLength = text.length();

    this.lineSpacing = lineSpacing;
    this.block = block;

    glyphWidths = new double[textLength];
    ascents = new double[textLength];
    descents = new double[textLength];
    colorIndices = new int[textLength];
    fontIndices = new int[textLength];
    underlineFlags = new int[textLength];
    strikeFlags = new int[textLength];
    highlightIndices = new int[textLength];
    highlightFlags = new int[textLength];
    superscriptFlags = new int[textLength];
    subscriptFlags = new int[textLength];
  }


  /**
   * This method will clear out all of the layout attributes for this layout.
   */
  @Override
  public final void release() {
    // After clear the layout holds no per-character data, and any later measure or draw call
    // dereferences null.
    chars = null;
    glyphWidths = null;
    ascents = null;
    descents = null;
    colorIndices = null;
    fontIndices = null;
    underlineFlags = null;
    strikeFlags = null;
    highlightIndices = null;
    highlightFlags = null;
    superscriptFlags = null;
    subscriptFlags = null;
  }


  @Override
  public final void setRotation(int direction) {
    rotation = direction;
  }

  @Override
  public final void setHighlightColor(Color highlightColor) {
    // A null color forces no highlight; a non-null color leaves the flag unchanged.
    this.highlightColor = highlightColor;
    if (highlightColor == null) noHighlight = true;
  }

  @Override
  public final void setTransparent(boolean noHighlight) {
    this.noHighlight = noHighlight;
  }

  @Override
  public final void setUnderline(boolean underline) {
    this.underline = underline;
  }

  @Override
  public final void setStrikethrough(boolean strikethrough) {
    this.strikethrough = strikethrough;
  }

  /**
   * Default super- and subscript for text the run list leaves unset.
   */
  @Override
  public final void setSuperscript(boolean superscript) {
    this.superscript = superscript;
  }

  @Override
  public final void setSubscript(boolean subscript) {
    this.subscript = subscript;
  }

  /**
   * Returns total width of all glyphs in this layout
   */
  @Override
  public final int getTextWidth() {
    // The sum is kept as a float and truncated, so widths 2.6 and 2.6 give 5.
    float width = 0;
    for (int i = 0; i < textLength; i++) {
      width += glyphWidths[i];
    }
    return (int) width;
  }

  /**
   * Measures the glyphs from <code>from</code> through <code>thru</code> into <code>gw</code>.
   */
  public final void measureGlyphs(FontMetrics fm, int[] gw, int from, int thru) {
    // from and thru are both inclusive.
    for (int j = from; j <= thru; j++)
      if (chars[j] == '\t')
        gw[j] = fm.charWidth(' ');// a tab is measured as one space
      else {
        gw[j] = fm.charWidth(chars[j]);

        // The Lao vowel sign AM combines with the preceding glyph, so its width is added to it
        if (j - 1 >= 0 && chars[j] == 'ຳ') {
          // Moving the width onto the preceding glyph leaves AM with zero width. drawRun depends
          // on that zero width to draw AM in the same string as the character before it.
          gw[j - 1] += gw[j];
          gw[j] = 0;
        }
      }
  }

  /**
   * Sets the given font on the graphics and assigns the layout attributes of every character.
   */
  @Override
  public final boolean applyFont(Graphics g, String fontName, int fontStyle, int fontSize) {

    // When no graphics is given, a throwaway 1x1 image supplies one so the font can be set.
    if (g == null) g = (new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB)).getGraphics();

    g.setFont(new Font(fontName, fontStyle, fontSize));
    return computeLayout(g, fontSize);
  }


  /**
   * Assigns the layout attributes of every character, using the current font and color of the graphics.
   */

  @Override
  public final boolean computeLayout(Graphics g, double scale) {

    return computeLayoutWithWidths(g, scale, null);
  }


  /**
   * Assigns the layout attributes of every character, using the current font and color of the graphics.
   */

  @Override
  public final boolean computeLayoutWithWidths(Graphics g, double scale, int[] rWidth) {

    int i;

    Font saveFont = g.getFont();
    Color saveColor = g.getColor();

    int fontIndex, colorIndex = 0, highlightIndex = -1;
    int highlight = 0, superscript = 0, subscript = 0;

    // Index 0 of both lists is the font and color of the graphics at this call. Every assignRun
    // that passes 0 means "use the default".
    fonts.add(saveFont);
    colors.add(saveColor);

    // The shared scratch graphics is used only to obtain font metrics.
    if (scratchGraphics == null) scratchGraphics = new BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB).getGraphics();

    if (block != null && block.getCount() > 0) {// There are runs with different fonts or colors or font styles

      int defaultHighlightIndex = -1;
      int defaultHighlight = 0;
      int defaultSubscript = (block.defaultSubscript || this.subscript) ? 1 : 0;
      int defaultSuperscript = (block.defaultSuperscript || this.superscript) ? 1 : 0;

      if (!block.defaultNoHighlight) {
        if (block.defaultHighlight != null) {// only add this color if it is not already on the list
          if ((defaultHighlightIndex = colors.indexOf(block.defaultHighlight)) < 0) {
            colors.add(block.defaultHighlight);
            defaultHighlightIndex = colors.size() - 1;
          }
          defaultHighlight = 1;
        }
      }

      int defaultFontIndex = 0;

      int defaultColorIndex = 0;

      int lastEnd = 0;
      Vector v = block.getSpans();
      TextStyleSpan run;

      for (i = 0; i < v.size(); i++) {
        run = (TextStyleSpan) v.get(i);
        // Runs that start past the text are skipped, and runs that end past it are clamped. The
        // clamp writes back into the TextStyleSpan itself.
        if (run.startIndex >= chars.length) continue;
        if (run.endIndex >= chars.length) run.endIndex = chars.length - 1;
        // Text between runs gets the default font and color, with underline, strike and highlight
        // left unset (-1).
        if (run.startIndex > lastEnd) {
          assignRun(lastEnd, run.startIndex - 1, defaultFontIndex, defaultColorIndex, -1, -1, -1, -1, 0, 0);
        }
        if (run.hasFont()) {
          Font runFont = run.getFont();
          if ((fontIndex = fonts.indexOf(runFont)) < 0) {
            fonts.add(runFont);
            fontIndex = fonts.size() - 1;
          }
        } else
          fontIndex = 0;// no font specified - use the default font
        if (run.fontColor != null) {
          if ((colorIndex = colors.indexOf(run.fontColor)) < 0) {
            colors.add(run.fontColor);
            colorIndex = colors.size() - 1;
          }
        } else
          colorIndex = 0;

        // the run's highlight color overrides the block's

        if (run.highlight != null) {// run overrides block
          if ((highlightIndex = colors.indexOf(run.highlight)) < 0) {
            colors.add(run.highlight);
            highlightIndex = colors.size() - 1;
          }
        } else
          highlightIndex = defaultHighlightIndex;

        // A run value of -1 means the value is taken from the block.
        highlight = run.getHighlightCode() == -1 ? defaultHighlight : run.getHighlightCode();
        superscript = run.getSuperscriptCode() == -1 ? defaultSuperscript : run.getSuperscriptCode();
        subscript = run.getSubscriptCode() == -1 ? defaultSubscript : run.getSubscriptCode();

        assignRun(run.startIndex, run.endIndex, fontIndex, colorIndex, run.getUnderline(), run.getStrikeThrough(), highlightIndex, highlight, superscript, subscript);

        lastEnd = run.endIndex + 1;
      }
      if (lastEnd < textLength)
        assignRun(lastEnd, textLength - 1, 0, 0, -1, -1, -1, -1, 0, 0);
    } else {// no embedded formatting instructions - use default formatting instructions
      assignRun(0, textLength - 1, 0, 0, -1, -1, -1, -1, this.superscript ? 1 : 0, this.subscript ? 1 : 0);
    }
    return true;
  }

  private void assignRun(int from, int thru, int fontIndex, int theColor, int theUL, int theST, int theHighlight, int theHighlightFlag, int theSuperscript, int theSubscript) {

    // Compute the ascent and descent of the run

    int j;

    if (scratchGraphics == null) scratchGraphics = new BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB).getGraphics();

    Font theFont = (Font) fonts.get(fontIndex);
    String fontName = theFont.getName();
    int fontStyle = theFont.getStyle();
    int fontSize = theFont.getSize();

    FontMetrics fm = null;

    // Measure the layout metrics at the base size.
    if (fontStyle == Font.BOLD && isNotReservedName(fontName) && !hasBoldFace(theFont)) fontStyle = Font.PLAIN;
    // Metrics are cached by name and style only. They are measured once at 72 points and scaled to
    // each size. The cache is static, so every layout shares it. Names not in ReservedNames whose bold
    // has no face of its own fold BOLD into PLAIN and share the plain entry; BOLD|ITALIC is left as is.
    String metricKey = (new StringBuffer()).append(fontName).append("-").append(fontStyle).toString();
    fm = (FontMetrics) fontMetricsCache.get(metricKey);

    if (fm == null) {
      Font baseFont = new Font(fontName, fontStyle, baseSize);
      fm = scratchGraphics.getFontMetrics(baseFont);
      fontMetricsCache.put(metricKey, fm);
    }

    int[] gw = new int[textLength];
    measureGlyphs(fm, gw, from, thru);

    // The line height is the ascent plus the descent

    ascent = (fm.getAscent() + fm.getDescent()) * fontSize / baseSize;
    descent = (fm.getAscent()) * fontSize / baseSize;
    fontDescent = (fm.getDescent()) * fontSize / baseSize;
    lineHeight = ascent + lineSpacing;

    // Now scale all the glyph widths and ascents

    for (j = from; j <= thru; j++) {
      // Scaling example: 36 units at base size 72 with a 12 point font gives 36 * 12 / 72 = 6.0.
      // Superscript and subscript characters take half of that width, matching the half-size font
      // that drawRun uses for them.
      glyphWidths[j] = (double) gw[j] * fontSize / baseSize;
      if (theSuperscript == 1 || theSubscript == 1)
        glyphWidths[j] /= 2;
      ascents[j] = ascent;
      descents[j] = descent;
      colorIndices[j] = theColor;
      fontIndices[j] = fontIndex;
      underlineFlags[j] = theUL;
      strikeFlags[j] = theST;
      highlightIndices[j] = theHighlight;
      highlightFlags[j] = theHighlightFlag;
      superscriptFlags[j] = theSuperscript;
      subscriptFlags[j] = theSubscript;

      // A substitute font keeps the run's style and size. Fonts that are already listed are reused
      // by index, so the list grows only for new ones.
      if (fontFallback != null && !fontFallback.canDisplay(theFont, chars[j])) {
        // if the font lacks the glyph, substitute a font
        String key = fontFallback.fallbackFontName(chars[j]);

        if (key != null && !"".equals(key)) {
          Font subFont = new Font(key, fontStyle, fontSize);
          int index = fonts.indexOf(subFont);
          if (index < 0) {
            fonts.add(subFont);
            index = fonts.size() - 1;
            fontIndices[j] = index;
          } else
            fontIndices[j] = index;
        }
      }

    }

  }


  /**
   * Return the array containing the widths of each glyph
   *
   * @return glyph widths
   */
  @Override
  public final double[] getAdvances() {
    return glyphWidths;
  }

  /**
   * Return the end position of the last line that fitted before the text overflowed
   * in the last measurement, or -1 if it did not overflow

   * @return  end position of the last fitting line
   */
  @Override
  public final int getOverflowIndex() {
    return overflowIndex;
  }

  /**
   * Return the width and the current ascent of the text in the specified range

   * @param start starting position
   * @param end ending position
   * @param asize contains result when returned, asize[0] == width, asize[1] == ascent
   */
  public final boolean measureRange(int start, int end, double[] asize) {
    double width = 0.0;
    for (int i = start; i < end; i++)
      width += glyphWidths[i];
    // asize[1] is the height set by the most recent assignRun, not one derived from the range. The
    // width sums from start up to but excluding end.
    double ascent = this.ascent;
    asize[0] = width;
    asize[1] = ascent;
    return true;
  }

  /**
   * Adjust the width of the glyph at "glyph" so that the line ends on a multiple of eight times its width.
   */
  public final void adjustGlyphWidth(int from, int glyph) {
    double lineWidth = 0;
    for (int i = from; i < glyph; i++)
      lineWidth += glyphWidths[i];

    double tick = glyphWidths[glyph] * 8.0;
    int tickNo = (int) (lineWidth / tick);

    // This holds only when nothing precedes the glyph on the line, in which case the glyph gets
    // one whole tick. Otherwise it stretches to the next multiple. A glyph width of 5 gives a tick
    // of 40; after 95 units tickNo is 2, so the new width is 3 * 40 - 95 = 25 and the line ends at
    // 120. At exactly 80 the glyph still advances a full tick, to 120.
    if (lineWidth / tick == 0)
      glyphWidths[glyph] = tick;
    else
      glyphWidths[glyph] = (tickNo + 1) * tick - lineWidth;
  }

  /**
   * Reset the specified glyph to the specified width
   */
  final void setGlyphWidth(int glyphNo, double width) {
    glyphWidths[glyphNo] = width;
  }

  private final boolean drawRun(Graphics g, int x, double y, int startAt, int thru, boolean underline, boolean strike, double scale, boolean useScale, boolean justify) {

    int j, k;
    int fontIndex = -1, colorIndex = -1;
    int dx = 0;
    double lh;
    int oldWidth = 0;
    int superscriptIndex = 0, subscriptIndex = 0;
    Color saveColor = g.getColor();
    Font saveFont = g.getFont();

    String part;
    double gw = 0.0;
    double superheight = 0, subheight = 0;

    int ulPos = thru;
    int y0 = (int) y;

    if (useScale) {
      x = (int) (x * scale + 0.5);
      y0 = (int) (y * scale + 0.5);
    }

    lh = lineExtent(startAt, ulPos);

    int highlightStart = -1, highlightEnd = -1, highlightIndex = -1;

    for (j = startAt; j < ulPos; j++) {

      // Draw the highlighting first
      if (highlightFlags[j] == 1) {
        // Neighbouring characters with the same highlight color extend one rectangle. A change of
        // color, or a flag other than 1, flushes the pending rectangle. fillHighlight ignores a
        // start or end of -1, so the first flush draws nothing.
        if (highlightIndex == highlightIndices[j])
          highlightEnd++;
        else {
          fillHighlight(g, x, y0, startAt, ulPos, highlightStart, highlightEnd, highlightIndex, lh, scale);
          highlightStart = j;
          highlightEnd = j;
          highlightIndex = highlightIndices[j];
        }
      } else {
        fillHighlight(g, x, y0, startAt, ulPos, highlightStart, highlightEnd, highlightIndex, lh, scale);
        highlightStart = -1;
        highlightEnd = -1;
        highlightIndex = -1;
      }
      if (superscriptFlags[j] == 1) {
        superheight = Math.max(superheight, ascents[j] / 4);
      }
      if (subscriptFlags[j] == 1) {
        subheight = Math.max(subheight, ascents[j] / 4);
      }
    }

    // This flushes the last pending rectangle. Highlights are painted before any glyph so that the
    // text lies on top of them.
    fillHighlight(g, x, y0, startAt, ulPos, highlightStart, highlightEnd, highlightIndex, lh, scale);

    // A line that ends in CR or LF drops that character from the drawn range and from the
    // underline pass.
    if (chars[ulPos - 1] == '\r' || chars[ulPos - 1] == '\n') ulPos--;// we don't print this character
    if ((g instanceof MeasuredGraphics) && !justify) {

      Font f = (Font) fonts.get(fontIndices[startAt]);

      if (superscriptFlags[startAt] == 1 || subscriptFlags[startAt] == 1) {
        double superFactor = 2.0;
        Font sFont = f.deriveFont((float) (f.getSize2D() / superFactor));
        g.setFont(sFont);
      } else
        g.setFont(f);

      fontIndex = fontIndices[startAt];
      g.setColor((Color) colors.get(colorIndices[startAt]));
      colorIndex = colorIndices[startAt];

      int j1;
      int lineStart = startAt;
      int startPos0 = startAt;
      int startAt0 = startAt;

      while (startAt < ulPos) {

        int changePos = -1;

        // find a difference in color, font, etc and split sentence
        for (j1 = startAt; j1 < ulPos; j1++)
          if (fontIndex != fontIndices[j1] || colorIndex != colorIndices[j1] || superscriptIndex != superscriptFlags[j1] ||
                  subscriptIndex != subscriptFlags[j1]) {
            changePos = j1;
            break;
          }

        if (changePos >= 0) {

          // go to it and just draw
          startPos0 = startAt0 = startAt;

          for (j1 = startAt; j1 < changePos; j1++) {
            // Tabs and CRs are not drawn. The text before them is drawn as one string, and the pen
            // advances over their measured width, which for a tab is one space.
            if (chars[j1] == '\t' || (chars[j1] == '\r')) {
              if (j1 == startPos0) {
                gw += glyphWidths[j1] * scale;
              } else {
                part = new String(chars, startPos0, j1 - startPos0);
                ((MeasuredGraphics) g).drawString(part, x + dx, (int) (y0 + (lh - ascents[startAt0] + descents[startAt0]) * scale));
                for (int j2 = startPos0; j2 <= j1; j2++)
                  gw += glyphWidths[j2] * scale;
              }
              // Each position comes from the rounded running total rather than from rounding each
              // width, so errors never add up. Widths 2.4, 2.4 and 2.4 give running totals 2.4,
              // 4.8 and 7.2, so the pen lands at 2, 5 and 7 instead of 2, 4 and 6.
              dx += (int) (gw + 0.5) - oldWidth;
              oldWidth = (int) (gw + 0.5);
              startPos0 = j1 + 1;
            }
          }

          part = new String(chars, startPos0, j1 - startPos0);

          if (superscriptFlags[startAt0] == 1) {
            ((MeasuredGraphics) g).drawString(part, x + dx, (int) (y0 + (lh - subheight - ascents[startAt0] + superheight + superheight / 2) * scale));
          } else if (subscriptFlags[startAt0] == 1) {
            ((MeasuredGraphics) g).drawString(part, x + dx, (int) (y0 + (lh - subheight / 2) * scale));
          } else {
            ((MeasuredGraphics) g).drawString(part, x + dx, (int) (y0 + (lh - ascents[startAt0] - subheight + descents[startAt0]) * scale));
          }

          for (j1 = startPos0; j1 < changePos; j1++)
            gw += glyphWidths[j1] * scale;

          dx += (int) (gw + 0.5) - oldWidth;
          oldWidth = (int) (gw + 0.5);

          startAt = startAt0 = changePos;
          startPos0 = startAt;

          if (fontIndex != fontIndices[changePos]) {
            Font f1 = (Font) fonts.get(fontIndices[startAt]);
            g.setFont(f1);
            fontIndex = fontIndices[startAt];
          }

          if (colorIndex != colorIndices[changePos]) {
            g.setColor((Color) colors.get(colorIndices[startAt]));
            colorIndex = colorIndices[startAt];
          }
          if (superscriptIndex != superscriptFlags[changePos] || subscriptIndex != subscriptFlags[changePos]) {
            // The font is resized only when moving between normal and script text. Superscript and
            // subscript both use half size, so switching between them keeps the current font.
            if (!((superscriptIndex == 1 || subscriptIndex == 1) && (superscriptFlags[changePos] == 1 || subscriptFlags[changePos] == 1))) {
              if (superscriptFlags[changePos] == 1 || subscriptFlags[changePos] == 1) {
                Font f1 = (Font) fonts.get(fontIndices[startAt]);
                float adjustedSize = (float) (f1.getSize2D() / 2.0);
                f1 = f1.deriveFont(adjustedSize);
                g.setFont(f1);
              } else {
                Font f1 = (Font) fonts.get(fontIndices[startAt]);
                g.setFont(f1);
              }
            }
          }
          if (superscriptIndex != superscriptFlags[changePos]) {
            superscriptIndex = superscriptFlags[changePos];
          } else
            subscriptIndex = subscriptFlags[changePos];
        } else {

          startPos0 = startAt0 = startAt;

          for (j1 = startAt; j1 < ulPos; j1++) {
            if (chars[j1] == '\t' || (chars[j1] == '\r')) {
              if (j1 == startPos0) {
                gw += glyphWidths[j1] * scale;
              } else {
                part = new String(chars, startPos0, j1 - startPos0);
                ((MeasuredGraphics) g).drawString(part, x + dx, (int) (y0 + (lh - ascents[startAt0] + descents[startAt0]) * scale));

                for (int j2 = startPos0; j2 <= j1; j2++)
                  gw += glyphWidths[j2] * scale;
              }

              dx += (int) (gw + 0.5) - oldWidth;
              oldWidth = (int) (gw + 0.5);
              startPos0 = j1 + 1;
            }
          }

          part = new String(chars, startPos0, j1 - startPos0);

          if (superscriptFlags[startAt0] == 1) {
            ((MeasuredGraphics) g).drawString(part, x + dx, (int) (y0 + (lh - subheight - ascents[startAt0] + superheight + superheight / 2) * scale));
          } else if (subscriptFlags[startAt0] == 1) {
            ((MeasuredGraphics) g).drawString(part, x + dx, (int) (y0 + (lh - subheight / 2) * scale));
          } else {
            ((MeasuredGraphics) g).drawString(part, x + dx, (int) (y0 + (lh - ascents[startAt0] - subheight + descents[startAt0]) * scale));
          }

          break;
        }
      }
      startAt = lineStart;
    } else {
      j = startAt;
      while (j < ulPos) {

        if (fontIndex != fontIndices[j]) {
          Font f = (Font) fonts.get(fontIndices[j]);
          // The size is converted to units, scaled and rounded, then converted back, so drawn
          // sizes fall on whole units.
          double oldSize = SizeConverter.toUnits(f.getSize());
          float newSize = (float) SizeConverter.fromUnits((int) (oldSize * scale + 0.5));
          f = f.deriveFont(newSize);
          g.setFont(f);
          fontIndex = fontIndices[j];
        }
        if (colorIndex != colorIndices[j]) {
          g.setColor((Color) colors.get(colorIndices[j]));
          colorIndex = colorIndices[j];
        }

        // Get ready to print a run of like characters, using the same attributes

        int glyphCount = 1;
        if (chars[j] != '\n' && chars[j] != '\t' && chars[j] != '\r') {// these do not get printed
          for (k = j + 1; k < ulPos; k++) {
            // A zero width marks a character that combines with the one before it, so it stays in
            // the same drawString call and is shaped together with it.
            if (glyphWidths[k] != 0) break;
            if (chars[k] == '\n' || chars[k] == '\t' || chars[k] == '\r') break;
            glyphCount++;
          }
          if (superscriptFlags[j] == 1)
            g.drawString(new String(chars, j, glyphCount), x + dx, (int) (y0 + (lh - subheight - ascents[j] + superheight + superheight / 2) * scale));
          else if (subscriptFlags[j] == 1)
            g.drawString(new String(chars, j, glyphCount), x + dx, (int) (y0 + (lh - subheight / 2) * scale));
          else
            g.drawString(new String(chars, j, glyphCount), x + dx, (int) (y0 + (lh - ascents[j] - subheight + descents[j]) * scale));
        }

        for (k = 0; k < glyphCount; k++) {
          gw += glyphWidths[j + k] * scale;
        }
        dx += (int) (gw + 0.5) - oldWidth;
        oldWidth = (int) (gw + 0.5);

        j += glyphCount;
      }
    }

    // Draw the underlining

    colorIndex = -1;
    double gLeft = x;
    // The underline sits one pixel below the line box, which is lh tall including any script
    // headroom.
    int ly = (int) (y0 + (lh * scale + 1));// use the maximum line height

    for (j = startAt; j < ulPos; j++) {
      if (colorIndex != colorIndices[j]) {
        g.setColor((Color) colors.get(colorIndices[j]));
        colorIndex = colorIndices[j];
      }
      if (underlineFlags[j] == 1) {

        drawSegment(g, (int) gLeft, ly, (int) (gLeft + glyphWidths[j] * scale), ly);

      }

      // Draw any strike-through

      if (strikeFlags[j] == 1) {
        // The strike-through sits halfway up the character's full height, measured from the bottom
        // of the line box.
        int sy = (int) (y0 + ((lh - ascents[j] / 2) * scale + 1));
        drawSegment(g, (int) gLeft, sy, (int) (gLeft + glyphWidths[j] * scale), sy);
      }

      gLeft += glyphWidths[j] * scale;
    }

    g.setFont(saveFont);
    g.setColor(saveColor);

    return true;
  }

  private void fillHighlight(Graphics g, int x, int y, int start, int end, int highlightStart, int highlightEnd, int highlightIndex, double lh, double scale) {
    if (highlightEnd < 0 || highlightStart < 0) return;
    double hw = 0;
    double start0 = x;
    int colorIndex;

    Color oldColor = g.getColor();

    for (int i1 = start; i1 < highlightStart; i1++) start0 += glyphWidths[i1] * scale;
    for (int i1 = highlightStart; i1 <= highlightEnd; i1++) hw += glyphWidths[i1] * scale;

    g.setColor((Color) colors.get(highlightIndex));
    g.fillRect((int) Math.round(start0), y, (int) Math.round(hw) + 1, (int) (lh * scale));

    g.setColor(oldColor);
  }


  @Override
  public final void drawInRect(Graphics g, Rectangle r, int justification, int vJustification, boolean u, boolean st, double scale, boolean useScale, boolean justify) {
    int start, stop, h;
    Font saveFont = g.getFont();

    // A font of size 0 or less draws nothing.
    if (saveFont.getSize() <= 0) return;

    for (int i = 0; i < textLength; i++) {
      // The -1 "unset" markers are overwritten in place. The u and st of the first call therefore
      // decide those characters for every later call.
      if (underlineFlags[i] == -1)
        if (u) underlineFlags[i] = 1;
        else
          underlineFlags[i] = 0;
      if (strikeFlags[i] == -1)
        if (st) strikeFlags[i] = 1;
        else
          strikeFlags[i] = 0;
    }
    double oldSize = SizeConverter.toUnits(saveFont.getSize());
    float newSize = (float) SizeConverter.fromUnits((int) (oldSize * scale + 0.5));

    Font f = saveFont.deriveFont(newSize);
    g.setFont(f);

    h = 0;

    if (chars.length == 0) return;

    int x1;
    double y1;

    boolean justifyBlock = false, justifyLetters = false;

    // Justification 3 is passed to the line breaker and to drawRun as justify, and 4 is passed as
    // letter justification. Below, 1 centers and 2 right-aligns each line.
    if (justification == 3)
      justifyBlock = true;
    if (justification == 4)
      justifyLetters = true;

    // Determine the height of the text block and position the text vertically

    h = measureLines(g, r, false, justifyBlock, justifyLetters, justify);

    // vJustification 0 is top, 1 is middle and 2 is bottom. Text taller than the rectangle always
    // starts at the top. The middle offset uses int division, so 15 spare pixels move the text
    // down 7.
    x1 = r.x;
    y1 = r.y;
    int wide = r.width;
    int high = r.height;
    int finalY0 = -1;

    // Position the first line vertically.

    if (vJustification == 0 || h >= high)
      ;
    else if (vJustification == 1)
      y1 += (high - h) / 2;
    else if (vJustification == 2)
      y1 += (high - h);

    // Draw the lines one at a time

    finalY0 = (int) y1;

    for (int line = 0; line < lineCount; line++) {
      start = lineRanges[2 * line];
      stop = lineRanges[2 * line + 1];

      // A line is drawn only if its bottom stays within the rectangle height. The 0.001 keeps a
      // line that fits exactly from being dropped by rounding.
      if (y1 - finalY0 + lineExtent(start, stop) - 0.001 >= high)
        break;

      // Determine where the left edge of the line will be, depending upon the justification

      if (justification == 1)// centered
        x1 = r.x + (wide - lineWidths[line]) / 2;
      else if (justification == 2)// right-justified
        x1 = r.x + wide - lineWidths[line];
      else
        x1 = r.x;

      // Draw the line

      drawRun(g, x1, y1, start, stop, u, st, scale, useScale, justifyBlock);

      y1 += lineExtent(start, stop) + lineSpacing;
    }

    g.setFont(saveFont);
  }

  /**
   * Breaks the text into lines and returns its height, without drawing it
   */
  @Override
  public final int measureHeight(Graphics g, Rectangle r, boolean fitContents) {
    return measureLines(g, r, fitContents, false, false, false);
  }

  private int overflowIndex = -1;

  /**
   * Break the text into lines that fit the width of the rectangle and return the height of the text block
   *
   * @param fitContents  if true, keep breaking lines after the text overflows the height of the rectangle
   */
  public final int measureLines(Graphics g, Rectangle r, boolean fitContents, boolean preserveWhiteSpace, boolean justifyLetters, boolean justifyWords) {

    double width;
    int line, h;
    Font f, saveFont = g.getFont();

    f = saveFont.deriveFont((float) SizeConverter.fromUnits(SizeConverter.toUnits(saveFont.getSize())));
    g.setFont(f);

    h = 0;
    if (chars.length == 0)
      return 0;

    LineBreaker lb = new LineBreaker(this, chars, textLength, preserveWhiteSpace, justifyLetters);
    int[] range = new int[2];

    // Establish the length at which to break the lines

    width = r.width;
    h = r.height;

    lineCount = 0;
    int lastFitEnd = 0;
    float heightSoFar = 0;
    overflowIndex = -1;
    if (fonts.size() > 1) {
      int maxFontSize = saveFont.getSize();// start with default font
      for (int j1 = 0; j1 < fonts.size(); j1++)
        maxFontSize = Math.min(maxFontSize, ((Font) fonts.get(j1)).getSize());
      // The number of line slots uses the smallest size among all fonts. With h = 100, smallest
      // size 10 and spacing 2, 100 / 12 = 8 remainder 4, which gives 9 slots.
      maxLines = h / (maxFontSize + lineSpacing) + ((h % (maxFontSize + lineSpacing) > 0) ? 1 : 0);
    }
    else
      maxLines = (int) (h / lineHeight) + (h % lineHeight > 0 ? 1 : 0);

    lineRanges = new int[2 * maxLines];
    lineWidths = new int[maxLines];
    lineHasBreak = new boolean[maxLines];

    for (line = 0; line < maxLines; line++)
      lineHasBreak[line] = false;

    line = 0;
    if (lineRanges.length == 0) return 0;

    // Loop: determine if the remaining text block will fit; if we need to break it, find the line break

    while (lb.nextLine(this, (int) width, range)) {
      // An empty line range ends measurement and reports the full rectangle height.
      if (range[0] == range[1]) return h;

      // overflowIndex records the end of the last line that fitted. With fitContents, overflowing
      // lines are still stored but are not counted in lineCount.
      if (heightSoFar + lineExtent(range[0], range[1]) - 0.001 >= h) {
        overflowIndex = lastFitEnd;
        if (!fitContents) break;
      } else
        lineCount++;

      if (lineCount < maxLines && lineCount != 0)
        lineHasBreak[lineCount - 1] = lb.endsWithBreak;
      else if (lineCount == 0)
        lineHasBreak[0] = lb.endsWithBreak;

      // Lines beyond the slot count still add to the height but are not stored.
      if (line < maxLines) {
        lineRanges[2 * line + 0] = range[0];
        lineRanges[2 * line + 1] = range[1];
        lineWidths[line] = (int) lb.lineWidth;
        if (overflowIndex < 0) {
          lastFitEnd = range[1];
        }
      }

      heightSoFar += (lineExtent(range[0], range[1]) + lineSpacing);
      line++;
    }

    // Spacing is added after every line, so the trailing one is taken off. Two lines of 12 with
    // spacing 2 give 26, not 28.
    return (int) Math.ceil(heightSoFar - lineSpacing);
  }

  private final double lineExtent(int left, int right) {
    double lh = 0;
    double superHeight = 0;
    double subHeight = 0;
    // Both ends are inclusive, and right is clamped to the last character. Script text adds a
    // quarter of its height once for superscript and once for subscript.
    for (int i = left; i <= Math.min(right, textLength - 1); i++) {
      lh = Math.max(lh, ascents[i]);
      if (superscriptFlags[i] == 1)
        superHeight = Math.max(superHeight, (ascents[i] / 4));
      if (subscriptFlags[i] == 1)
        subHeight = Math.max(subHeight, (ascents[i] / 4));
    }

    return lh + superHeight + subHeight;
  }

  private final void drawSegment(Graphics g, int x0, int y0, int x1, int y1) {
    g.drawLine(x0, y0, x1, y1);
  }

  /**
   * Whether the font's name resolves to a bold face of its own (a name not installed falls back to
   * Dialog, which has one); a bold drawn by emboldening the plain face keeps the plain face's name.
   */
  static boolean hasBoldFace(Font f) {
    return !new Font(f.getName(), Font.BOLD, 1).getFontName().equals(new Font(f.getName(), Font.PLAIN, 1).getFontName());
  }

  public final boolean isNotReservedName(String name) {
    if (ReservedNames.fontList.contains(name.toUpperCase()))
      return false;
    else
      return true;
  }

  public FontFallbackResolver fontFallback = null;

  /**
   * Set the resolver that substitutes a font for characters the run's font cannot display.
   */
  @Override
  public final void setFallbackResolver(FontFallbackResolver resolver) {
    fontFallback = resolver;
  }


  /**
   * These methods allow access without changing the scoping of these variables
   */
  static final int lineCountOf(TextLayout2 layout) {
     return layout.lineCount;
  }

  static final boolean[] lineHasBreakOf(TextLayout2 layout) {
    return layout.lineHasBreak;
  }

  static final double[] glyphWidthsOf(TextLayout2 layout) {
    return layout.glyphWidths;
  }

}
