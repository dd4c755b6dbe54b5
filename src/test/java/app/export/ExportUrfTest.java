/*
 * Exports page 2 alone of the stock report in the URFMARKANY form and unpacks the file. The file
 * holds an int page count, then each page as an int length followed by that many gzip bytes of
 * page XML.
 */
package app.export;

import static org.junit.jupiter.api.Assertions.*;

import com.quadebex.viewer.report.preview.UbiViewer;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** URF (UrfExportTask): the packed URFMARKANY file. */
class ExportUrfTest {
	@TempDir
	Path dir;

	@Test
	void markanyFromPage2PacksThatOnePage() throws Exception {
		UbiViewer viewer = ExportFixture.viewer(dir, "stock.urf");
		viewer.exportType = "URFMARKANY";
		// Pages 2 to 2 are requested, so exactly one page block is expected.
		new UrfExportTask(viewer, null, viewer.context, 2, 2, 420, 595, 20, 20, 20, 20, 1, "URFMARKANY").export();
		byte[] packed = Files.readAllBytes(dir.resolve("stock.urf"));
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(packed));
		assertEquals(1, in.readInt());
		byte[] page = new byte[in.readInt()];
		in.readFully(page);
		// A -1 read shows that nothing follows the single page block.
		assertEquals(-1, in.read());
		String xml = new String(new GZIPInputStream(new ByteArrayInputStream(page)).readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(xml.contains("Stock p2/2"), xml);
		// The packed form keeps everything in stock.urf and writes no extra numbered file.
		assertFalse(Files.exists(dir.resolve("stock_1.urf")));
	}
}
