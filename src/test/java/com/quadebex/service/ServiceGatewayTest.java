package com.quadebex.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.lowagie.text.pdf.PdfReader;
import com.quadebex.server.ServerFixture;

import app.report3.ReportResponder;
import app.report3.ServerConfig;

/** GATEWAY (ReportResponder, as UbiServer calls it once the licence is valid) relays to the running UbiService. */
class ServiceGatewayTest {

	@TempDir
	Path dir;

	MockHttpServletResponse gateway(ServerConfig config, String... params) throws Exception {
		MockHttpServletRequest req = new MockHttpServletRequest("POST", "/UbiServer");
		for (int i = 0; i < params.length; i += 2) {
			req.addParameter(params[i], params[i + 1]);
		}
		MockHttpServletResponse res = new MockHttpServletResponse();
		assertTrue(new ReportResponder(config).responseData(req, res));
		return res;
	}

	@Test
	void relaysAReportRunAndStreamsItsPdfBack() throws Exception {
		ServiceFixture svc = ServiceFixture.shared();
		ServerConfig config = ServerFixture.load(dir, "<UbiServiceInfo urftype=\"normal\" connectionTime=\"60000\">"
				+ "<UbiService ip=\"localhost\" port=\"" + svc.port + "\"/></UbiServiceInfo>\n");

		MockHttpServletResponse urf = gateway(config, "reqtype", "0", "resid", "RES1", "jrffile", "sample.jrf", "key", "gw",
				"isstreaming", "false", "arg", "region%23West");
		String text = urf.getContentAsString(StandardCharsets.UTF_8);
		assertTrue(text.startsWith("<?xml") && text.endsWith("</Doc>"), text);
		assertTrue(text.replaceAll("<[^>]*>|\\s", "").contains("West"), text);
		String seq = urf.getHeader("exportseq");
		assertTrue(seq.matches("\\d+"), seq);

		MockHttpServletResponse pdf = gateway(config, "reqtype", "2", "resid", "RES1", "jrffile", "sample.jrf", "key", "gw",
				"exportseq", seq);
		assertEquals("application/pdf", pdf.getContentType());
		byte[] bytes = pdf.getContentAsByteArray();
		assertEquals(bytes.length, pdf.getContentLength());
		PdfReader reader = new PdfReader(bytes);
		assertTrue(reader.getNumberOfPages() >= 1);
		reader.close();
	}
}
