/*
 * Passes the intensity and the color array unchanged to the library's monochrome filter.
 */
package com.lorsalia.model.imagefilter;

/**
 * 单色调：按亮度着上给定的颜色，intensity 为 1 时完全单色
 */
public class GPUImageMonochromeFilter extends GPUImageFilter {

    public GPUImageMonochromeFilter(float intensity, float[] color) {
        super(new jp.co.cyberagent.android.gpuimage.filter.GPUImageMonochromeFilter(intensity, color));
    }
}
