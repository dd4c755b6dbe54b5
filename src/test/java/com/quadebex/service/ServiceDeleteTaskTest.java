/*
 * Starts the service with changed TaskInfo, S3Info or LogInfo sections and checks which aged
 * result folders and log files are gone. The delete task runs in the background after start, so
 * the first two tests poll for up to about 10 seconds, 100 tries of 100 ms, before asserting. Log
 * pruning is checked right after start. aged builds each test folder with a controlled
 * modification time.
 */
package com.quadebex.service;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The clean-up timer, which runs once at start-up, in the result folder and in the S3 stand-in's bucket; the log's own clean-up. */
class ServiceDeleteTaskTest {

	@TempDir
	Path dir;

	@Test
	void deletesResultFoldersOlderThanTheirPeriodHereAndInTheBucket() throws Exception {
		// Three days old against a delPeriod of 2 days, so old qualifies for deletion and fresh
		// does not.
		long threeDaysAgo = System.currentTimeMillis() - 3 * 86400000L;
		Path res = Files.createDirectories(dir.resolve("results/RES1"));
		Path old = aged(res.resolve("oldkey"), threeDaysAgo);
		Path fresh = aged(res.resolve("newkey"), System.currentTimeMillis());
		// The runtime folder itself must survive, while its old file is removed.
		Path runtime = Files.createDirectories(res.resolve("runtime"));
		Path oldRuntimeFile = Files.write(runtime.resolve("old.xml"), new byte[1]);
		oldRuntimeFile.toFile().setLastModified(threeDaysAgo);
		Path bucket = Files.createDirectories(dir.resolve("s3/bucket1/results/RES1"));
		Path oldObject = aged(bucket.resolve("oldkey"), threeDaysAgo).resolve("f.xml");
		Path newObject = aged(bucket.resolve("newkey"), System.currentTimeMillis()).resolve("f.xml");

		// Set only around start, so the bucket location is read then; with useS3 on, the objects
		// are expected under s3/bucket1/results/RES1.
		System.setProperty("S3ClientUtil.root", dir.resolve("s3").toString());
		try {
			ServiceFixture.start(dir, "<TaskInfo [^>]*/>", "<TaskInfo taskPeriod=\"1\" taskPeriodType=\"DAY\" taskResId=\"RES1\" delPeriod=\"2\""
					+ " delPeriodType=\"DAY\"/>\n\t<S3Info useS3=\"true\" bucketName=\"bucket1\" accessKey=\"a\" secretKey=\"s\"/>");
		} finally {
			System.clearProperty("S3ClientUtil.root");
		}
		// The loop exits as soon as all three are gone, or after about 10 seconds.
		for (int i = 0; i < 100 && (Files.exists(old) || Files.exists(oldObject) || Files.exists(oldRuntimeFile)); i++) {
			Thread.sleep(100);
		}
		assertFalse(Files.exists(old));
		assertFalse(Files.exists(oldRuntimeFile));
		assertFalse(Files.exists(oldObject));
		assertTrue(Files.exists(fresh.resolve("f.xml")));
		assertTrue(Files.exists(runtime));
		assertTrue(Files.exists(newObject));
	}

	/**
	 * A TaskInfo without delPeriodType counts delPeriod in days (a Resource without resultDir in <service dir>/results,
	 * past an id that is not among the Resources); one without delPeriod deletes nothing.
	 */
	@Test
	void readsAMissingPeriodTypeAsDaysAndDeletesNothingWithoutAPeriod() throws Exception {
		long threeDaysAgo = System.currentTimeMillis() - 3 * 86400000L;
		Path old = aged(dir.resolve("a/results/RES1/oldkey"), threeDaysAgo);
		Path fresh = aged(dir.resolve("a/results/RES1/newkey"), System.currentTimeMillis());
		// The strings after the folder come in pairs, each replacing one piece of the config. They
		// drop delPeriodType, turn delPeriod 7 into 2, put RES2 ahead of RES1 in taskResId and
		// drop resultDir, so results land under a/results.
		ServiceFixture.start(Files.createDirectories(dir.resolve("a")), " delPeriodType=\"DAY\"", "", "delPeriod=\"7\"", "delPeriod=\"2\"",
				"taskResId=\"RES1\"", "taskResId=\"RES2,RES1\"", " resultDir=\"[^\"]*\"", "");
		for (int i = 0; i < 100 && Files.exists(old); i++) {
			Thread.sleep(100);
		}
		assertFalse(Files.exists(old));
		assertTrue(Files.exists(fresh));

		// A second service in folder b, with delPeriod removed, must keep this folder.
		Path kept = aged(dir.resolve("b/results/RES1/oldkey"), threeDaysAgo);
		ByteArrayOutputStream console = new ByteArrayOutputStream();
		PrintStream out = System.out;
		// Console output is captured because "TASK START." may go there instead of the log file;
		// the loop waits until the task has run before asserting.
		System.setOut(new PrintStream(console, true));
		try {
			ServiceFixture.start(Files.createDirectories(dir.resolve("b")), " delPeriod=\"7\"", "");
			Path log = dir.resolve("b/logs/ubiservice.log");
			for (int i = 0; i < 100 && !(console + new String(Files.readAllBytes(log), StandardCharsets.UTF_8)).contains("TASK START."); i++) {
				Thread.sleep(100);
			}
		} finally {
			// Restored in finally, so later tests print normally.
			System.setOut(out);
		}
		assertTrue(Files.exists(kept.resolve("f.xml")));
	}

	/** LogInfo backupStyle other than "file": a log rolled by date, keeping the newest backupSize old files. */
	@Test
	void keepsOnlyTheNewestDateRolledLogs() throws Exception {
		Path logs = Files.createDirectories(dir.resolve("logs"));
		for (String name : new String[] {"2020-01-01", "2020-01-02", "2020-01-03", "2020-01-04", "x"}) {
			Files.write(logs.resolve("ubiservice.log." + name), new byte[1]);
		}
		// Dated backups beyond the newest two are removed during start, while the x file does not
		// fit the date pattern and stays.
		ServiceFixture.start(dir, "<LogInfo [^>]*/>", "<LogInfo logPath=\"\" backupStyle=\"date\" backupPattern=\"yyyy-MM-dd\" backupSize=\"2\"/>");
		assertFalse(Files.exists(logs.resolve("ubiservice.log.2020-01-02")));
		assertTrue(Files.exists(logs.resolve("ubiservice.log.2020-01-03")));
		assertTrue(Files.exists(logs.resolve("ubiservice.log.2020-01-04")));
		assertTrue(Files.exists(logs.resolve("ubiservice.log.x")));
		// Start also writes UBISERVICE START. into the current log file.
		assertTrue(new String(Files.readAllBytes(logs.resolve("ubiservice.log")), StandardCharsets.UTF_8).contains("UBISERVICE START."));
	}

	/** A folder holding one file, both last modified at time. */
	static Path aged(Path folder, long time) throws Exception {
		// The file is written first and the folder's time is set last, because adding the file
		// changes the folder's modification time.
		Files.createDirectories(folder);
		File f = Files.write(folder.resolve("f.xml"), new byte[] {1}).toFile();
		f.setLastModified(time);
		folder.toFile().setLastModified(time);
		return folder;
	}
}
