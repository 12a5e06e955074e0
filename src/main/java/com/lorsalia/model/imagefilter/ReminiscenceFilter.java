/*
 * Filter that pairs default.vert with oldyellow.frag and does no further setup.
 */
package com.lorsalia.model.imagefilter;

/**
 * 回忆
 */
public class ReminiscenceFilter extends GPUImageFilter {
	public ReminiscenceFilter() {
		super("default.vert", "oldyellow.frag");
	}
}
