/*
 * Extends the library's `GPUImage` only to add `saveToPictures`, which renders a bitmap off-screen
 * with the current filter and writes it to a file.
 */
package com.lorsalia.model.imagefilter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 用 GPUImage 库渲染：相机预览或图片经当前滤镜显示在 GLSurfaceView 上，或离屏生成加了滤镜的图片。
 */
public class GPUImage extends jp.co.cyberagent.android.gpuimage.GPUImage {

    public GPUImage(Context context) {
        super(context);
    }

    /**
     * 在后台给 bitmap 加上当前滤镜，存成 JPEG 到 filePath，存好后在主线程回调。存失败不回调。
     */
    public void saveToPictures(final Bitmap bitmap, final String filePath, final OnPictureSavedListener listener) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // This runs on the background thread. It renders off-screen with whatever filter
                // is set when the task runs.
                Bitmap result = getBitmapWithFilterApplied(bitmap);
                FileOutputStream out = null;
                try {
                    File file = new File(filePath);
                    // Missing folders are created here, and the result is ignored, so a folder
                    // that cannot be made shows up as an `IOException` when the stream opens,
                    // which turns into false.
                    file.getParentFile().mkdirs();
                    out = new FileOutputStream(file);
                    // 80 is the JPEG quality. `compress` returns false when it cannot write, and
                    // false suppresses the callback the same way an exception does.
                    return result.compress(Bitmap.CompressFormat.JPEG, 80, out);
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                } finally {
                    // The stream is closed whether the write succeeded, returned false or threw.
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            protected void onPostExecute(Boolean saved) {
                // `onPostExecute` runs on the main thread, so the listener may touch views. The
                // listener may also be null.
                if (saved && listener != null) {
                    listener.onPictureSaved(Uri.fromFile(new File(filePath)), filePath);
                }
            }
        }.execute();
    }

    public interface OnPictureSavedListener {
        void onPictureSaved(Uri uri, String path);
    }
}
