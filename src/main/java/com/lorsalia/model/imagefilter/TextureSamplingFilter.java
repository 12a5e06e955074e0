/*
 * Wraps the library's 3x3 texture-sampling filter in this package's GPUImageFilter, with the
 * fragment shader loaded from the named asset. It keeps a typed reference so the sampling step can
 * still be changed after construction.
 */
package com.lorsalia.model.imagefilter;

/**
 * 取 3x3 邻域的滤镜。片元着色器可用 textureCoordinate 及 left/right/top/bottom、
 * topLeft/topRight/bottomLeft/bottomRight + TextureCoordinate。
 */
public class TextureSamplingFilter extends GPUImageFilter {

    /**
     * The same object handed to the superclass, kept with its concrete type so setLineSize can
     * reach it.
     */
    private final jp.co.cyberagent.android.gpuimage.filter.GPUImage3x3TextureSamplingFilter mSamplingFilter;

    public TextureSamplingFilter(String fragmentShaderAsset) {
        this(new jp.co.cyberagent.android.gpuimage.filter.GPUImage3x3TextureSamplingFilter(
                GLES20ShaderUtil.loadShader(fragmentShaderAsset)));
    }

    private TextureSamplingFilter(jp.co.cyberagent.android.gpuimage.filter.GPUImage3x3TextureSamplingFilter filter) {
        super(filter);
        mSamplingFilter = filter;
    }

    /**
     * 取样间隔，单位是像素
     */
    public void setLineSize(float size) {
        mSamplingFilter.setLineSize(size);
    }
}
