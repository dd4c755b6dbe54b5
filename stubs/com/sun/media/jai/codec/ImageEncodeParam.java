// Stand-in for com.sun.media.jai.codec.ImageEncodeParam of the old JAI codec library (no served
// artifact): the marker type of encoder parameters.
package com.sun.media.jai.codec;

public interface ImageEncodeParam {
}
