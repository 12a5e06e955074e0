/*
 * Groups two newly built filters in list order: a grayscale pass, then a texture-sampling pass on
 * sobel_edge.frag with its line size set to 0.5.
 */
package com.lorsalia.model.imagefilter;

import java.util.ArrayList;
import java.util.List;

public class SobelEdgeDetection extends GPUImageFilterGroup {

	public SobelEdgeDetection() {
		super(createFilters());
	}

	private static List<GPUImageFilter> createFilters() {
		List<GPUImageFilter> filters = new ArrayList<GPUImageFilter>(2);
		GrayscaleFilter grayscale = new GrayscaleFilter();
		filters.add(grayscale);

		TextureSamplingFilter edgeDetection = new TextureSamplingFilter(
				"sobel_edge.frag");
		edgeDetection.setLineSize(0.5f);
		filters.add(edgeDetection);
		return filters;
	}
}
