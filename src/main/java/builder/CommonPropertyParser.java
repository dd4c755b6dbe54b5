package builder;

import com.quadebex.viewer.report.preview.UbiViewer;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * Reads the common item XML (property/commonitem.xml) into three Properties: [0] common,
 * [1] extra, [2] label.
 *
 * <pre>
 * &lt;commonitem&gt;
 *   &lt;common&gt;&lt;property name="company" value="ACME"/&gt;&lt;/common&gt;
 *   &lt;extra&gt;&lt;property name="logo"&gt;images/logo.png&lt;/property&gt;&lt;/extra&gt;
 *   &lt;label&gt;&lt;property name="title" value="Sales"/&gt;&lt;/label&gt;
 * &lt;/commonitem&gt;
 * </pre>
 * A property's value is its value attribute, or else its text. Missing sections give empty
 * Properties.
 */
public class CommonPropertyParser {

	private static final String[] SECTIONS = { "common", "extra", "label" };

	private CommonPropertyParser() {
	}

	/** Parses the XML text; null when the text is null or blank. */
	public static Properties[] parse(String xml, UbiViewer viewer) throws IOException {
		if (xml == null || xml.trim().equals(""))
			return null;
		try {
			return read(new SAXBuilder().build(new StringReader(xml.trim())));
		} catch (JDOMException e) {
			throw new IOException("common item XML: " + e.getMessage());
		}
	}

	/** Parses the XML file (UTF-8 unless its declaration says otherwise); null when absent. */
	public static Properties[] parseFile(File file, UbiViewer viewer) throws IOException {
		if (file == null || !file.isFile() || file.length() == 0)
			return null;
		InputStream in = new FileInputStream(file);
		try {
			return read(new SAXBuilder().build(in));
		} catch (JDOMException e) {
			throw new IOException("common item XML: " + e.getMessage());
		} finally {
			in.close();
		}
	}

	private static Properties[] read(Document doc) {
		Properties[] result = new Properties[SECTIONS.length];
		Element root = doc.getRootElement();
		for (int i = 0; i < SECTIONS.length; i++) {
			result[i] = new Properties();
			Element section = root.getChild(SECTIONS[i]);
			if (section == null)
				continue;
			List props = section.getChildren("property");
			for (Iterator it = props.iterator(); it.hasNext();) {
				Element p = (Element) it.next();
				String name = p.getAttributeValue("name");
				if (name == null)
					continue;
				String value = p.getAttributeValue("value");
				if (value == null)
					value = p.getText();
				result[i].setProperty(name, value == null ? "" : value);
			}
		}
		return result;
	}
}
