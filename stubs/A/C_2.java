/*
 * Stand-in for the client's obfuscated request-parameter encoder (package A, class C_2), whose
 * code is not available. It gives the encoding the server decodes: codec.Base64Encoder.
 */
package A;

public class C_2 {

	public String I(byte[] data) {
		return new codec.Base64Encoder().encode(data);
	}
}
