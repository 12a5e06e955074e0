/*
 * A two-input filter using the darken_blend.frag shader, whose second input is set at construction
 * to a bitmap loaded from the filter_map_blackboard1024 drawable.
 */
package com.lorsalia.model.imagefilter;

import com.lorsalia.R;

public class DarkenBlendFilter extends GPUImageTwoInputFilter {
    
    public DarkenBlendFilter() {
        super("darken_blend.frag");
        setBitmap(GLES20ShaderUtil.loadBimapFromRes(R.drawable.filter_map_blackboard1024));
    }

}
