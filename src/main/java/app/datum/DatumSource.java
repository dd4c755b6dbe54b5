package app.datum;

import java.io.OutputStream;

/**
 * The DATA reply of nexacro clients (paramType=nexacro). Its dataset format is not defined by
 * anything in this code base, so such a request is refused with a message.
 */
public class DatumSource {

	public void getDatum(OutputStream out, String dataSourceInfo, String[] sqlIds, String[] sqlColumns) {
		throw new UnsupportedOperationException("nexacro DATA requests are not supported");
	}
}
