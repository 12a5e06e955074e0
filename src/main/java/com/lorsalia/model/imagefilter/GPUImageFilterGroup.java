/*
 * Copies the filters into a new list for the library's filter group, so later changes to the
 * caller's list leave the group as it was.
 */
package com.lorsalia.model.imagefilter;

import java.util.ArrayList;
import java.util.List;

/**
 * 按顺序依次应用多个滤镜，前一个的输出是后一个的输入
 */
public class GPUImageFilterGroup extends GPUImageFilter {

    public GPUImageFilterGroup(List<GPUImageFilter> filters) {
        super(new jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup(
                new ArrayList<jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter>(filters)));
    }
}
