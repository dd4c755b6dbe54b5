package com.quadebex.common.util;

/** Common superclass of layout elements; it adds no member. */
public class BaseElement {
}
