package app.report;

import org.jdom.Element;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

/**
 * An element of one of the context's style tables, known by its id. The id attribute is written
 * before the subclass attributes in all three forms.
 */
public abstract class IdentifiedObject extends ReportElement
{
	private String id = "";

	IdentifiedObject(String elementName){super(elementName);}

	void setId(String id){this.id = id;}
	public String getId(){return this.id;}

	@Override
	void writeXml(Element e){AttributeHelper.setString(e, "id", this.id);}
	@Override
	void writeText(Writer out) throws IOException{out.write("id=\"" + esc(this.id) + "\" ");}
	@Override
	long writeToStream(OutputStream out) throws IOException{return writeUtf8(out, "id=\"" + esc(this.id) + "\" ");}
}
