/*
 * Opens the file at the given path for buffered UTF-8 writing; write skips null strings, and close
 * flushes the buffer and releases the file.
 */
package app.report;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * The UTF-8 output file of the HTML writers.
 */
public class HtmlStream
{
	private Writer out;

	public HtmlStream(String path) throws IOException
	{
		this.out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(path), "UTF-8"));
	}
	public final void write(String s) throws IOException{if (s != null) this.out.write(s);}
	public final void close() throws IOException{this.out.close();}
}
