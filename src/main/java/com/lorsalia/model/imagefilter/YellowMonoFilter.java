/*
 * Monochrome filter built with fixed arguments: 1.0 and the four floats 0.6, 0.45, 0.3, 1.0.
 */
package com.lorsalia.model.imagefilter;

/**
 * 单色调效果
 */
public class YellowMonoFilter extends GPUImageMonochromeFilter {
	public YellowMonoFilter() {
		super(1.0f, new float[] { 0.6f, 0.45f, 0.3f, 1.0f });
	}
}
