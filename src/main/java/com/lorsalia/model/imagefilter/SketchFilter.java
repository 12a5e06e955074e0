/*
 * Texture-sampling filter that runs sketch.frag with no further setup.
 */
package com.lorsalia.model.imagefilter;

/**
 * 铅笔画效果
 */
public class SketchFilter extends TextureSamplingFilter {
	public SketchFilter() {
		super("sketch.frag");
	}
}
