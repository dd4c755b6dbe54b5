/*
 * Runs ReportResponder against a one-shot local socket peer and checks both what it sends and how
 * it turns the peer's reply into the HTTP response. The peer reads characters until
 * LineSeparators.TERMINATOR appears, answers with canned bytes and closes. parse then splits the
 * captured request into upper-case parameter names and values. Each relay call writes a fresh
 * config that points UbiServiceInfo at the peer's port, so a new peer must be started before every
 * relay. Errors surface either through getErrorMessage or as plain text in the response body,
 * depending on which check fails.
 */
package app.report3;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import app.common.LineSeparators;
import com.quadebex.server.ServerFixture;

/** GATEWAY behind the licence, relayed to a socket peer that parses the request as UbiService does. */
class GatewayHandlerTest {

	@TempDir
	Path dir;

	/** Accepts one request, reads it up to the terminator, answers with reply and closes. */
	static CompletableFuture<String> peer(ServerSocket server, byte[] reply) {
		// Runs asynchronously so that the test thread is free to make the call that connects to
		// this peer.
		return CompletableFuture.supplyAsync(() -> {
			try (Socket s = server.accept()) {
				Reader in = new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8);
				StringBuilder sb = new StringBuilder();
				int c;
				// The terminator is checked before each read, so the loop stops at it instead of
				// blocking for bytes the sender never sends; -1 ends the loop if the sender closes
				// first.
				while (!sb.toString().endsWith(LineSeparators.TERMINATOR) && (c = in.read()) != -1) {
					sb.append((char) c);
				}
				OutputStream out = s.getOutputStream();
				out.write(reply);
				out.flush();
				return sb.toString();
			} catch (Exception e) {
				// Wrapped so that the failure reaches the test through the future's get.
				throw new IllegalStateException(e);
			}
		});
	}

	/** The parameters as UbiService.parseParams reads them: ESC [ GS name ESC ] GS value, up to the terminator. */
	static Map<String, String> parse(String request) {
		assertTrue(request.endsWith(LineSeparators.TERMINATOR));
		String text = request.substring(0, request.indexOf(LineSeparators.TERMINATOR));
		Map<String, String> params = new HashMap<>();
		// Each match takes a name up to the ESC ] GS marker and a value up to the next ESC [ GS
		// marker or the end of the text. DOTALL lets values span line breaks.
		Matcher m = Pattern.compile("\u001b\\[\u001d(.*?)\u001b\\]\u001d(.*?)(?=\u001b\\[\u001d|$)", Pattern.DOTALL).matcher(text);
		while (m.find()) {
			// A repeated name keeps its last value.
			params.put(m.group(1), m.group(2));
		}
		return params;
	}

	MockHttpServletResponse relay(int port, String... params) throws Exception {
		ServerConfig config = ServerFixture.load(dir, "<UbiServiceInfo urftype=\"normal\" connectionTime=\"5000\">"
				+ "<UbiService ip=\"localhost\" port=\"" + port + "\"/></UbiServiceInfo>\n");
		MockHttpServletRequest req = new MockHttpServletRequest("POST", "/UbiServer");
		req.setRemoteAddr("client.example");
		// Names and values are added unencoded, in the order given.
		for (int i = 0; i < params.length; i += 2) {
			req.addParameter(params[i], params[i + 1]);
		}
		MockHttpServletResponse res = new MockHttpServletResponse();
		assertTrue(new ReportResponder(config).responseData(req, res));
		return res;
	}

	@Test
	void pageRequestSplitsThePageNumberAndPdfTakesItsLength() throws Exception {
		// Port 0 lets the system pick a free port, and a backlog of 1 fits the single connection
		// each peer accepts.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("localhost"))) {
			CompletableFuture<String> seen = peer(server, "<Doc/>".getBytes(StandardCharsets.UTF_8));
			// A reqtype of 91#3 reaches the peer as REQTYPE 91 and PAGENUM 3, and lower-case names
			// arrive upper-cased.
			relay(server.getLocalPort(), "reqtype", "91#3", "resid", "RES1", "jrffile", "a.jrf", "exportseq", "7");
			Map<String, String> p = parse(seen.get(5, TimeUnit.SECONDS));
			assertEquals("91", p.get("REQTYPE"));
			assertEquals("3", p.get("PAGENUM"));
			assertEquals("7", p.get("EXPORTSEQ"));

			// The peer answers with a four-byte big-endian length, here 4, then the bytes. The
			// response carries only the four PDF bytes, with that content length.
			byte[] pdf = {0, 0, 0, 4, '%', 'P', 'D', 'F'};
			seen = peer(server, pdf);
			MockHttpServletResponse res = relay(server.getLocalPort(), "reqtype", "2", "jrffile", "a.jrf");
			seen.get(5, TimeUnit.SECONDS);
			assertEquals(4, res.getContentLength());
			assertArrayEquals(new byte[] {'%', 'P', 'D', 'F'}, res.getContentAsByteArray());
			assertEquals("application/pdf", res.getContentType());

			// a progress request names no form file
			seen = peer(server, "\0^1#0".getBytes(StandardCharsets.UTF_8));
			// Only REQTYPE is checked, because the request is sent without a jrffile.
			relay(server.getLocalPort(), "reqtype", "99", "resid", "RES1");
			assertEquals("99", parse(seen.get(5, TimeUnit.SECONDS)).get("REQTYPE"));
		}
	}

	@Test
	void refusesUnknownRequestTypesAndMissingServiceConfig() throws Exception {
		ServerConfig config = ServerFixture.load(dir, "<UbiServiceInfo><UbiService ip=\"localhost\" port=\"1\"/></UbiServiceInfo>\n");
		MockHttpServletRequest req = new MockHttpServletRequest();
		req.addParameter("reqtype", "92");
		ReportResponder refused = new ReportResponder(config);
		// The unknown type 92 fails before any connection is made and is reported through
		// getErrorMessage, not the body.
		assertFalse(refused.responseData(req, new MockHttpServletResponse()));
		assertEquals("ER0092#Invalid request type.", refused.getErrorMessage());
		// an export file name without an extension; a service that does not answer (nothing on port 1)
		MockHttpServletRequest download = new MockHttpServletRequest();
		download.addParameter("reqtype", "94");
		download.addParameter("exportfilename", "report");
		refused = new ReportResponder(config);
		// An export name without an extension is refused the same way, also before connecting.
		assertFalse(refused.responseData(download, new MockHttpServletResponse()));
		assertEquals("ER0093#Invalid export file name.", refused.getErrorMessage());
		download.setParameter("exportfilename", "report.pdf");
		MockHttpServletResponse down = new MockHttpServletResponse();
		assertFalse(new ReportResponder(config).responseData(download, down));
		// Nothing listens on port 1, so the connect fails and ER0091 is written into the response
		// body.
		assertEquals("ER0091#UbiService connection failed.", down.getContentAsString());

		ServerConfig none = ServerFixture.load(dir, "");
		ReportResponder responder = new ReportResponder(none);
		MockHttpServletResponse res = new MockHttpServletResponse();
		// The same type-92 request now fails with ER0090, so the missing service section is
		// reported ahead of the type check.
		assertFalse(responder.responseData(req, res));
		assertEquals("ER0090#No registered UbiService information.", res.getContentAsString());
	}
}
