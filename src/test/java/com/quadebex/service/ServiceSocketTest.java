package com.quadebex.service;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Start, progress (99), and the request rules every type rests on. */
class ServiceSocketTest {

	/** UbiService.main starts the listener, the start-up output goes to ubiservice.log, requests are parsed. */
	@Test
	void startsFromMainLogsAndChecksTheRequiredParameters() throws Exception {
		ServiceFixture svc = ServiceFixture.shared();
		String log = new String(Files.readAllBytes(svc.dir.resolve("logs/ubiservice.log")), StandardCharsets.UTF_8);
		assertTrue(log.contains("UBISERVICE START."), log);
		assertTrue(log.contains("[Installed fonts]"), log);

		assertEquals("ER0001#Invalid Parameter\n[resid] is empty!", svc.text("REQTYPE", "99", "JRFFILE", "a.jrf"));
		assertEquals("ER0001#Invalid Parameter\n[jrffile] is empty!", svc.text("REQTYPE", "99", "RESID", "RES1"));
		assertEquals("ER0001#Invalid Parameter\nresId[NONE] does not exist!",
				svc.text("REQTYPE", "99", "RESID", "NONE", "JRFFILE", "a.jrf"));
	}

	/** On a config without LogInfo@logPath, TaskInfo@taskPeriodType and the Resource folders: their defaults apply. */
	@Test
	void startsWithTheDefaultsOfMissingAttributes(@TempDir Path dir) throws Exception {
		ServiceFixture svc = ServiceFixture.start(dir, "logPath=\"\" ", "", "taskPeriodType=\"DAY\" ", "",
				"jrfDir=\"[^\"]*\" masterFileDir=\"[^\"]*\" resultDir=\"[^\"]*\"", "");
		String log = new String(Files.readAllBytes(dir.resolve("logs/ubiservice.log")), StandardCharsets.UTF_8);
		assertTrue(log.contains("UBISERVICE START.") && log.contains("Every 1 DAY"), log);
		String urf = svc.text(ServiceReportTest.req("0", "def", "ISSTREAMING", "false"));
		assertTrue(urf.endsWith("</Doc>"), urf);
		assertTrue(Files.exists(svc.result("def", "sample", "1").resolve("urf/sample.xml")));
	}

	/** A config edited into one that does not parse leaves the service on the last config it read. */
	@Test
	void keepsTheLastGoodConfigWhenAnEditDoesNotParse(@TempDir Path dir) throws Exception {
		ServiceFixture svc = ServiceFixture.start(dir);
		Files.write(dir.resolve("ubiservice.xml"), "<UbiService port=".getBytes(StandardCharsets.UTF_8));
		dir.resolve("ubiservice.xml").toFile().setLastModified(System.currentTimeMillis() + 5000);
		assertEquals("ER0201#File not found(a.pdf)!", svc.text(ServiceReportTest.req("94", "k", "EXPORTFILENAME", "a.pdf")));
	}

	/** A request that arrives in pieces is read up to the terminator, not cut at the first short read. */
	@Test
	void readsARequestSplitOverSeveralWrites() throws Exception {
		ServiceFixture svc = ServiceFixture.shared();
		byte[] req = ServiceFixture.frame("REQTYPE", "94", "RESID", "NONE", "JRFFILE", "a.jrf");
		try (Socket s = new Socket("localhost", svc.port)) {
			s.setSoTimeout(20000);
			OutputStream out = s.getOutputStream();
			out.write(req, 0, 1);
			out.flush();
			Thread.sleep(300);
			out.write(req, 1, req.length - 1);
			out.flush();
			assertEquals("ER0001#Invalid Parameter\nresId[NONE] does not exist!",
					new String(ServiceFixture.readAll(s.getInputStream()), StandardCharsets.UTF_8));
		}
	}

	/** 0x00, then ^pages#status every 100 ms until the URF writer sets status 0. */
	@Test
	void progressIsSentUntilTheUrfIsFinished() throws Exception {
		ServiceFixture svc = ServiceFixture.shared();
		Path urf = Files.createDirectories(svc.result("p1", "prog", "1").resolve("urf"));
		Path info = urf.resolve("prog.xmlinfo");
		writeInfo(info, 1, 1);
		try (Socket s = svc.send("REQTYPE", "99", "RESID", "RES1", "JRFFILE", "prog.jrf", "KEY", "p1", "EXPORTSEQ", "1")) {
			InputStream in = s.getInputStream();
			byte[] first = new byte[5];
			for (int n = 0; n < 5; n += in.read(first, n, 5 - n)) {
			}
			assertArrayEquals("\0^1#1".getBytes(StandardCharsets.US_ASCII), first);
			writeInfo(info, 2, 0);
			String rest = new String(ServiceFixture.readAll(in), StandardCharsets.US_ASCII);
			assertTrue(rest.endsWith("^2#0") && rest.replace("^1#1", "").equals("^2#0"), rest);
		}
	}

	static void writeInfo(Path info, int pages, int status) throws Exception {
		try (RandomAccessFile f = new RandomAccessFile(info.toFile(), "rw")) {
			f.seek(0);
			f.writeInt(pages);
			f.writeInt(status);
		}
	}
}
