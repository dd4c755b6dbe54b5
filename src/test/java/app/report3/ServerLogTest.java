/*
 * Seeds three date-rolled log files and initialises ServerLog with a backup size of 2 in GMT+9. It
 * then writes one request line and checks both its fields and which rolled files remain.
 */
package app.report3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Request lines in the configured log path, old date-rolled files pruned to the backup size. */
class ServerLogTest {

	@TempDir
	Path dir;

	@Test
	void writesOneTabSeparatedLinePerRequestAndPrunesOldFiles() throws Exception {
		for (String day : new String[] {"2020-01-01", "2020-01-02", "2020-01-03"}) {
			// Each name follows ubiserver.log.<date>, using the yyyy-MM-dd pattern that is passed
			// to init.
			Files.writeString(dir.resolve("ubiserver.log." + day), "old");
		}
		ServerLog.init(dir.toString(), "date", "yyyy-MM-dd", 2, "GMT+9");
		ServerLog.log("42", "FORM", "제목", "/f/a.jrf", 0L, 1500L, "SUCCESS", "", "client.example");
		ServerLog.logServer("");

		List<String> lines = Files.readAllLines(dir.resolve("ubiserver.log"));
		String[] f = lines.stream().filter(l -> l.startsWith("42\t")).findFirst().orElseThrow().split("\t", -1);
		// Splitting with -1 keeps trailing empty fields, so all ten fields are counted.
		assertEquals(10, f.length);
		assertEquals("제목", f[2]);
		// The epoch times 0 and 1500 ms are shown in GMT+9, nine hours ahead, with unpadded
		// milliseconds, 0 and 500. Field 6 is their difference.
		assertEquals("1970-01-01 09:00:00:0", f[4]);
		assertEquals("1970-01-01 09:00:01:500", f[5]);
		assertEquals("1500", f[6]);
		assertEquals("client.example", f[9]);
		try (Stream<Path> files = Files.list(dir)) {
			List<String> rolled = files.map(p -> p.getFileName().toString()).filter(n -> n.startsWith("ubiserver.log.")).sorted()
					.collect(Collectors.toList());
			// With a backupSize of 2, only the oldest of the three files is gone.
			assertEquals(List.of("ubiserver.log.2020-01-02", "ubiserver.log.2020-01-03"), rolled);
		}
		assertTrue(Files.exists(dir.resolve("ubidebug.log")));
	}
}
