package com.quadebex.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Base64;
import java.util.zip.InflaterInputStream;

import app.report3.ServerConfig;
import app.report3.ServerLog;

/** A server directory with an ubiserver.xml, and the codecs of the wire. */
public final class ServerFixture {

	private ServerFixture() {
	}

	/** Writes dir/ubiserver.xml with Environment and LogInfo (empty paths: webapp defaults) plus the extra sections. */
	public static Path writeConfig(Path dir, String extraSections) throws IOException {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<UbiServer version=\"4,0,0,0\">\n"
				+ "\t<Environment licensePath=\"\" admin=\"\" adminImgUri=\"\" xslPath=\"\" osCharset=\"UTF-8\"/>\n"
				+ "\t<LogInfo logPath=\"\" useLog=\"true\" info=\"true\" timeZone=\"GMT+9\" rowSize=\"100\" backupSize=\"2\" backupStyle=\"date\" backupPattern=\"yyyy-MM-dd\"/>\n"
				+ extraSections + "</UbiServer>\n";
		return Files.write(dir.resolve("ubiserver.xml"), xml.getBytes(StandardCharsets.UTF_8));
	}

	/** A loaded ServerConfig whose webapp and property directory are dir, with ServerLog writing under it. */
	public static ServerConfig load(Path dir, String extraSections) throws IOException {
		writeConfig(dir, extraSections);
		ServerConfig config = new ServerConfig();
		config.setBasePath(dir.toString());
		config.setLibPath(dir.toString());
		config.refresh();
		ServerLog.init(config.getPaths().getLogInfo().getLogPath(), "date", "yyyy-MM-dd", 2, "GMT+9");
		return config;
	}

	public static String b64(String s) {
		return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}

	public static byte[] inflate(byte[] data, int from) throws IOException {
		try (InflaterInputStream in = new InflaterInputStream(new java.io.ByteArrayInputStream(Arrays.copyOfRange(data, from, data.length)))) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toByteArray();
		}
	}

	/** The text of an error reply: one 0x00 byte, then zlib of UTF-8 text. */
	public static String errorText(byte[] reply) throws IOException {
		if (reply.length == 0 || reply[0] != 0) {
			throw new AssertionError("not an error reply: " + reply.length + " bytes");
		}
		return new String(inflate(reply, 1), StandardCharsets.UTF_8);
	}
}
