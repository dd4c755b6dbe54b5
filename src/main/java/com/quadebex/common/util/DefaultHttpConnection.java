package com.quadebex.common.util;

/** The default transport: plain java.net connections. */
public class DefaultHttpConnection implements HttpConnectionImpl {
}
