/*
 * Exports the shared fixture form in the Image format and reads the files back with ImageIO. It
 * checks the name, size and count of the per-page files, samples pixels of the header line, the
 * paper and the rectangle fill, and checks that a TIFF job can hold both pages in one zipped file
 * or write one fixed-size file per page.
 */
package app.export;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Image through ReportExportController: one file a page per format, multi-page TIFF, zip. */
class ExportImageTest {
	@TempDir
	Path dir;

	@Test
	void everyFormatWritesOneImageAPageWithTheLineAndRectangle() throws Exception {
		// All four formats write into the same temp dir; their file names differ by extension, so
		// one format's pages never hide a missing file of another.
		for (String ext : new String[] { "png", "jpg", "gif", "bmp" }) {
			ExportFixture.export(dir, "Image", "stock." + ext, false, null);
			BufferedImage page1 = ImageIO.read(dir.resolve("stock_1." + ext).toFile());
			BufferedImage page2 = ImageIO.read(dir.resolve("stock_2." + ext).toFile());
			assertNotNull(page1, ext);
			assertNotNull(page2, ext);
			// The form has two pages, so a third file would mean an extra page.
			assertFalse(Files.exists(dir.resolve("stock_3." + ext)), ext);
			// A5 portrait at image scale 1, one pixel a point
			assertEquals(420, page1.getWidth(), ext);
			assertEquals(595, page1.getHeight(), ext);
			// the header line (y = margin 20 + 22, 2 points wide) is dark, the paper white
			assertTrue(dark(page1.getRGB(150, 42)), ext);
			// y 300 lies well below the header and the two 16-point detail rows, which end near y
			// 82, so the paper there must stay light.
			assertFalse(dark(page1.getRGB(150, 300)), ext);
			// page 2: inside the rectangle (x 20..320, y 20+30+4 .. +30) the fill #3366CC
			int fill = page2.getRGB(170, 70);
			// Each channel may be off by up to 24, which leaves room for the colour loss of JPEG
			// and GIF.
			assertEquals(0x33, (fill >> 16) & 0xFF, 24.0, ext);
			assertEquals(0x66, (fill >> 8) & 0xFF, 24.0, ext);
			assertEquals(0xCC, fill & 0xFF, 24.0, ext);
		}
	}

	@Test
	void tiffHoldsAllPagesInOneFileAndTheZipTakesIt() throws Exception {
		ExportFixture.export(dir, "Image", "fax.tif", true, v -> {
			v.imageCompression = "GROUP4";
			v.isZipExportFile = true;
		});
		// the tif went into fax.zip and was removed
		assertFalse(Files.exists(dir.resolve("fax.tif")));
		List<String> names = new ArrayList<String>();
		File tif = dir.resolve("unzipped.tif").toFile();
		try (ZipFile zip = new ZipFile(dir.resolve("fax.zip").toFile())) {
			for (Iterator<? extends ZipEntry> it = zip.stream().iterator(); it.hasNext();) {
				ZipEntry e = it.next();
				names.add(e.getName());
				// Files.copy throws if the target already exists, so a second entry would fail
				// here before the name list is compared.
				Files.copy(zip.getInputStream(e), tif.toPath());
			}
		}
		assertEquals(List.of("fax.tif"), names);
		try (ImageInputStream in = ImageIO.createImageInputStream(tif)) {
			ImageReader reader = ImageIO.getImageReaders(in).next();
			reader.setInput(in);
			// Passing true makes the reader scan the whole file, so the count covers both form
			// pages.
			assertEquals(2, reader.getNumImages(true));
			BufferedImage page = reader.read(0);
			// landscape A5, bilevel
			assertEquals(595, page.getWidth());
			assertEquals(420, page.getHeight());
			assertEquals(1, page.getColorModel().getPixelSize());
		}
	}

	@Test
	void faxTiffPerPageUsesTheFixedFaxPage() throws Exception {
		ExportFixture.export(dir, "Image", "fax.tif", false, v -> {
			v.imageCompression = "GROUP3_2D";
			v.isTiffPerPage = true;
		});
		for (int page = 1; page <= 2; page++) {
			BufferedImage image = ImageIO.read(dir.resolve("fax_" + page + ".tif").toFile());
			// Both pages come out at 1728 by 2296 pixels, not the 420 by 595 of the A5 PNG pages.
			assertEquals(1728, image.getWidth());
			assertEquals(2296, image.getHeight());
		}
		// In per-page mode only the numbered files exist, with no combined file.
		assertFalse(Files.exists(dir.resolve("fax.tif")));
	}

	private static boolean dark(int rgb) {
		// Dark when the three channels sum below 384, a mean under 128: black (sum 0) is dark,
		// white (sum 765) is not.
		return ((rgb >> 16) & 0xFF) + ((rgb >> 8) & 0xFF) + (rgb & 0xFF) < 3 * 128;
	}
}
