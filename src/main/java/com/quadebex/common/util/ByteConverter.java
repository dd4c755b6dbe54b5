package com.quadebex.common.util;

/** Big-endian int bytes, as the viewer and the service read lengths. */
public final class ByteConverter {

	private ByteConverter() {
	}

	public static byte[] intToBytes(int value) {
		return new byte[] {(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
	}
}
