/*
 * Builds a library two-input filter from the fragment shader asset and hands it to the base class
 * to delegate to. It also keeps a typed reference to it here, so `setBitmap` can reach the second
 * texture.
 */
package com.lorsalia.model.imagefilter;

import android.graphics.Bitmap;

/**
 * 两路输入的滤镜：图片和 setBitmap 给出的第二张纹理。
 * 片元着色器里两者是 inputImageTexture / textureCoordinate 和 inputImageTexture2 / textureCoordinate2。
 */
public class GPUImageTwoInputFilter extends GPUImageFilter {

    private final jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter mTwoInputFilter;

    public GPUImageTwoInputFilter(String fragmentShaderAsset) {
        this(new jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter(
                GLES20ShaderUtil.loadShader(fragmentShaderAsset)));
    }

    /**
     * The same filter object must go to `super` and into the field, so the public constructor
     * makes it once and passes it in here.
     */
    private GPUImageTwoInputFilter(jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter filter) {
        super(filter);
        mTwoInputFilter = filter;
    }

    public void setBitmap(Bitmap bitmap) {
        mTwoInputFilter.setBitmap(bitmap);
    }
}
