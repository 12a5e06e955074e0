/*
 * Works in one of two modes. With shader assets or no arguments, `mFilter` stays null and the
 * library base draws. With a wrapped library filter, every lifecycle step is forwarded to that
 * filter.
 */
package com.lorsalia.model.imagefilter;

/**
 * 滤镜基类，GL 工作由 GPUImage 库完成。着色器按 assets 里的文件名给出。
 * 要用库里其它滤镜（双输入、3x3 取样、单色、滤镜组）的子类把那个库滤镜交给
 * 受保护的构造方法，初始化、绘制、销毁都转给它。
 */
public class GPUImageFilter extends jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter {

    private final jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter mFilter;

    /**
     * 原图，不加效果
     */
    public GPUImageFilter() {
        super();
        mFilter = null;
    }

    public GPUImageFilter(String vertexShaderAsset, String fragmentShaderAsset) {
        super(GLES20ShaderUtil.loadShader(vertexShaderAsset), GLES20ShaderUtil.loadShader(fragmentShaderAsset));
        mFilter = null;
    }

    protected GPUImageFilter(jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter filter) {
        super();
        mFilter = filter;
    }

    @Override
    public void onInit() {
        // `super.onInit` still builds this object's own program even when it delegates.
        super.onInit();
        if (mFilter != null) {
            // `ifNeedInit` initializes the wrapped filter only on its first call.
            mFilter.ifNeedInit();
        }
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        // Forwarding the size lets the wrapped filter track the current output size.
        super.onOutputSizeChanged(width, height);
        if (mFilter != null) {
            mFilter.onOutputSizeChanged(width, height);
        }
    }

    @Override
    public void onDraw(int textureId, java.nio.FloatBuffer cubeBuffer, java.nio.FloatBuffer textureBuffer) {
        if (mFilter != null) {
            // When delegating, only the wrapped filter draws, and this object's own program stays
            // unused.
            mFilter.onDraw(textureId, cubeBuffer, textureBuffer);
        } else {
            super.onDraw(textureId, cubeBuffer, textureBuffer);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mFilter != null) {
            // `destroy` on the wrapped filter releases the GL resources that filter holds.
            mFilter.destroy();
        }
    }
}
