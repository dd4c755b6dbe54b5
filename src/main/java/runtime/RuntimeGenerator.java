package runtime;

import form.ExportContext;

/**
 * Builds the content of a form at run time from runtime XML (setSource), into a loaded context.
 */
public class RuntimeGenerator {

	private String source;

	public RuntimeGenerator() {
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getSource() {
		return source;
	}

	/** Applies the runtime source to the context. */
	public void generate(ExportContext context, String option) {
		throw new UnsupportedOperationException("RuntimeGenerator: runtime forms not implemented yet");
	}
}
