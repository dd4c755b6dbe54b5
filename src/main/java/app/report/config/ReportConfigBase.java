package app.report.config;

import java.io.File;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;

/** Reads a configuration file as a JDOM document. */
public abstract class ReportConfigBase {

	protected Document loadDocument(String path) throws Exception {
		return new SAXBuilder().build(new File(path));
	}
}
