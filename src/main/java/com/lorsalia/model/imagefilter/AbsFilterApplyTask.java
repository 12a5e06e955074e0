/*
 * Renders a GPUImage with its filter applied into a Bitmap on a background thread. It then passes
 * the result to the subclass's onTaskExcuate on the main thread. As with any AsyncTask, each
 * instance can be executed only once.
 */
package com.lorsalia.model.imagefilter;

import android.graphics.Bitmap;
import android.os.AsyncTask;

public abstract class AbsFilterApplyTask extends AsyncTask<Void, Void, Bitmap> {

    private GPUImage mGPUImage;

    public AbsFilterApplyTask(GPUImage gpuImage){
        mGPUImage = gpuImage;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        return mGPUImage.getBitmapWithFilterApplied();
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        onTaskExcuate(result);
        super.onPostExecute(result);
    }

    public abstract void onTaskExcuate(Bitmap bitmap);
}
