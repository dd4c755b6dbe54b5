package app.util;

import layout.TextBlock;

import java.awt.Graphics;

/**
 * Measures the rendered width of a string through a temporary TextBlock set to the given font.
 */
public class TextWidth {

    /**
     *
     * @param g 	Graphics
     * @param str 	문자열
     * @param fontType	폰트 Plain, bold, italic 등
     * @param fontSize	폰트 크기
     * @param fontName	폰트 이름
     * @return 문자열이 차지하는 폭
     */
	public static final int measureWidth( Graphics g, String str,  int fontType, int fontSize, String fontName)
	{
		TextBlock tb = new TextBlock( str, 1);
		tb.applyFont( g, fontName, fontType, fontSize);
		return  tb.getTextWidth();
	}	
}
