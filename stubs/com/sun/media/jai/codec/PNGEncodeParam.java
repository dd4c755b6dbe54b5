// Stand-in for com.sun.media.jai.codec.PNGEncodeParam of the old JAI codec library (no served
// artifact): PNG encoder parameters; only the RGB kind is used.
package com.sun.media.jai.codec;

public abstract class PNGEncodeParam implements ImageEncodeParam {

	public static class RGB extends PNGEncodeParam {
		public RGB() {
		}
	}
}
