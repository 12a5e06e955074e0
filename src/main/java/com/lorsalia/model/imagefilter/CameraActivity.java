/*
 * Shows a live camera preview through GPUImage with a selectable filter and returns a captured
 * photo to the caller. CameraLoader owns the Camera: onResume opens and configures it and hands it
 * to GPUImage, and onPause releases it, so the camera is held only while the activity is in front.
 * The capture button waits for focus when needed. takePicture then decodes the JPEG and saves it
 * through GPUImage into a cache file. The activity finishes with RESULT_OK, the path as the "img"
 * extra and the Uri as data. Tapping a grid item swaps the GPUImage filter, which is loaded by
 * class name.
 */
package com.lorsalia.model.imagefilter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.lorsalia.R;
import com.lorsalia.util.DisplayUtil;
import com.lorsalia.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义相机，支持拍摄，滤镜
 */
public class CameraActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Created in onCreate and driven from onResume and onPause; its mCameraInstance is null
     * whenever the camera is released or failed to open.
     */
    private CameraLoader mCamera;
    private GPUImage mGPUImage;
    private GLSurfaceView mSurfaceView;
    private CameraHelper mCameraHelper;
    private ImageFilterGridView mImageFilterGridView; // 滤镜数据

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);

        // 对拍照按钮注册事件
        findViewById(R.id.button_capture).setOnClickListener(this);
        // 初始化openGL环境上下文
        GLES20ShaderUtil.setContextInstance(getApplicationContext());
        // 获取GPUImage
        mGPUImage = new GPUImage(this);
        mSurfaceView = (GLSurfaceView)findViewById(R.id.surfaceView);
        // Attached here in onCreate so it is in place before onResume hands the camera to
        // mGPUImage.
        mGPUImage.setGLSurfaceView(mSurfaceView);

        mCameraHelper = new CameraHelper(this);
        mCamera = new CameraLoader();

        // 初始化滤镜数据
        mImageFilterGridView = (ImageFilterGridView)findViewById(R.id.horizontal_grid);
        List<FilterEntity> extra = new ArrayList<FilterEntity>();
        // The only extra entry is the unfiltered original, named "original", which onItemClick
        // maps to a plain GPUImageFilter.
        extra.add(new FilterEntity(R.drawable.filter_ori, "原图", 0, "original"));
        mImageFilterGridView.init(extra);
        mImageFilterGridView.setOnItemClickListener(CameraActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 调用openCamera, 打开摄像头显示拍摄的内容
        mCamera.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the camera whenever the activity leaves the foreground; onResume opens it
        // again.
        mCamera.onPause();
    }

    /**
     * The try covers only starting the capture. The callback runs later, outside it.
     */
    private void takePicture() {
        try {
            // 调用自带的takePicture拍照，回调内保存图片
            mCamera.mCameraInstance.takePicture(null, null, new Camera.PictureCallback() {

                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    ToastUtil.showToast("正在存储，请稍等...", Toast.LENGTH_LONG);
                    // The preview stays stopped, because the activity finishes once the file is
                    // saved.
                    mCamera.mCameraInstance.stopPreview();
                    // 解码图片
                    Bitmap source = BitmapFactory.decodeByteArray(data, 0, data.length);
                    String fileName = null;
                    if(Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
                        // The file is named by the current time in milliseconds with a .jpg
                        // suffix, in the external cache directory or, in the other branch, the
                        // internal one.
                        fileName = getExternalCacheDir().getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg";
                    } else {
                        fileName = getCacheDir().getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg";
                    }
                    // The result is set and the activity closed only from this callback, after
                    // saving completes.
                    mGPUImage.saveToPictures(source, fileName, new GPUImage.OnPictureSavedListener() {
                        @Override
                        public void onPictureSaved(Uri uri, String path) {

                            Intent intent = new Intent();
                            // The caller receives the file path as the "img" extra and the Uri as
                            // the intent data.
                            intent.putExtra("img", path);
                            intent.setData(uri);
                            setResult(RESULT_OK, intent);
                            System.gc();
                            CameraActivity.this.finish();
                        }
                    });
                }
            });
        } catch(OutOfMemoryError | Exception e) {
            ToastUtil.showToast("内存不足，重启应用重试", Toast.LENGTH_LONG);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.button_capture:
            // With continuous-picture focus, which setUpCamera sets when supported, the shot is
            // taken at once. Otherwise autofocus runs first, and the picture is taken whether or
            // not focusing succeeded.
            if (mCamera.mCameraInstance.getParameters().getFocusMode().equals(
                    Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                takePicture();
            } else {
                mCamera.mCameraInstance.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        takePicture();
                    }
                });
            }
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The grid returns the entity at that position, and its mFilterClassName selects the
        // filter.
        FilterEntity entity = mImageFilterGridView.onItemClick(position);
        try {
            String filterName = entity.mFilterClassName;
            if(filterName.equals("original")) {
                mGPUImage.setFilter(new GPUImageFilter());
            } else {
                // For example, "ColorInvertFilter" resolves to
                // com.lorsalia.model.imagefilter.ColorInvertFilter.
                Class<?> c = Class.forName("com.lorsalia.model.imagefilter." + filterName);
                // newInstance needs a public no-argument constructor, which ColorInvertFilter and
                // DarkenBlendFilter have. A missing class or a failed construction is logged, and
                // the current filter stays in place.
                GPUImageFilter mFilter = (GPUImageFilter) c.newInstance();
                mGPUImage.setFilter(mFilter);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the open Camera and the id it was opened with; opening and releasing go through its
     * methods.
     */
    private class CameraLoader {

        /**
         * Starts at 0 and changes only in switchCamera.
         */
        private int mCurrentCameraId = 0;
        private Camera mCameraInstance;

        public void onResume() {
            setUpCamera(mCurrentCameraId);
        }

        public void onPause() {
            releaseCamera();
        }

        /**
         * Release comes first so the old camera is closed before the next is opened. The id cycles
         * modulo the camera count; with 2 cameras, id 1 becomes (1 + 1) % 2 = 0.
         */
        public void switchCamera() {
            releaseCamera();
            mCurrentCameraId = (mCurrentCameraId + 1) % mCameraHelper.getNumberOfCameras();
            setUpCamera(mCurrentCameraId);
        }

        private void setUpCamera(final int id) {
            mCameraInstance = getCameraInstance(id);
            // A camera that cannot be opened ends the activity with RESULT_CANCELED.
            if(mCameraInstance == null) {
                ToastUtil.showToast("摄像头不可用或者权限被禁止", Toast.LENGTH_LONG);
                CameraActivity.this.setResult(RESULT_CANCELED);
                CameraActivity.this.finish();
            } else {
                Camera.Parameters parameters = mCameraInstance.getParameters();
                // Continuous-picture focus is set only when supported; onClick checks for it to
                // decide whether to autofocus before a shot.
                if (parameters.getSupportedFocusModes().contains(
                        Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                }

                setPreviewAndPictureSize(parameters);

                // Sets the rotation recorded for captured JPEGs to 90 degrees, whichever camera is
                // in use.
                parameters.setRotation(90);
                try{
                    // If the parameters are rejected, the error is swallowed and the camera keeps
                    // its earlier settings.
                    mCameraInstance.setParameters(parameters);
                }catch(Error | Exception e){

                }
                // Orientation and front-facing mirroring go to GPUImage, so the preview is rotated
                // for the display and flipped horizontally for a front camera.
                int orientation = mCameraHelper.getCameraDisplayOrientation(CameraActivity.this, mCurrentCameraId);
                CameraHelper.CameraInfo2 cameraInfo = new CameraHelper.CameraInfo2();
                mCameraHelper.getCameraInfo(mCurrentCameraId, cameraInfo);
                boolean flipHorizontal = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
                mGPUImage.setUpCamera(mCameraInstance, orientation, flipHorizontal, false);
            }

        }

        /**
         * 设置预览大小和图片保存大小
         */
        private void setPreviewAndPictureSize(Camera.Parameters parameters) {
            // Sizes are chosen by comparing each size's width with the screen height.
            int height = DisplayUtil.getScreenHeight(CameraActivity.this.getApplicationContext());

            List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
            // Holds the best difference found so far; starting at -10000 means a size can be
            // chosen only if it is less than 10000 px narrower than the screen height.
            int instance = -10000;
            Camera.Size size = sizes.get(0);

            // Picks the widest size strictly narrower than the screen height. For height 1920 and
            // widths 1920, 1280 and 1600, the differences are 0, -640 and -320, so 1600 wins. If
            // none qualifies, the first listed size is kept.
            for(Camera.Size s : sizes){
                int d = s.width - height;
                // 只获取小于屏幕高度的尺寸
                if(d < 0 && d > instance) {
                    size = s;
                    instance = d;
                }
            }
            try{
                // A rejected size is ignored instead of failing setup.
                parameters.setPreviewSize(size.width, size.height);
            }catch(Error | Exception e){

            }
            // Same selection over picture sizes, so the preview and picture sizes can differ.
            sizes = parameters.getSupportedPictureSizes();
            size = sizes.get(0);
            instance = -10000;
            for(Camera.Size s : sizes){
                int d = s.width - height;
                // 只获取小于屏幕高度的尺寸
                if(d < 0 && d > instance) {
                    size = s;
                    instance = d;
                }
            }
            try{
                parameters.setPictureSize(size.width, size.height);
            }catch(Error | Exception e){

            }
        }

        /**
         * Returns null instead of throwing when the camera cannot be opened; setUpCamera treats
         * null as unavailable.
         */
        private Camera getCameraInstance(final int id) {

            Camera c = null;
            try {
                c = mCameraHelper.openCamera(id);
            } catch (Exception e) {
                // Camera is not available or doesn't exist
                e.printStackTrace();
            }
            return c;
        }

        private void releaseCamera() {
            if (mCameraInstance != null) {
                // Clears the preview callback before release, and nulls the field so a repeated
                // releaseCamera call does nothing.
                mCameraInstance.setPreviewCallback(null);
                mCameraInstance.release();
                mCameraInstance = null;
            }
        }
    }

}
