// Stand-in for a printer: a print service that writes the printed pages to a PostScript file,
// for machines where no printer is installed (the JDK's StreamPrintServiceFactory).
package printer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.print.DocFlavor;
import javax.print.StreamPrintService;
import javax.print.StreamPrintServiceFactory;

/**
 * The stand-in printer. The file is the system property "ubiviewer.printFile", or else
 * ubiviewer-print.ps in the temp directory; each job overwrites it.
 */
public final class FilePrinter {

	public static final String FILE_PROPERTY = "ubiviewer.printFile";

	private FilePrinter() {
	}

	/** The file the stand-in printer writes to. */
	public static File outputFile() {
		String path = System.getProperty(FILE_PROPERTY);
		if (path == null || path.equals(""))
			return new File(System.getProperty("java.io.tmpdir"), "ubiviewer-print.ps");
		return new File(path);
	}

	/** A print service writing PostScript to the stream; close the stream after the job. */
	public static StreamPrintService open(OutputStream out) throws IOException {
		StreamPrintServiceFactory[] factories = StreamPrintServiceFactory.lookupStreamPrintServiceFactories(
				DocFlavor.SERVICE_FORMATTED.PRINTABLE, DocFlavor.BYTE_ARRAY.POSTSCRIPT.getMimeType());
		if (factories.length == 0)
			throw new IOException("no PostScript stream print service in this JDK");
		return factories[0].getPrintService(out);
	}

	/** Opens the output file for a job. */
	public static OutputStream openFile() throws IOException {
		File f = outputFile();
		if (f.getParentFile() != null)
			f.getParentFile().mkdirs();
		return new FileOutputStream(f);
	}
}
