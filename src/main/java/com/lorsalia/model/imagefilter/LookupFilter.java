/*
 * Two-input filter on lookup.frag, given the filter_map_lookup drawable as its bitmap.
 */
package com.lorsalia.model.imagefilter;

import com.lorsalia.R;

public class LookupFilter extends GPUImageTwoInputFilter {

	public LookupFilter() {
		super("lookup.frag");
		setBitmap(GLES20ShaderUtil.loadBimapFromRes(R.drawable.filter_map_lookup));
	}
}
