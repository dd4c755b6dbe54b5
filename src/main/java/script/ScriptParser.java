package script;

import form.ExportContext;

/**
 * Parser and interpreter of a form's sqlPre/sqlPost script: CompilationUnit() parses the text,
 * execute() runs it against the context.
 */
public class ScriptParser {

	private ExportContext context;
	private String source;

	public ScriptParser(ExportContext context, String source) {
		this.context = context;
		this.source = source;
	}

	/** Parses the whole script. */
	public void CompilationUnit() {
		throw new UnsupportedOperationException("ScriptParser: script language not implemented yet");
	}

	/** Runs the parsed script. */
	public void execute() {
		throw new UnsupportedOperationException("ScriptParser: script language not implemented yet");
	}
}
