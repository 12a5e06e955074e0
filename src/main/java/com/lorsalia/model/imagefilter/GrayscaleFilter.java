/*
 * Filter that pairs default.vert with gray.frag and does no further setup.
 */
package com.lorsalia.model.imagefilter;

public class GrayscaleFilter extends GPUImageFilter {
	public GrayscaleFilter() {
		super("default.vert", "gray.frag");
	}
}
