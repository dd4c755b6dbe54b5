package codec;

import java.util.Base64;

/**
 * Base64 text of bytes (standard alphabet, padded, no line breaks). Request parameter names and
 * values travel in this form; ByteUtils.decode reads them back.
 */
public class Base64Encoder {

	public String encode(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}
}
