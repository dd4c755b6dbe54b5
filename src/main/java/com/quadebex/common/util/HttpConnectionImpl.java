package com.quadebex.common.util;

/** The pluggable HTTP transport type of the viewer (httpConnectionClassName); no member is called yet. */
public interface HttpConnectionImpl {
}
