/*
 * Downloads one picture by URL into an app-named folder under the public Pictures directory on a
 * background task, then asks the media scanner to index the file and reports the outcome with a
 * toast. The file name is the last path segment of the URL. The task is cancelled before starting
 * when external storage is not writable.
 */
package com.lorsalia.module.promotion;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import com.lorsalia.R;
import com.lorsalia.application.AppApplication;
import com.lorsalia.constant.SysConstants;
import com.lorsalia.util.FileUtil;
import com.lorsalia.util.ToastUtil;

import java.io.File;
import java.io.IOException;

/**
 * 
 * @ClassName: PicDownloadUtil 
 * @Description: 优惠详情图片下载工具类
 */
public class PicDownloadUtil {

    public static void downloadPic(String strUrl) {
        if (TextUtils.isEmpty(strUrl)) {
            return;
        }
        // DownloadPicTask is an inner class, so an outer instance is created just to construct it.
        DownloadPicTask task = new PicDownloadUtil().new DownloadPicTask();
        String filename = getFileName(strUrl);
        task.execute(strUrl, filename);
    }

    private static String getFileName(String strUrl) {
        // Takes the text after the last slash; e.g. "a/b/c.jpg" gives "c.jpg".
        String[] strs = strUrl.split("/");
        String filename = strs[strs.length - 1];
        return filename;
    }

    private class DownloadPicTask extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!FileUtil.isExternalStorageWritable()) {
                ToastUtil.showToast(R.string.no_sdcard);
                // Cancelled here, doInBackground does not run and onCancelled follows instead of
                // onPostExecute, so no result toast appears.
                this.cancel(true);
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            File filedir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), SysConstants.PACKAGE_NAME);
            String strUrl = params[0];
            String filepath = filedir.getAbsolutePath();
            String filename = params[1];
            try {
                File file = FileUtil.downloadUrl(strUrl, filepath, filename);
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(file);
                mediaScanIntent.setData(contentUri);
                // Lets gallery apps see the saved file; sent through the application instance
                // since the task holds no activity.
                AppApplication.getInstance().sendBroadcast(mediaScanIntent);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                ToastUtil.showToast(R.string.download_pic_success);
            } else {
                ToastUtil.showToast(R.string.download_pic_failed);
            }
        }

    }
}
