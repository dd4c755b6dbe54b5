package builder;

import com.quadebex.viewer.report.preview.UbiViewer;
import form.ExportContext;

import java.io.File;
import java.io.IOException;

/**
 * Builds the form model (ExportContext) from a form's text. A form file is zlib-deflated XML;
 * the viewer inflates it and hands the text to buildFromString, or hands the inflated file to
 * buildFromFile.
 */
public class FormBuilder {

	private UbiViewer viewer;
	private boolean isOutValue;

	public FormBuilder(UbiViewer viewer) {
		this(viewer, false);
	}

	/**
	 * @param isOutValue true when the common properties are not to be parsed during the build
	 */
	public FormBuilder(UbiViewer viewer, boolean isOutValue) {
		this.viewer = viewer;
		this.isOutValue = isOutValue;
	}

	/** Builds the form from its (inflated) text; null when the text holds no form. */
	public ExportContext buildFromString(String formText) throws IOException {
		throw new UnsupportedOperationException("FormBuilder.buildFromString: form builder not implemented yet");
	}

	/** Builds the form from an inflated form file. */
	public ExportContext buildFromFile(File file) throws IOException {
		throw new UnsupportedOperationException("FormBuilder.buildFromFile: form builder not implemented yet");
	}
}
