/*
 * Two-input filter on halftone.frag, given the halftone_map drawable as its bitmap.
 */
package com.lorsalia.model.imagefilter;

import com.lorsalia.R;

public class HalfToneFilter extends GPUImageTwoInputFilter{
	public HalfToneFilter(){
		super("halftone.frag");
		setBitmap(GLES20ShaderUtil.loadBimapFromRes(R.drawable.halftone_map));
	}
}
