/*
 * Filter that pairs default.vert with relief.frag and does no further setup.
 */
package com.lorsalia.model.imagefilter;

/**
 * 浮雕
 */
public class ReliefFilter extends GPUImageFilter {
	public ReliefFilter() {
		super("default.vert", "relief.frag");
	}
}
