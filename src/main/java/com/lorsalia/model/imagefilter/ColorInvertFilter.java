/*
 * A single-input GPUImageFilter built from the default.vert vertex shader and the
 * color_invert.frag fragment shader.
 */
package com.lorsalia.model.imagefilter;

public class ColorInvertFilter extends GPUImageFilter {
    
    public ColorInvertFilter() {
        super("default.vert", "color_invert.frag");
    }

}
