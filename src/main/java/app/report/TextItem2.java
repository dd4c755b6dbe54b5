/*
 * Holds one text item of a report layout (its value, font and border ids, alignment, margins,
 * decoration flags, optional per-range text styles and optional form data) and moves it to and
 * from XML. Three writers emit the same Item/Text layout: a JDOM tree, a character Writer, and a
 * UTF-8 byte stream that also returns its byte count. fromXml reads that layout back into a new
 * item. Each writer lets ReportItem write the base attributes before it writes the Text element,
 * and fromXml calls ReportItem.readBase first in the same way. Most attributes are skipped when
 * they equal their DEFAULT_ constant, and fromXml falls back to the same constants, so both
 * directions share these defaults.
 */
package app.report;

import app.report.TextStyleList;
import app.report.TextStyleSpan;
import org.jdom.Element;
import com.quadebex.common.util.XmlUtil;

import java.awt.Color;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.List;
import java.util.Vector;

/**
 * Each DEFAULT_ value is what the text writers compare against before they emit an attribute, and
 * what fromXml assumes when that attribute is absent. Changing one therefore changes both what
 * gets written and how existing XML without the attribute is read back.
 */
public class TextItem2 extends ReportItem {

	// 기본 설정값
	public static int DEFAULT_HALIGN = 0;
	public static int DEFAULT_VALIGN = 1;
	public static boolean DEFAULT_UNDERLINED = false; // 밑줄 : 사용안함
	public static boolean DEFAULT_STRIKE = false; // 가로줄 : 사용안함
	public static boolean DEFAULT_TEXT_DIRECTION = true;
	public static int DEFAULT_MARGIN_LEFT = 0;
	public static int DEFAULT_MARGIN_RIGHT = 0;
	public static int DEFAULT_MARGIN_TOP = 0;
	public static int DEFAULT_MARGIN_BOTTOM = 0;
	public static int DEFAULT_LINE_SPACE = 0;
	public static boolean DEFAULT_WORD_WRAP = false; // 줄나눔 : 사용안함
	public static int DEFAULT_MAX = 100;
	public static int DEFAULT_TEXT_DIRECTION2 = 0;
	public static int DEFAULT_SIZE = 0;
	public static boolean DEFAULT_HTML_CODE_PROC = false; // HTML Code 처리 : 사용안함
	/**
	 * The two text writers compare valueType against this with equalsIgnoreCase, so "string" or
	 * "STRING" is also left out of the output.
	 */
	public static String DEFAULT_VALUE_TYPE = "String";
	public static boolean DEFAULT_CHECKBOX = false; // 체크박스 : 사용안함
	public static boolean DEFAULT_CHECK_FLAG = false; // 체크여부 : 사용안함
	public static boolean DEFAULT_SUPERSCRIPT = false; // 위첨자
	public static boolean DEFAULT_SUBSCRIPT = false; // 아래첨자

	/**
	 * The displayed text. It is written as the Text element's own content when there are no
	 * styles, and inside an ItemValue child when there are. The text writers call length() and
	 * trim() on it, so it must be non-null before they run.
	 */
	private String value;
	private String fontId;
	private int hAlign;
	private int vAlign;
	private boolean underlined;
	private boolean strike;
	private boolean textDirection;
	/**
	 * Filled from the constructor's textDirection2 argument and from the "textdirection2"
	 * attribute; it is written only when it differs from DEFAULT_TEXT_DIRECTION2.
	 */
	private int secondaryDirection = 0;
	private boolean wordWrap = false;
	private String border;
	private int marginLeft = 0;
	private int marginRight = 0;
	private int marginTop = 0;
	private int marginBottom = 0;
	private int lineSpace = 0;
	/**
	 * An empty string means "no original value": all three writers skip the orgvalue attribute in
	 * that case. Because equals is called on it, it must not be null when writing.
	 */
	private String orgValue = ""; // Text아이템의 원본값
	private String valueType; // 값타입
	private String format = ""; // 형식
	/**
	 * Span start and end indexes refer to character positions in value. A null list or one with
	 * zero spans produces the same output as plain text with no styles.
	 */
	private TextStyleList textStyles = null; // Item별 글씨 스타일 정보(null이면 미사용)
	private boolean htmlCodeProc = false; // HTML 코드 처리 여부
	private boolean superscript = false; // 위첨자
	private boolean subscript = false; // 아래첨자
	/**
	 * noHighlight and highlight travel as a pair. The writers emit a highlight colour only when
	 * noHighlight is false and highlight is non-null. fromXml then sets noHighlight from whether
	 * that colour was present, so the flag is never stored on its own.
	 */
	private boolean noHighlight = true; // 형광
	private Color highlight = null; // 형광

	// Form 관련 필드
	private String formName = "";
	/**
	 * The form fields are written as an EForm element only when formName is non-empty. With the
	 * initial "" no EForm appears, whatever formType and the other form fields hold.
	 */
	private int formType = -1;
	private String formDescription = "";
	private String guideString = "";
	private boolean formReadOnly = false;
	private boolean formRequired = false;
	private String datasetId = "";
	private String codeColumn = "";
	private String dataColumn = "";

	/**
	 * checkbox and checkFlag are written only by writeXmlBytes and read back by fromXml; the other
	 * two writers leave them out.
	 */
	private boolean checkbox = false; // 체크박스 사용
	private boolean checkFlag = false; // 체크여부

	/**
	 * Used by fromXml, which fills every field afterwards. Until then value, valueType and fontId
	 * stay null, and the writers cannot run on such an item.
	 */
	public TextItem2() {
		super("UbiTextItem");
	}

	/**
	 * The foreColorId given to super and the fontId kept here are separate values; border is the
	 * id of this item's border object.
	 */
	public TextItem2(String name, String id, int x, int y, int width, int height, String foreColorId, String backColorId,
			boolean transparent, boolean editable, boolean printable, String linkType, String linkUrl,
			String linkParams, String value, String orgValue, String valueType, String format, String fontId,
			int hAlign, int vAlign, boolean underlined, boolean strike, boolean textDirection, String border,
			int marginLeft, int marginRight, int marginTop, int marginBottom, int lineSpace, TextStyleList textStyles,
			boolean htmlCodeProc, int textDirection2, boolean wordWrap, boolean noHighlight, Color highlight,
			boolean superscript, boolean subscript) {
		super("UbiTextItem", name, id, x, y, width, height, foreColorId, backColorId, transparent, editable, printable,
				linkType, linkUrl, linkParams);
		this.value = value;
		this.orgValue = orgValue;
		this.valueType = valueType;
		this.format = format;
		this.fontId = fontId;
		this.hAlign = hAlign;
		this.vAlign = vAlign;
		this.underlined = underlined;
		this.strike = strike;
		this.textDirection = textDirection;
		this.border = border;
		this.marginLeft = marginLeft;
		this.marginRight = marginRight;
		this.marginTop = marginTop;
		this.marginBottom = marginBottom;
		this.lineSpace = lineSpace;
		this.textStyles = textStyles;
		this.htmlCodeProc = htmlCodeProc;
		// The constructor parameter textDirection2 lands in secondaryDirection, the field
		// serialized as "textdirection2".
		this.secondaryDirection = textDirection2;
		this.wordWrap = wordWrap;
		this.noHighlight = noHighlight;
		this.highlight = highlight;
		this.superscript = superscript;
		this.subscript = subscript;
	}

	@Override
	final boolean matches(ReportElement item) {
		return false;
	}

	@Override
	final void writeXml(Element parent) {
		// The Item element is attached to the parent first, then super.writeXml fills its base
		// attributes, and only then is the Text child added beneath it.
		Element item = new Element("Item");
		parent.addContent(item);
		super.writeXml(item);

		Element eText = new Element("Text");
		item.addContent(eText);

		// In this JDOM path fontid, halign, valign and border are always set, whereas the text
		// writers skip halign and valign when they equal the defaults.
		AttributeHelper.setString(eText, "fontid", fontId);
		AttributeHelper.setInt(eText, "halign", hAlign);
		AttributeHelper.setInt(eText, "valign", vAlign);
		AttributeHelper.setBooleanIfChanged(eText, "underlined", underlined, DEFAULT_UNDERLINED);
		AttributeHelper.setBooleanIfChanged(eText, "strike", strike, DEFAULT_STRIKE);
		AttributeHelper.setBooleanIfChanged(eText, "textdirection", textDirection, DEFAULT_TEXT_DIRECTION);
		AttributeHelper.setIntIfChanged(eText, "textdirection2", secondaryDirection, DEFAULT_TEXT_DIRECTION2);
		AttributeHelper.setBooleanIfChanged(eText, "iswordwrap", wordWrap, DEFAULT_WORD_WRAP);

		AttributeHelper.setString(eText, "border", border);
		AttributeHelper.setIntIfChanged(eText, "marginleft", marginLeft, DEFAULT_MARGIN_LEFT);
		AttributeHelper.setIntIfChanged(eText, "marginright", marginRight, DEFAULT_MARGIN_RIGHT);
		AttributeHelper.setIntIfChanged(eText, "margintop", marginTop, DEFAULT_MARGIN_TOP);
		AttributeHelper.setIntIfChanged(eText, "marginbottom", marginBottom, DEFAULT_MARGIN_BOTTOM);
		AttributeHelper.setIntIfChanged(eText, "linespace", lineSpace, DEFAULT_LINE_SPACE);

		// Text 형광표시 색상 저장
		if (!noHighlight && highlight != null) {
			// Only a highlight that is switched on and has a colour is stored; fromXml relies on
			// the attribute's presence to turn noHighlight off.
			AttributeHelper.setColor(eText, "highlight", highlight);
		}

		if (superscript != DEFAULT_SUPERSCRIPT)
			AttributeHelper.setBoolean(eText, "super", superscript);
		if (subscript != DEFAULT_SUBSCRIPT)
			AttributeHelper.setBoolean(eText, "sub", subscript);

		// 스타일부
		if (textStyles == null || textStyles.getCount() < 1) {
			// Without spans the value becomes the element's own text content; the styled branch
			// below puts it in ItemValue instead. The two conditions are exact complements, so the
			// value is written exactly once.
			eText.setText(value);
		}

		// Unlike the text writers, this path always writes valuetype, even when it matches
		// DEFAULT_VALUE_TYPE.
		AttributeHelper.setString(eText, "valuetype", valueType);
		if (!format.equals(""))
			AttributeHelper.setString(eText, "format", format);
		if (!orgValue.equals(""))
			AttributeHelper.setString(eText, "orgvalue", orgValue);

		if (textStyles != null && textStyles.getCount() > 0) {
			Element eItemValue = new Element("ItemValue");
			eItemValue.addContent(value);
			eText.addContent(eItemValue);

			Vector spans = textStyles.getSpans();
			TextStyleSpan span = null;

			// A single TextStyle container collects one Style element per span, in list order.
			Element eTextStyle = new Element("TextStyle");

			for (int i = 0; i < spans.size(); i++) {
				span = (TextStyleSpan) spans.get(i);

				Element eStyle = new Element("Style");

				// The id is simply the span's position in the list: the first span gets 0, the
				// third gets 2.
				AttributeHelper.setInt(eStyle, "id", i);
				AttributeHelper.setInt(eStyle, "startindex", span.startIndex);
				AttributeHelper.setInt(eStyle, "endindex", span.endIndex);

				if (!span.fontName.equals(""))
					AttributeHelper.setString(eStyle, "fontname", span.fontName);
				if (span.fontStyle != -1)
					AttributeHelper.setInt(eStyle, "fontstyle", span.fontStyle);
				if (span.fontSize != -1)
					AttributeHelper.setInt(eStyle, "fontsize", span.fontSize);

				// These comparisons use the list's defaults, which fromXml copies from the item's
				// own underline and strike flags, so only spans that differ from the whole item
				// carry the attribute.
				if (span.underlined != textStyles.defaultUnderlined)
					AttributeHelper.setBoolean(eStyle, "underlined", span.underlined);
				if (span.strike != textStyles.defaultStrike)
					AttributeHelper.setBoolean(eStyle, "strike", span.strike);

				if (span.fontColor != null)
					AttributeHelper.setColor(eStyle, "fontcolor", span.fontColor);
				if (span.getHighlightCode() != -1 && span.highlight != null)
					AttributeHelper.setColor(eStyle, "highlight", span.highlight);
				if (span.getSuperscriptCode() != -1)
					AttributeHelper.setBoolean(eStyle, "super", span.superscript);
				if (span.getSubscriptCode() != -1)
					AttributeHelper.setBoolean(eStyle, "sub", span.subscript);

				eTextStyle.addContent(eStyle);
			}
			eText.addContent(eTextStyle);
		}
		
		/*
		 * Form
		 */
		if (!"".equals(formName)) {
			// EForm is added to the Item as a sibling of Text, which is where fromXml looks for
			// it.
			Element eForm = new Element("EForm");
			item.addContent(eForm);

			AttributeHelper.setString(eForm, "name", formName);
			AttributeHelper.setInt(eForm, "type", formType);
			AttributeHelper.setString(eForm, "description", formDescription);
			AttributeHelper.setString(eForm, "guidestring", guideString);
			AttributeHelper.setBoolean(eForm, "readonly", formReadOnly);
			AttributeHelper.setBoolean(eForm, "required", formRequired);
			AttributeHelper.setString(eForm, "datasetid", datasetId);
			AttributeHelper.setString(eForm, "codecolumn", codeColumn);
			AttributeHelper.setString(eForm, "datacolumn", dataColumn);
		}
	}

	@Override
	final void writeXml(Writer out, boolean isChartItem) throws IOException {
		// The same body is wrapped in either ChartItem or Item, and the matching closing tag is
		// chosen by the same flag at the end.
		if (isChartItem)
			out.write("<ChartItem ");
		else
			out.write("<Item ");
		// The base attributes go straight into the open start tag, so the ">" must follow only
		// after super.writeText returns.
		super.writeText(out);
		out.write(">\n");

		out.write("<Text ");
		// fontid and border are written unconditionally, because fromXml reads them with getString
		// and has no default to fall back on.
		out.write("fontid=\"" + fontId + "\" ");
		if (hAlign != DEFAULT_HALIGN)
			out.write("halign=\"" + hAlign + "\" ");
		if (vAlign != DEFAULT_VALIGN)
			out.write("valign=\"" + vAlign + "\" ");
		if (underlined != DEFAULT_UNDERLINED)
			out.write("underlined=\"" + (underlined ? "1" : "0") + "\" ");
		if (strike != DEFAULT_STRIKE)
			out.write("strike=\"" + (strike ? "1" : "0") + "\" ");
		if (textDirection != DEFAULT_TEXT_DIRECTION)
			out.write("textdirection=\"" + (textDirection ? "1" : "0") + "\" ");
		if (secondaryDirection != DEFAULT_TEXT_DIRECTION2)
			out.write("textdirection2=\"" + secondaryDirection + "\" ");
		if (wordWrap != DEFAULT_WORD_WRAP)
			out.write("iswordwrap=\"" + (wordWrap ? "1" : "0") + "\" ");
		out.write("border=\"" + border + "\" ");
		if (marginLeft != DEFAULT_MARGIN_LEFT)
			out.write("marginleft=\"" + marginLeft + "\" ");
		if (marginRight != DEFAULT_MARGIN_RIGHT)
			out.write("marginright=\"" + marginRight + "\" ");
		if (marginTop != DEFAULT_MARGIN_TOP)
			out.write("margintop=\"" + marginTop + "\" ");
		if (marginBottom != DEFAULT_MARGIN_BOTTOM)
			out.write("marginbottom=\"" + marginBottom + "\" ");
		if (lineSpace != DEFAULT_LINE_SPACE)
			out.write("linespace=\"" + lineSpace + "\" ");
		// The match is case-insensitive, so a valueType of "string" is omitted here and comes back
		// from fromXml as whatever getString yields for a missing attribute.
		if (!valueType.equalsIgnoreCase(DEFAULT_VALUE_TYPE))
			out.write("valuetype=\"" + valueType + "\" ");
		if (htmlCodeProc != DEFAULT_HTML_CODE_PROC)
			out.write("htmlcodeproc=\"" + (htmlCodeProc ? "1" : "0") + "\" ");

		// Text 형광표시 색상 저장
		if (!noHighlight && highlight != null) {
			// getRGB packs alpha in the top byte, set to ff so substring(2) always drops it: red
			// gives 0xFFFF0000, "ffff0000", written as "ff0000".
			String hlStr = Integer.toHexString(this.highlight.getRGB() | 0xff000000).substring(2);
			out.write("highlight=\"" + hlStr + "\" ");
		}

		if (superscript != DEFAULT_SUPERSCRIPT)
			out.write("super=\"" + (superscript ? "1" : "0") + "\" ");
		if (subscript != DEFAULT_SUBSCRIPT)
			out.write("sub=\"" + (subscript ? "1" : "0") + "\" ");
		/* 특수문자" " 처리 */
		String text = value;
		// The length check keeps an empty value out of this branch: "" is written as empty content
		// with no isspc flag, while a value such as " " or "\t" gets the marker.
		if (value.length() > 0 && value.trim().equals("")) {
			// A whitespace-only value is prefixed with "s" and flagged isspc, so the text is not
			// blank; "  " is written as "s  ". fromXml drops the first character when isspc is
			// set. Only the written text gets the prefix; this.value stays as it is.
			out.write("isspc=\"true\" ");
			text = "s" + value;
		}
		// format and orgValue are passed through XmlUtil.escape because they sit inside quoted
		// attribute values.
		if (!format.equals(""))
			out.write("format=\"" + XmlUtil.escape(format) + "\" ");
		if (!orgValue.equals(""))
			out.write("orgvalue=\"" + XmlUtil.escape(orgValue) + "\" ");
		out.write(">");
		// Exactly one of this branch and the styled branch below writes the text, because the two
		// conditions are complements.
		if (textStyles == null || textStyles.getCount() < 1) {
			out.write(XmlUtil.escape(text));
		}

		if (textStyles != null && textStyles.getCount() > 0) {
			// ItemValue carries the same text as the plain branch, including the "s" marker when
			// isspc was written. fromXml strips that marker from whichever of the two places it
			// reads.
			out.write("\n<ItemValue>" + XmlUtil.escape(text) + "</" + "ItemValue" + ">\n");

			Vector spans = textStyles.getSpans();
			TextStyleSpan span = null;

			out.write("<TextStyle>\n");

			for (int i = 0; i < spans.size(); i++) {
				span = (TextStyleSpan) spans.get(i);

				out.write("<Style ");
				// Span ids are list positions, and startindex and endindex are copied as stored.
				// Nothing here clips them against the text length; fromXml does that when reading.
				out.write("id=\"" + i + "\" ");
				out.write("startindex=\"" + span.startIndex + "\" ");
				out.write("endindex=\"" + span.endIndex + "\" ");

				if (!span.fontName.equals(""))
					out.write("fontname=\"" + span.fontName + "\" ");
				if (span.fontStyle != -1)
					out.write("fontstyle=\"" + span.fontStyle + "\" ");
				if (span.fontSize != -1)
					out.write("fontsize=\"" + span.fontSize + "\" ");
				if (span.underlined != textStyles.defaultUnderlined)
					out.write("underlined=\"" + (span.underlined ? "1" : "0") + "\" ");
				if (span.strike != textStyles.defaultStrike)
					out.write("strike=\"" + (span.strike ? "1" : "0") + "\" ");
				// Colours are written as six lowercase hex digits without alpha, using the same
				// trick as the item highlight: blue (0,0,255) gives "ff0000ff" and then "0000ff".
				if (span.fontColor != null) {
					String str = Integer.toHexString(span.fontColor.getRGB() | 0xff000000).substring(2);
					out.write("fontcolor=\"" + str + "\" ");
				}

				// Highlight
				if (!span.noHighlight && span.highlight != null) {
					String str = Integer.toHexString(span.highlight.getRGB() | 0xff000000).substring(2);
					out.write("highlight=\"" + str + "\" ");
				}
				// Super or subscript
				if (span.superscript != textStyles.defaultSuperscript)
					out.write("super=\"" + (span.superscript ? "1" : "0") + "\" ");
				// As with superscript, a span records sub only when it differs from the list
				// default, which fromXml takes from the item's own flag.
				if (span.subscript != textStyles.defaultSubscript)
					out.write("sub=\"" + (span.subscript ? "1" : "0") + "\" ");
				out.write("/>\n");
			}
			out.write("</TextStyle>\n");
		}
		out.write("</Text>\n");
		
		/*
		 * Form
		 */
		if (!"".equals(formName)) {
			// Form attributes are written in full, including false flags as "0", whenever formName
			// is non-empty.
			out.write("<EForm ");
			out.write("name=\"" + XmlUtil.escape(formName) + "\" ");
			out.write("type=\"" + formType + "\" ");
			out.write("description=\"" + XmlUtil.escape(formDescription) + "\" ");
			out.write("guidestring=\"" + XmlUtil.escape(guideString) + "\" ");
			out.write("readonly=\"" + (formReadOnly ? "1" : "0") + "\" ");
			out.write("required=\"" + (formRequired ? "1" : "0") + "\" ");
			out.write("datasetid=\"" + XmlUtil.escape(datasetId) + "\" ");
			out.write("codecolumn=\"" + XmlUtil.escape(codeColumn) + "\" ");
			out.write("datacolumn=\"" + XmlUtil.escape(dataColumn) + "\" ");
			out.write(" />\n");
		}

		// Closes whichever wrapper tag was opened at the start of the method.
		if (isChartItem)
			out.write("</ChartItem>\n");
		else
			out.write("</Item>\n");
	}

	/**
	 * Returns the number of bytes written, base attributes included. The opening tag is flushed
	 * first so super.writeToStream can append the base attributes straight after "<Item "; everything
	 * after that is built in s and encoded once.
	 */
	@Override
	final long writeXmlBytes(OutputStream out, boolean isChartItem) throws IOException {
		// Counts bytes, not characters, across both writes. The sum is kept in an int and widened
		// to long on return.
		int cnt = 0;

		String s = "";
		if (isChartItem)
			s += "<ChartItem ";
		else
			s += "<Item ";
		// The opening tag is encoded and written on its own so the base attributes written next
		// land directly after it.
		byte[] buf = s.getBytes("UTF-8");
		out.write(buf);
		cnt += buf.length;

		s = "";
		// super.writeToStream returns its own byte count, which is added here.
		cnt += super.writeToStream(out);

		// s was cleared after the first write, so this ">" is the first character of the second
		// chunk and closes the start tag that super.writeToStream filled.
		s += ">\n";

		s += "<Text ";
		s += "fontid=\"" + fontId + "\" ";
		if (hAlign != DEFAULT_HALIGN)
			s += "halign=\"" + hAlign + "\" ";
		if (vAlign != DEFAULT_VALIGN)
			s += "valign=\"" + vAlign + "\" ";
		if (underlined != DEFAULT_UNDERLINED)
			s += "underlined=\"" + (underlined ? "1" : "0") + "\" ";
		if (strike != DEFAULT_STRIKE)
			s += "strike=\"" + (strike ? "1" : "0") + "\" ";
		if (textDirection != DEFAULT_TEXT_DIRECTION)
			s += "textdirection=\"" + (textDirection ? "1" : "0") + "\" ";
		if (secondaryDirection != DEFAULT_TEXT_DIRECTION2)
			s += "textdirection2=\"" + secondaryDirection + "\" ";
		if (wordWrap != DEFAULT_WORD_WRAP)
			s += "iswordwrap=\"" + (wordWrap ? "1" : "0") + "\" ";
		s += "border=\"" + border + "\" ";
		if (marginLeft != DEFAULT_MARGIN_LEFT)
			s += "marginleft=\"" + marginLeft + "\" ";
		if (marginRight != DEFAULT_MARGIN_RIGHT)
			s += "marginright=\"" + marginRight + "\" ";
		if (marginTop != DEFAULT_MARGIN_TOP)
			s += "margintop=\"" + marginTop + "\" ";
		if (marginBottom != DEFAULT_MARGIN_BOTTOM)
			s += "marginbottom=\"" + marginBottom + "\" ";
		if (lineSpace != DEFAULT_LINE_SPACE)
			s += "linespace=\"" + lineSpace + "\" ";
		if (!valueType.equalsIgnoreCase(DEFAULT_VALUE_TYPE))
			s += "valuetype=\"" + valueType + "\" ";
		if (htmlCodeProc != DEFAULT_HTML_CODE_PROC)
			s += "htmlcodeproc=\"" + (htmlCodeProc ? "1" : "0") + "\" ";

		if (!noHighlight && highlight != null) {
			String hlStr = Integer.toHexString(this.highlight.getRGB() | 0xff000000).substring(2);
			s += "highlight=\"" + hlStr + "\" ";
		}

		if (superscript != DEFAULT_SUPERSCRIPT)
			s += "super=\"" + (superscript ? "1" : "0") + "\" ";
		if (subscript != DEFAULT_SUBSCRIPT)
			s += "sub=\"" + (subscript ? "1" : "0") + "\" ";
		// Only this writer emits ischeckbox and checkflag, each only when it differs from its
		// default.
		if (checkbox != DEFAULT_CHECKBOX)
			s += "ischeckbox=\"" + (checkbox ? "1" : "0") + "\" ";
		if (checkFlag != DEFAULT_CHECK_FLAG)
			s += "checkflag=\"" + (checkFlag ? "1" : "0") + "\" ";
		/* 특수문자" " 처리 */
		String text = value;
		// Same whitespace rule as the Writer path: "  " becomes "s  " with isspc="true", and
		// fromXml drops the leading "s".
		if (value.length() > 0 && value.trim().equals("")) {
			s += "isspc=\"true\" ";
			text = "s" + value;
		}

		if (!format.equals(""))
			s += "format=\"" + XmlUtil.escape(format) + "\" ";
		if (!orgValue.equals(""))
			s += "orgvalue=\"" + XmlUtil.escape(orgValue) + "\" ";
		// From here the content is identical to the Writer path: plain text, or ItemValue plus
		// TextStyle when spans exist.
		s += ">";
		if (textStyles == null || textStyles.getCount() < 1) {
			s += XmlUtil.escape(text);
		}

		if (textStyles != null && textStyles.getCount() > 0) {
			s += "\n<ItemValue>" + XmlUtil.escape(text) + "</" + "ItemValue" + ">\n";

			Vector spans = textStyles.getSpans();
			TextStyleSpan span = null;

			s += "<TextStyle>\n";

			for (int i = 0; i < spans.size(); i++) {
				span = (TextStyleSpan) spans.get(i);

				s += "<Style ";
				s += "id=\"" + i + "\" ";
				s += "startindex=\"" + span.startIndex + "\" ";
				s += "endindex=\"" + span.endIndex + "\" ";

				if (!span.fontName.equals(""))
					s += "fontname=\"" + span.fontName + "\" ";
				if (span.fontStyle != -1)
					s += "fontstyle=\"" + span.fontStyle + "\" ";
				if (span.fontSize != -1)
					s += "fontsize=\"" + span.fontSize + "\" ";
				if (span.underlined != textStyles.defaultUnderlined)
					s += "underlined=\"" + (span.underlined ? "1" : "0") + "\" ";
				if (span.strike != textStyles.defaultStrike)
					s += "strike=\"" + (span.strike ? "1" : "0") + "\" ";
				if (span.fontColor != null) {
					String str = Integer.toHexString(span.fontColor.getRGB() | 0xff000000).substring(2);
					s += "fontcolor=\"" + str + "\" ";
				}

				if (!span.noHighlight && span.highlight != null) {
					String str = Integer.toHexString(span.highlight.getRGB() | 0xff000000).substring(2);
					s += "highlight=\"" + str + "\" ";
				}
				if (span.superscript != textStyles.defaultSuperscript)
					s += "super=\"" + (span.superscript ? "1" : "0") + "\" ";
				if (span.subscript != textStyles.defaultSubscript)
					s += "sub=\"" + (span.subscript ? "1" : "0") + "\" ";
				s += "/>\n";
			}
			s += "</TextStyle>\n";
		}
		s += "</Text>\n";
		
		/*
		 * Form
		 */
		if (!"".equals(formName)) {
			s += ">\n<EForm ";
			s += "name=\"" + XmlUtil.escape(formName) + "\" ";
			s += "type=\"" + formType + "\" ";
			s += "description=\"" + XmlUtil.escape(formDescription) + "\" ";
			s += "guidestring=\"" + XmlUtil.escape(guideString) + "\" ";
			s += "readonly=\"" + (formReadOnly ? "1" : "0") + "\" ";
			s += "required=\"" + (formRequired ? "1" : "0") + "\" ";
			s += "datasetid=\"" + XmlUtil.escape(datasetId) + "\" ";
			s += "codecolumn=\"" + XmlUtil.escape(codeColumn) + "\" ";
			s += "datacolumn=\"" + XmlUtil.escape(dataColumn) + "\" ";
			s += " />\n";
		}

		// The closing tag is appended to s, so the wrapper's end is part of the single second
		// write.
		if (isChartItem)
			s += "</ChartItem>\n";
		else
			s += "</Item>\n";

		// Everything after the base attributes is encoded once. A non-ASCII character adds more
		// than one to the count: "é" adds 2 in UTF-8.
		buf = s.getBytes("UTF-8");
		out.write(buf);
		cnt += buf.length;

		return cnt;
	}

	@Override
	final void prefixIds(int prefix) {
		// The base ids are prefixed first, then the two ids this class keeps. A prefix of 3 turns
		// fontId "f1" into "3_f1" and border "b2" into "3_b2".
		super.prefixIds(prefix);
		this.fontId = prefix + "_" + fontId;
		this.border = prefix + "_" + border;
	}

	static final ReportItem fromXml(Element eItem, ReportContext context) {
		// Starts from the empty constructor; every field below is assigned from the element or
		// left at its initializer.
		TextItem2 item = new TextItem2();
		// Base attributes come from the Item element itself; all text settings sit in its Text
		// child, which must be present because eText is used without a null check.
		ReportItem.readBase(item, eItem);
		Element eText = eItem.getChild("Text");
		// The flag is read before the value so the marker character added by the writers can be
		// removed from whichever source is used next.
		boolean isSpc = AttributeHelper.getBoolean(eText, "isspc");

		/* TextStyle 적용된 XML이면 ItemValue에서 값을 읽음 */
		if (eText.getChild("TextStyle") != null)
			item.value = eText.getChild("ItemValue") == null ? "" : eText.getChild("ItemValue").getText();
		else
			item.value = eText.getText();
		// Drops the "s" that the text writers put in front of a whitespace-only value: "s  "
		// becomes "  ".
		if (isSpc) {
			item.value = item.value.substring(1);
		}
		item.orgValue = AttributeHelper.getString(eText, "orgvalue");
		item.valueType = AttributeHelper.getString(eText, "valuetype");
		item.format = AttributeHelper.getString(eText, "format");
		item.fontId = AttributeHelper.getString(eText, "fontid");
		// Each getIntOrDefault or getBooleanOrDefault falls back to the same DEFAULT_ constant the
		// writers compared against, so an omitted attribute reads back as the value it stood for.
		item.hAlign = AttributeHelper.getIntOrDefault(eText, "halign", DEFAULT_HALIGN);

		item.vAlign = AttributeHelper.getIntOrDefault(eText, "valign", DEFAULT_VALIGN);
		item.underlined = AttributeHelper.getBooleanOrDefault(eText, "underlined", DEFAULT_UNDERLINED);
		item.strike = AttributeHelper.getBooleanOrDefault(eText, "strike", DEFAULT_STRIKE);
		item.textDirection = AttributeHelper.getBooleanOrDefault(eText, "textdirection", DEFAULT_TEXT_DIRECTION);
		item.secondaryDirection = AttributeHelper.getIntOrDefault(eText, "textdirection2", DEFAULT_TEXT_DIRECTION2);

		item.wordWrap = AttributeHelper.getBooleanOrDefault(eText, "iswordwrap", DEFAULT_WORD_WRAP);

		item.border = AttributeHelper.getString(eText, "border");
		item.marginLeft = AttributeHelper.getIntOrDefault(eText, "marginleft", DEFAULT_MARGIN_LEFT);
		item.marginRight = AttributeHelper.getIntOrDefault(eText, "marginright", DEFAULT_MARGIN_RIGHT);
		item.marginTop = AttributeHelper.getIntOrDefault(eText, "margintop", DEFAULT_MARGIN_TOP);
		item.marginBottom = AttributeHelper.getIntOrDefault(eText, "marginbottom", DEFAULT_MARGIN_BOTTOM);
		item.lineSpace = AttributeHelper.getIntOrDefault(eText, "linespace", DEFAULT_LINE_SPACE);
		item.htmlCodeProc = AttributeHelper.getBooleanOrDefault(eText, "htmlcodeproc", DEFAULT_HTML_CODE_PROC);

		// A missing highlight attribute gives null, and the branch below turns that into
		// noHighlight true. Any stored colour switches highlighting on.
		item.highlight = AttributeHelper.getColorOrDefault(eText, "highlight", (Color) null);

		if (item.highlight != null) {
			item.noHighlight = false;
		} else {
			item.noHighlight = true;
		}

		item.superscript = AttributeHelper.getBooleanOrDefault(eText, "super", DEFAULT_SUPERSCRIPT);
		item.subscript = AttributeHelper.getBooleanOrDefault(eText, "sub", DEFAULT_SUBSCRIPT);

		// These two are only present in XML produced by writeXmlBytes; elsewhere they fall back to
		// false.
		item.checkbox = AttributeHelper.getBooleanOrDefault(eText, "ischeckbox", DEFAULT_CHECKBOX);
		item.checkFlag = AttributeHelper.getBooleanOrDefault(eText, "checkflag", DEFAULT_CHECK_FLAG);

		// Styles are built only when both a TextStyle element and at least one Style child exist;
		// otherwise textStyles stays null and the item is treated as plain text.
		Element eTextStyle = eText.getChild("TextStyle");

		if (eTextStyle != null) {
			List styles = eTextStyle.getChildren("Style");

			if (styles != null && styles.size() > 0) {

				// The list defaults come from the font and colour objects that the context holds
				// for this item's fontId and foreColorId, so both ids must resolve before spans
				// are read.
				FontInfo font = context.getFontInfo(item.fontId);
				ColorObject color = context.getColorObject(item.getForeColorId());

				TextStyleList textStyles = new TextStyleList();
				FontInfo defaultStyle = null;

				textStyles.defaultFontSize = font.getSize();
				textStyles.defaultFontStyle = font.getStyle();
				textStyles.defaultFontName = font.getName();

				// Copying the item's flags into the list defaults is what lets the writers later
				// omit span attributes equal to the item's own settings.
				textStyles.defaultUnderlined = item.underlined;
				textStyles.defaultStrike = item.strike;
				textStyles.defaultFontColor = color.getColor();

				textStyles.defaultNoHighlight = item.noHighlight;
				textStyles.defaultHighlight = item.highlight;

				textStyles.defaultSuperscript = item.superscript;
				textStyles.defaultSubscript = item.subscript;

				Element eStyle;

				int start;
				int end;
				String name;
				int style;
				int size;
				boolean underline;
				boolean strike;
				Color fontColor = null;
				Color highlight = null;
				boolean noHighlight;
				boolean superscript;
				boolean subscript;

				boolean overflow = false;
				boolean outrange = true;
				int iStart = 0;
				int iEnd = 0;
				// tlen is taken after the isspc marker was removed, so span indexes are checked
				// against the text as it will be shown.
				int tlen = item.value.length();

				for (int i = 0; i < styles.size(); i++) {
					eStyle = (Element) styles.get(i);

					// A missing startindex or endindex reads as -1.
					start = AttributeHelper.getIntOrDefault(eStyle, "startindex", -1);
					end = AttributeHelper.getIntOrDefault(eStyle, "endindex", -1);

					// The first style that starts at or past the end of the text stops the loop,
					// and every style after it is dropped. With "Hello" (tlen 5), a style starting
					// at 5 ends the reading.
					if (start >= tlen) {
						break;
					}

					// 텍스트 길이를 넘는 스타일은 마지막 글자까지로 자름
					if (end >= tlen) {
						// An end past the text is clipped to the last character: with "Hello",
						// endindex 9 becomes 4.
						end = Math.min(end, tlen - 1);
						overflow = true;
					}

					name = AttributeHelper.getStringOrDefault(eStyle, "fontname", "");
					style = AttributeHelper.getIntOrDefault(eStyle, "fontstyle", -1);
					size = AttributeHelper.getIntOrDefault(eStyle, "fontsize", -1);
					// Underline and strike fall back to the item's flags, and the span fields
					// below are set only when the values differ from those flags.
					underline = AttributeHelper.getBooleanOrDefault(eStyle, "underlined", item.underlined);
					strike = AttributeHelper.getBooleanOrDefault(eStyle, "strike", item.strike);
					fontColor = AttributeHelper.getColorOrDefault(eStyle, "fontcolor", (Color) null);

					highlight = AttributeHelper.getColorOrDefault(eStyle, "highlight", (Color) null);
					// As at item level, a span's noHighlight is derived from whether it carries a
					// highlight colour.
					noHighlight = highlight != null ? false : true;
					superscript = AttributeHelper.getBooleanOrDefault(eStyle, "super", DEFAULT_SUPERSCRIPT);
					subscript = AttributeHelper.getBooleanOrDefault(eStyle, "sub", DEFAULT_SUBSCRIPT);

					// The span starts from whatever createSpan gives it. Font name, style, size
					// and colour overwrite that only when the XML supplied them, -1 and "" meaning
					// absent.
					TextStyleSpan span = textStyles.createSpan(start, end);
					if (!name.equals(""))
						span.fontName = name;
					if (style != -1)
						span.fontStyle = style;
					if (size != -1)
						span.fontSize = size;

					if (underline != item.underlined)
						span.underlined = underline;
					if (strike != item.strike)
						span.strike = strike;

					if (fontColor != null)
						span.fontColor = fontColor;

					// Highlight, superscript and subscript are always assigned, whether or not the
					// XML held them.
					span.noHighlight = noHighlight;
					span.highlight = highlight;

					span.superscript = superscript;
					span.subscript = subscript;

					textStyles.addSpan(span);
					// A clipped span is the last one kept. With "Hello" and styles 0..1, 2..9 and
					// 3..4, the second is clipped to 2..4 and the third is never read.
					if (overflow) {
						break;
					}
				}
				// The finished list replaces any previous styles on the item, and its spans drive
				// the ItemValue and TextStyle output on the next write.
				item.setTextStyles(textStyles);
			}
		}
		
		/*
		 * Form 처리
		 */
		Element eForm = eItem.getChild("EForm");
		// Without an EForm child the form fields keep their initial values, including an empty
		// formName, so no EForm is written back out.
		if (eForm != null) {
			item.formName = AttributeHelper.getString(eForm, "name");
			// Unlike the Text attributes, the form attributes are read without defaults, since the
			// writers always emit all of them together.
			item.formType = AttributeHelper.getInt(eForm, "type");
			item.formDescription = AttributeHelper.getString(eForm, "description");
			item.guideString = AttributeHelper.getString(eForm, "guidestring");
			item.formReadOnly = AttributeHelper.getBoolean(eForm, "readonly");
			item.formRequired = AttributeHelper.getBoolean(eForm, "required");
			item.datasetId = AttributeHelper.getString(eForm, "datasetid");
			item.codeColumn = AttributeHelper.getString(eForm, "codecolumn");
			item.dataColumn = AttributeHelper.getString(eForm, "datacolumn");
		}
		
		return item;
	}

	/**
	 * Replaces only the text. Existing span indexes are not adjusted, so they may now point past
	 * the new value's end.
	 */
	final void setValue(String value) {
		this.value = value;
	}

	public final String getValue() {
		return value;
	}

	public final String getOrgValue() {
		return orgValue;
	}

	public final String getFontId() {
		return fontId;
	}

	public final int getHAlign() {
		return hAlign;
	}

	public final int getVAlign() {
		return vAlign;
	}

	public final boolean isUnderlined() {
		return underlined;
	}

	public final boolean isStrike() {
		return strike;
	}

	public final int getSecondaryDirection() {
		return secondaryDirection;
	}

	public final boolean isWordWrap() {
		return wordWrap;
	}

	public final String getBorder() {
		return border;
	}

	public final int getMarginLeft() {
		return marginLeft;
	}

	public final int getMarginRight() {
		return marginRight;
	}

	public final int getMarginTop() {
		return marginTop;
	}

	public final int getMarginBottom() {
		return marginBottom;
	}

	public final int getLineSpace() {
		return lineSpace;
	}

	public final String getFormat() {
		return format;
	}

	public final String getValueType() {
		return valueType;
	}

	public final boolean isHtmlCodeProc() {
		return htmlCodeProc;
	}

	public final TextStyleList getTextStyles() {
		return textStyles;
	}

	/**
	 * Passing null or a list with no spans makes every writer emit the value as plain content with
	 * no TextStyle element.
	 */
	public final void setTextStyles(TextStyleList textStyles) {
		this.textStyles = textStyles;
	}

	/**
	 * An empty name turns the form off entirely, because every writer tests formName before
	 * emitting EForm.
	 */
	public final void setFormData(String name, int type, String description, boolean readOnly, boolean required,
			String guide, String datasetId, String codeColumn, String dataColumn) {
		this.formName = name;
		this.formType = type;
		this.formDescription = description;
		this.formReadOnly = readOnly;
		this.formRequired = required;
		this.guideString = guide;
		this.datasetId = datasetId;
		this.codeColumn = codeColumn;
		this.dataColumn = dataColumn;
	}

	public final boolean isCheckbox() {
		return checkbox;
	}

	/**
	 * The new value reaches XML only through writeXmlBytes.
	 */
	public final void setCheckbox(boolean checkbox) {
		this.checkbox = checkbox;
	}

	public final boolean isCheckFlag() {
		return checkFlag;
	}

	public final void setCheckFlag(boolean checkFlag) {
		this.checkFlag = checkFlag;
	}

	public final boolean isSuperscript() {
		return superscript;
	}

	public final boolean isSubscript() {
		return subscript;
	}

	/**
	 * Returns the stored colour even when isNoHighlight is true; the writers look at both fields
	 * before emitting it.
	 */
	public final Color getHighlight() {
		return highlight;
	}

	public final boolean isNoHighlight() {
		return noHighlight;
	}

}
