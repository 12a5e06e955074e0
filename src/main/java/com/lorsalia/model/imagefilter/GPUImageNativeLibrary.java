/*
 * Loads the KImagefilter native library on first use of the class and declares two native
 * conversions from YUV bytes to int pixels.
 */
package com.lorsalia.model.imagefilter;

public class GPUImageNativeLibrary {
	static{
		System.loadLibrary("KImagefilter");
	}
	public native static void YUVtoRBGA(byte[] yuv, int width, int height,int rgba[]);
    public native static void YUVtoARBG(byte[] yuv, int width, int height,int argb[]);
}
