package com.quadebex.common.util;

import java.util.Hashtable;

/** Plug-in point (fileDrmClassName) that receives the files of a finished export. */
public interface ExportEndImpl {

	boolean exportEnd(String type, String reserved, String[] files, Hashtable params);
}
