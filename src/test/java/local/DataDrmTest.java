/*
 * Exports a one-dataset form to PDF with a viewer configured to call RecordingDrm when the export
 * ends. RecordingDrm adds each handed file's type, its path and whether its content ends in the
 * %%EOF marker to the static seen list. The test clears that list before loading and then compares
 * it with the single expected entry.
 */
package local;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.quadebex.common.util.ExportEndImpl;
import com.quadebex.viewer.report.preview.UbiViewer;

/** A finished export handed to the DRM class named by setFileDrmClassName. */
class DataDrmTest {

	@TempDir
	Path dir;

	/**
	 * Static, since the viewer is given only the class name and the test never holds the instance
	 * it calls.
	 */
	static final List<String> seen = new ArrayList<>();

	/** The configured DRM class: records what it is given, after checking that the file is complete. */
	public static class RecordingDrm implements ExportEndImpl {
		public boolean exportEnd(String type, String reserved, String[] files, Hashtable params) {
			for (String f : files) {
				try {
					// ISO-8859-1 maps each byte to one char, so binary PDF content reads without
					// decoding errors; ending in %%EOF shows the file was fully written before the
					// hand-over.
					seen.add(type + " " + f + " " + new String(Files.readAllBytes(Paths.get(f)), "ISO-8859-1").trim().endsWith("%%EOF"));
				} catch (Exception e) {
					// A read failure is recorded rather than thrown, so it surfaces in the list
					// comparison.
					seen.add(type + " " + f + " " + e);
				}
			}
			return true;
		}
	}

	@Test
	void exportedPdfIsHandedToTheDrmClass() throws Exception {
		DataFixture.writeForm(dir, "emp.jrf", DataFixture.empForm("", ""));
		UbiViewer v = DataFixture.viewer(dir, "emp.jrf", "");
		v.setDataset("emp", "Kim^t1^t");
		v.setFileDrmClassName(RecordingDrm.class.getName());
		seen.clear();
		assertTrue(v.loadReport(), v.getLastError());
		assertEquals(List.of("PDF " + dir.resolve("out.pdf") + " true"), seen);
	}
}
