/*
 * Drives FormFileSender directly with a ServerConfig loaded from a temporary folder and checks the
 * exact bytes it writes. A successful reply is one byte 1, a four-byte big-endian form length and
 * the form file's bytes. When a commonFileName parameter names a readable file, a four-byte length
 * follows, then that file deflated with zlib. Parameter names and values travel Base64-encoded, as
 * ServerFixture.b64 builds them. Failures return false and leave the reason in getErrorMessage,
 * while a missing common file only sets a warning.
 */
package app.report3;

import static com.quadebex.server.ServerFixture.b64;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.quadebex.server.ServerFixture;

/** FORM behind the licence, called as UbiServer calls FormFileSender. */
class FormHandlerTest {

	@TempDir
	Path dir;

	@Test
	void sendsTheFormFileAndTheDeflatedCommonXml() throws Exception {
		ServerConfig config = ServerFixture.load(dir, "");
		byte[] form = {0x78, (byte) 0xDA, 1, 2, 3};
		Path formFile = Files.write(dir.resolve("report.jrf"), form);
		Path common = Files.writeString(Files.createDirectories(dir.resolve("property")).resolve("commonitem.xml"), "<Common>항목</Common>");
		MockHttpServletRequest req = new MockHttpServletRequest("POST", "/UbiServer");
		// The common XML is named by its full path, with both the parameter name and its value
		// Base64-encoded.
		req.addParameter(b64("commonFileName"), b64(common.toString()));
		MockHttpServletResponse res = new MockHttpServletResponse();

		assertTrue(new FormFileSender(config, formFile.toString()).responseData(req, res));
		// ByteBuffer reads big-endian by default, which matches the order of the length fields the
		// sender writes.
		ByteBuffer body = ByteBuffer.wrap(res.getContentAsByteArray());
		assertEquals(1, body.get());
		assertEquals(form.length, body.getInt());
		byte[] got = new byte[form.length];
		body.get(got);
		assertArrayEquals(form, got);
		// The second length must cover exactly the rest of the body, so nothing may follow the
		// deflated XML.
		int len = body.getInt();
		assertEquals(len, body.remaining());
		// The zlib data starts at the buffer's position after the second length: 1 + 4 + 5 + 4 =
		// 14.
		byte[] xml = ServerFixture.inflate(Arrays.copyOfRange(res.getContentAsByteArray(), body.position(), body.limit()), 0);
		assertEquals("<Common>항목</Common>", new String(xml, StandardCharsets.UTF_8));
	}

	@Test
	void missingOrUnnamedFormIsAnError() throws Exception {
		ServerConfig config = ServerFixture.load(dir, "");
		FormFileSender empty = new FormFileSender(config, "");
		assertFalse(empty.responseData(new MockHttpServletRequest(), new MockHttpServletResponse()));
		assertEquals("ER0301#File name is empty.", empty.getErrorMessage());
		String missing = dir.resolve("none.jrf").toString();
		// A name that points at no file fails, and the path is echoed in the message.
		FormFileSender absent = new FormFileSender(config, missing);
		assertFalse(absent.responseData(new MockHttpServletRequest(), new MockHttpServletResponse()));
		assertEquals("ER0302#" + missing + " not found.", absent.getErrorMessage());
	}

	@Test
	void withoutCommonXmlOnlyTheFormIsSentWithAWarning() throws Exception {
		ServerConfig config = ServerFixture.load(dir, "");
		Path formFile = Files.write(dir.resolve("r.jrf"), new byte[] {9, 9});
		MockHttpServletResponse res = new MockHttpServletResponse();
		FormFileSender sender = new FormFileSender(config, formFile.toString());
		assertTrue(sender.responseData(new MockHttpServletRequest(), res));
		// Two form bytes give 1, then the length 2 as 0, 0, 0, 2, then 9, 9; no second length
		// follows when no common file is named.
		assertArrayEquals(new byte[] {1, 0, 0, 0, 2, 9, 9}, res.getContentAsByteArray());
		assertEquals("Common file name is empty.", sender.getWarningMessage());

		// the viewer's pair: a form in a subfolder, its common items one folder up
		Path inner = Files.write(Files.createDirectories(dir.resolve("forms")).resolve("r.jrf"), new byte[] {9, 9});
		MockHttpServletRequest req = new MockHttpServletRequest();
		req.addParameter(b64("commonFileName"), b64(Files.writeString(Files.createDirectories(dir.resolve("property")).resolve("commonitem.xml"), "<Common/>").toString()));
		res = new MockHttpServletResponse();
		sender = new FormFileSender(config, inner.toString());
		assertTrue(sender.responseData(req, res));
		byte[] body = res.getContentAsByteArray();
		assertArrayEquals(new byte[] {1, 0, 0, 0, 2, 9, 9}, Arrays.copyOf(body, 7));
		// Bytes 7 to 10 hold the XML length, so the deflated data begins at offset 11.
		assertEquals("<Common/>", new String(ServerFixture.inflate(body, 11), StandardCharsets.UTF_8));
	}
}
