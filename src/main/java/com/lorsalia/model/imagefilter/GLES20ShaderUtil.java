/*
 * Keeps one static context and uses it to load shader text from assets and bitmaps from resources.
 * Call `setContextInstance` before any load, because until then `sContext` is null and
 * `loadBimapFromRes` fails when it reads it.
 */
package com.lorsalia.model.imagefilter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 滤镜用的资源：assets 下的着色器源码和 drawable 里的纹理图。
 * 建滤镜之前先调用 setContextInstance。
 */
public class GLES20ShaderUtil {

    private static Context sContext;

    public static void setContextInstance(Context context) {
        sContext = context;
    }

    /**
     * 读取 assets/<name> 的着色器源码
     */
    public static String loadShader(String name) {
        return jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter.loadShader(name, sContext);
    }

    public static Bitmap loadBimapFromRes(int resId) {
        return BitmapFactory.decodeResource(sContext.getResources(), resId);
    }
}
