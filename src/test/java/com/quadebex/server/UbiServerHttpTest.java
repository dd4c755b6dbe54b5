/*
 * Starts UbiServer once in an embedded Jetty on a free localhost port and talks to it with
 * java.net.http clients that post form-encoded bodies. The temporary folder is static, so
 * ubiserver.xml, the licence file and the logs are shared by every test in the class, and a test
 * removes what it adds. Each client has its own CookieManager, which keeps the servlet session
 * between calls so the admin console stays logged in; a new client starts without a session. Admin
 * calls go through admin, which sends admin=UbiAdmin first and expects status 200.
 */
package com.quadebex.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** UbiServer in a real servlet container (Jetty), called over HTTP as a client does. */
class UbiServerHttpTest {

	@TempDir
	static Path dir;
	static Server jetty;
	static String url;

	@BeforeAll
	static void start() throws Exception {
		// The config must exist before start, because the servlet is loaded at start-up and reads
		// it from the propertyPath init parameter.
		ServerFixture.writeConfig(dir, "");
		jetty = new Server();
		ServerConnector connector = new ServerConnector(jetty);
		connector.setHost("localhost");
		// Port 0 picks a free port, and the real port is read back from the connector after start.
		connector.setPort(0);
		jetty.addConnector(connector);
		// SESSIONS turns on HttpSession support, which the admin login relies on.
		ServletContextHandler ctx = new ServletContextHandler(ServletContextHandler.SESSIONS);
		ctx.setContextPath("/ubi");
		ctx.setResourceBase(dir.toString());
		ServletHolder holder = new ServletHolder(UbiServer.class);
		holder.setInitParameter("propertyPath", dir.toString());
		// A positive init order loads the servlet when the context starts, not on the first
		// request.
		holder.setInitOrder(1);
		ctx.addServlet(holder, "/UbiServer");
		jetty.setHandler(ctx);
		jetty.start();
		url = "http://localhost:" + connector.getLocalPort() + "/ubi/UbiServer";
	}

	@AfterAll
	static void stop() throws Exception {
		jetty.stop();
	}

	static HttpClient client() {
		return HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
	}

	static HttpResponse<byte[]> post(HttpClient c, Map<String, String> form) throws Exception {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> e : form.entrySet()) {
			// Each key and value is URL-encoded as UTF-8, and the pairs are joined with &.
			body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(e.getValue(), "UTF-8"));
		}
		return c.send(HttpRequest.newBuilder(URI.create(url)).header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(body.toString())).build(), HttpResponse.BodyHandlers.ofByteArray());
	}

	static String admin(HttpClient c, String... pairs) throws Exception {
		Map<String, String> form = new LinkedHashMap<>();
		// The LinkedHashMap keeps this entry first and the rest in the order they are given.
		form.put("admin", "UbiAdmin");
		for (int i = 0; i < pairs.length; i += 2) {
			form.put(pairs[i], pairs[i + 1]);
		}
		HttpResponse<byte[]> r = post(c, form);
		assertEquals(200, r.statusCode());
		return new String(r.body(), StandardCharsets.UTF_8);
	}

	@Test
	void aliveProbeAnswersItsName() throws Exception {
		// A plain GET with no parameters is the alive probe.
		HttpResponse<String> r = client().send(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.ofString());
		assertEquals(200, r.statusCode());
		assertEquals("UbiServer", r.body());
	}

	@ParameterizedTest
	@ValueSource(strings = {"FORM", "DATA", "GATEWAY"})
	void requestsBehindTheLicenceAreRefused(String procid) throws Exception {
		Map<String, String> form = new LinkedHashMap<>();
		// The parameter names and the filename value are Base64-encoded, while procid is sent as
		// it is.
		form.put(ServerFixture.b64("procid"), procid);
		form.put(ServerFixture.b64("filename"), ServerFixture.b64("/etc/hostname"));
		// The error reply is a 0x00 byte followed by zlib text, which ServerFixture.errorText
		// decodes.
		assertEquals("ER0101#License not found.", ServerFixture.errorText(post(client(), form).body()));

		Path lic = dir.resolve("ubi4/license/License.xml");
		Files.createDirectories(lic.getParent());
		// A licence file that is present but for another product changes the refusal from ER0101
		// to an ER0102 code.
		Files.writeString(lic, "<License product=\"UbiGateway\"/>");
		try {
			String refusal = ServerFixture.errorText(post(client(), form).body());
			assertTrue(refusal.startsWith("ER0102#"), refusal);
		} finally {
			// Deleted in finally, so the other parameter values and tests start again without a
			// licence.
			Files.delete(lic);
		}
		// The refusal is logged under the configured (default) log path.
		String log = Files.readString(dir.resolve("ubi4/logs/ubiserver.log"));
		// Looks for the tab-separated ERROR and SYSTEM fields alongside the message.
		assertTrue(log.contains("ERROR\tSYSTEM") && log.contains("ER0101#License not found."), log);
	}

	@Test
	void adminLoginHomePropertyAndSaveAndOutsideEditsReloadTheConfig() throws Exception {
		HttpClient c = client();
		// Without a session, home answers with a script that sends the browser back to the login
		// page.
		assertTrue(admin(c, "cmd", "home").contains("parent.window.location"), "no session: back to login");
		assertTrue(admin(c, "cmd", "login").contains("name='admin'"));
		assertTrue(admin(c, "cmd", "login.check", "admin", "wrong").contains("Login fail!"));
		assertTrue(admin(c, "cmd", "home").contains("parent.window.location"));

		// The default password is admin; a successful login is stored in the session held by this
		// client's cookies.
		String check = admin(c, "cmd", "login.check", "admin", "admin");
		assertFalse(check.contains("Login fail!"));
		String home = admin(c, "cmd", "home");
		assertTrue(home.contains("UbiServer Info") && home.contains("Host name") && home.contains("License.xml not found."), home);
		assertTrue(admin(c, "cmd", "property").contains("name='logPath'"));

		// Saving requires the session and rewrites ubiserver.xml; backupPatternSize 5 and unit MB
		// are joined into backupPattern 5MB.
		String saved = admin(c, "cmd", "property.save", "view", "basic", "admin", "s3cret", "licensePath", "", "xslPath", "",
				"logPath", "", "timeZone", "GMT+1", "rowSize", "10", "backupStyle", "file", "backupPatternSize", "5",
				"backupPatternUnit", "MB", "backupSize", "3", "useLog", "true", "info", "false", "ubiserviceUrfType", "gzip",
				"connectionTime", "60000", "ubiserviceIp", "localhost", "ubiservicePort", "17001");
		assertTrue(saved.contains("name='logPath'"));
		String xml = Files.readString(dir.resolve("ubiserver.xml"));
		// The password is stored Base64-encoded, in the same form the outside edit below writes
		// it.
		assertTrue(xml.contains("admin=\"czNjcmV0\"") && xml.contains("backupPattern=\"5MB\"")
				&& xml.contains("<UbiService ip=\"localhost\" port=\"17001\""), xml);
		// A blank connection time is saved like the other numbers (0: the config's default)
		admin(c, "cmd", "property.save", "view", "ubiservice", "admin", "s3cret", "backupStyle", "file", "connectionTime", "");
		assertTrue(Files.readString(dir.resolve("ubiserver.xml")).contains("connectionTime=\"0\""));

		// A fresh client has no session, so the login is checked against the reloaded config.
		HttpClient other = client();
		assertTrue(admin(other, "cmd", "login.check", "admin", "admin").contains("Login fail!"), "old password refused after reload");
		assertFalse(admin(other, "cmd", "login.check", "admin", "s3cret").contains("Login fail!"));
		assertTrue(admin(other, "cmd", "home").contains("UbiServer Info"));

		// An edit made outside the console (a newer file) is read on the next request
		Path file = dir.resolve("ubiserver.xml");
		Files.writeString(file, xml.replace("admin=\"czNjcmV0\"", "admin=\"" + ServerFixture.b64("outside") + "\""));
		// Moving the modification time two seconds ahead makes the file newer than the loaded
		// copy, which causes the reload on the next request.
		file.toFile().setLastModified(System.currentTimeMillis() + 2000);
		// Each call uses a new client, so no earlier login carries over.
		assertTrue(admin(client(), "cmd", "login.check", "admin", "s3cret").contains("Login fail!"));
		assertFalse(admin(client(), "cmd", "login.check", "admin", "outside").contains("Login fail!"));
	}
}
