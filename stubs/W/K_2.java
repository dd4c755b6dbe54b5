// Stand-in for the obfuscated outside class W.K_2: writes the SVG produced by W.S_2 to a stream as
// UTF-8 XML (the stream is flushed, not closed), as UbiViewer.sendSvgPage uses it.
package W;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;

public final class K_2 {

	private K_2() {
	}

	public static void I(OutputStream os, Element svgRoot) throws IOException {
		Writer writer = new OutputStreamWriter(os, "UTF-8");
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			t.setOutputProperty(OutputKeys.METHOD, "xml");
			t.transform(new DOMSource(svgRoot), new StreamResult(writer));
		} catch (Exception e) {
			throw new IOException("SVG write failed: " + e.getMessage(), e);
		}
		writer.flush();
	}
}
