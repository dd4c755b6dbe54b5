package com.quadebex.common.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import A.C_2;
import codec.Base64Encoder;

/** The rules the server's wire and config rest on. */
class UtilRulesTest {

	static List<String> split(String text, String delim) {
		List<String> out = new ArrayList<>();
		StringSplitter s = new StringSplitter(text, delim);
		while (s.countTokens() > 0) {
			out.add(s.nextToken());
		}
		return out;
	}

	@Test
	void splitterKeepsEmptyTokensAndMultiCharDelimiters() {
		assertEquals(List.of("SELECT ?", "STRING", "", "NUMBER", "2"), split("SELECT ?#STRING##NUMBER#2", "#"));
		assertEquals(List.of("k", "v^x", ""), split("k^tv^x^t", "^t"));
		assertEquals(List.of(), split("", "#"));
		assertEquals(List.of(), split(null, "#"));
		assertEquals(2, new Tokenizer("a.jrf,b.jrf", ",").countTokens());
	}

	@Test
	void parameterNamesAndValuesAreBase64OnBothEnds() {
		assertEquals("cHJvY2lk", new Base64Encoder().encode("procid".getBytes()));
		String wire = new C_2().I("/forms/보고서.jrf".getBytes(java.nio.charset.StandardCharsets.UTF_8));
		assertEquals("/forms/보고서.jrf", ByteUtils.decodeName(wire));
		assertEquals("", ByteUtils.decode(null));
	}

	@Test
	void adminPasswordEncodingIsAnInversePairAndTheFallbackIsAdmin() {
		assertEquals("admin", StringUtils.decode("YWRtaW4="));
		assertEquals("비밀 pw", StringUtils.decode(StringUtils.escape("비밀 pw")));
		assertEquals("czNjcmV0", StringUtils.escape("s3cret"));
	}

	@Test
	void typedQueryValues() {
		assertEquals(2.5, ByteUtils.getValue("NUMBER", " 2.5"));
		assertEquals(Date.valueOf("2024-02-29"), ByteUtils.getValue("date", "2024-02-29"));
		assertEquals(Timestamp.valueOf("2024-01-02 03:04:05.5"), ByteUtils.getValue("DATETIME", "2024-01-02 03:04:05.5"));
		assertEquals("x", ByteUtils.getValue("STRING", "x"));
		assertEquals(0.0, ByteUtils.getValue("NUMBER", "abc"));
		assertEquals(Date.valueOf("1900-01-01"), ByteUtils.getValue("DATE", "02/29/2024"));
	}

	@Test
	void lengthsAreBigEndianAndPathsNormalized() {
		assertArrayEquals(new byte[] {0, 0, 1, 2}, ByteUtils.toBytes(258L));
		assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFE}, ByteConverter.intToBytes(-2));
		assertEquals("C:/ubi/conf", ByteUtils.normalizePath("C:\\ubi\\conf\\"));
		assertEquals("/", ByteUtils.normalizePath("/"));
		assertEquals("jdbc:ubi:uds:Servlet;XSLPATH=/a b/x.xsl", ByteUtils.unescape("jdbc:ubi:uds:Servlet;XSLPATH=%2Fa%20b%2Fx.xsl"));
	}

	@Test
	void compressedTextRoundTripsAndEscapes() {
		String zipped = StringUtils.compress("양식 form");
		assertEquals("양식 form", StringUtils.decompress(java.util.Base64.getDecoder().decode(zipped)));
		assertEquals("&lt;a href=&quot;x&quot;&gt;&amp;&apos;", StringUtils.escapeXml("<a href=\"x\">&'"));
		assertEquals("", StringUtils.escapeXml(null));
		assertEquals("가 \\u005c", UnicodeUtils.decode(UnicodeUtils.encode("가 \\u005c", true)));
		assertThrows(UnsupportedOperationException.class, () -> StringUtils.decrypt("x"));
		assertEquals(List.of(1, 3, 7), ListUtil.toList(new int[] {7, 1, 3, 1}));
	}
}
