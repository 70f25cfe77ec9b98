package com.lorrefen.util.cache;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.lorrefen.util.log.Logger;
import com.lorrefen.util.version.VersionCompat;

import java.lang.ref.WeakReference;

import org.apache.http.client.methods.HttpGet;

/**
 * Loads bitmaps into an ImageView, from the caches or by downloading them in an AsyncTask.
 */
public abstract class ImageFetcher {
    /**
     * FADE_IN_TIME is in milliseconds.
     */
    private static final String TAG = "ImageWorker";
    private static final int FADE_IN_TIME = 200;

    private BitmapLruCache mImageCache;
    protected int mImageWidth;
    protected int mImageHeight;
    protected Bitmap mLoadingBitmap;
    private boolean mFadeInBitmap = true;
    private boolean mExitTasksEarly = false;
    protected Context mContext;

    /**
     * Holds the application context so a long-lived fetcher does not keep an Activity alive.
     */
    protected ImageFetcher(Context context) {
        mContext = context.getApplicationContext();
        mImageCache = MyDiskLruCacheFactory.createBitmapLruCache(mContext, new BitmapLruCache.BitmapCacheParams());
    }

    public ImageFetcher(Context context, int imageWidth, int imageHeight) {
        this(context);
        setImageSize(imageWidth, imageHeight);
    }

    public ImageFetcher(Context context, int imageSize) {
        this(context);
        setImageSize(imageSize, imageSize);
    }

    public ImageFetcher(Context context, Bitmap loadingBitmap) {
        this(context);
        setLoadingImage(loadingBitmap);
    }

    public void setImageSize(int width, int height) {
        mImageWidth = width;
        mImageHeight = height;
    }

    public void loadImage(String data, ImageView imageView) {
        onBeforeImageDownloaded();

        // Null or empty data shows the placeholder and starts no task. onAfterImageDownloaded is
        // not called on this path.
        if (data == null || data.equals("")) {
            imageView.setImageBitmap(mLoadingBitmap);
            return;
        }

        Bitmap bitmap = null;

        if (mImageCache != null) {
            // Only the memory tier is checked on the UI thread; disk and network lookups happen in
            // the task.
            bitmap = mImageCache.getBitmapFromMemCache(Utils.getBitmapKey(data));
        }

        if (bitmap != null) {
            // Even on a memory hit, a pending task for other data is cancelled so it cannot
            // overwrite this bitmap later.
            cancelPotentialWork(data, imageView);
            imageView.setImageBitmap(bitmap);
            onAfterImageDownloaded();
        } else if (cancelPotentialWork(data, imageView)) {
            final BitmapWorkerTask task = new BitmapWorkerTask(imageView);
            // The placeholder drawable carries the task, which is how later calls find and cancel
            // it.
            final AsyncDrawable asyncDrawable = new AsyncDrawable(mContext.getResources(), mLoadingBitmap, task);

            imageView.setImageDrawable(asyncDrawable);
            VersionCompat.getAsyncTaskCompat().executeOnExecutor(task, data);
        }
    }

    /**
     * Set the image shown while the work is still executing.
     */
    public void setLoadingImage(Bitmap bitmap) {
        mLoadingBitmap = bitmap;

        if (mLoadingBitmap != null) {
            // The image size follows the placeholder's size, overriding any size given earlier.
            setImageSize(mLoadingBitmap.getWidth(), mLoadingBitmap.getHeight());
        }
    }

    public void setLoadingImage(int resId) {
        mLoadingBitmap = BitmapFactory.decodeResource(mContext.getResources(), resId);

        if (mLoadingBitmap != null) {
            setImageSize(mLoadingBitmap.getWidth(), mLoadingBitmap.getHeight());
        }
    }

    /**
     * Replaces the cache used by this fetcher.
     */
    public void setImageCache(BitmapLruCache imageCache) {
        mImageCache = imageCache;
    }

    public BitmapLruCache getImageCache() {
        return mImageCache;
    }

    /**
     * If set to true, the image will fade-in once it has been loaded by the background thread.
     */
    public void setImageFadeIn(boolean fadeIn) {
        mFadeInBitmap = fadeIn;
    }

    public void setExitTasksEarly(boolean exitTasksEarly) {
        mExitTasksEarly = exitTasksEarly;
    }

    /**
     * Subclasses should override this method to define any processing work that should be done
     * after the bitmap has
     * been downloaded in the background thread.
     */
    protected void processOnPostExecute(Bitmap bitmap) {

    }

    /**
     * Subclasses should override this method to define any processing work that should be done
     * when the work has been cancelled.
     */
    protected void processOnCancelled() {

    }

    /**
     * Download a bitmap from the Internet
     *
     * @return the downloaded bitmap or null
     */
    protected abstract Bitmap downloadBitmap(Context context, String key, HttpGet httpGet);

    protected void onBeforeImageDownloaded() {

    }

    protected void onAfterImageDownloaded() {

    }

    protected HttpGet getHttpGet(String data) {
        return null;
    }

    /**
     * Called when the processing is complete and the final bitmap should be set on the ImageView.
     */
    private void setImageBitmap(ImageView imageView, Bitmap bitmap) {
        if (mFadeInBitmap) {
            // Transition drawable with the loading bitmap and the final bitmap
            final TransitionDrawable td =
                    new TransitionDrawable(new Drawable[]{
                            new BitmapDrawable(mContext.getResources(), mLoadingBitmap),
                            new BitmapDrawable(mContext.getResources(), bitmap)
                    });
            td.setCrossFadeEnabled(true);
            imageView.setImageDrawable(td);
            td.startTransition(FADE_IN_TIME);
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * The actual AsyncTask that will asynchronously download the image.
     */
    private class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
        private String data;
        private HttpGet httpGet;
        /**
         * Weak reference so a queued task does not keep a discarded view alive.
         */
        private final WeakReference<ImageView> imageViewReference;

        public BitmapWorkerTask(ImageView imageView) {
            imageViewReference = new WeakReference<>(imageView);
        }

        /**
         * Background processing.
         */
        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;
            // data is set only once background work starts; until then cancelPotentialWork treats
            // the task as replaceable.
            data = params[0];
            String dataKey = Utils.getBitmapKey(data);

            // Try to get the bitmap from the disk cache
            if (mImageCache != null && !isCancelled()
                    && getAttachedImageView() != null && !mExitTasksEarly) {
                bitmap = mImageCache.getBitmapFromDiskCache(dataKey);
                if (bitmap != null && !isCancelled()) {
                    // A disk hit is promoted to memory so the next loadImage finds it on the UI
                    // thread.
                    mImageCache.putBitmapToMemoryCache(dataKey, bitmap);
                }
            }

            // Get the bitmap from Internet
            if (bitmap == null && !isCancelled()
                    && getAttachedImageView() != null && !mExitTasksEarly) {
                httpGet = getHttpGet(data);

                bitmap = downloadBitmap(mContext, data, httpGet);

                if (bitmap != null && mImageCache != null) {
                    // put writes to both memory and disk.
                    mImageCache.put(dataKey, bitmap);
                }
            }

            return bitmap;
        }

        /**
         * Once the image is processed, associates it to the imageView
         */
        @Override
        protected void onPostExecute(Bitmap value) {
            // if cancel was called on this task, should set the bitmap to null
            if (isCancelled() || mExitTasksEarly) {
                // The bitmap is discarded, but processOnPostExecute and onAfterImageDownloaded
                // still run, with null.
                value = null;
            }

            processOnPostExecute(value);

            final ImageView imageView = getAttachedImageView();

            // A null view here means it has been rebound to another task, so this result must not
            // be shown.
            if (value != null && imageView != null) {
                setImageBitmap(imageView, value);
            }

            onAfterImageDownloaded();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

            abortRequest();
            processOnCancelled();
        }

        /**
         * Called with cancel, so a running download is aborted at once, and from onCancelled,
         * which only runs after the background work has returned. httpGet is set on the
         * background thread, so the abort is synchronized on the task.
         */
        synchronized void abortRequest() {
            if (httpGet != null) {
                httpGet.abort();
                httpGet = null;
            }
        }

        /**
         * Returns the ImageView associated with this task as long as the ImageView's task still
         * points to this task as well.
         */
        private ImageView getAttachedImageView() {
            final ImageView imageView = imageViewReference.get();
            final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

            // This identity check ensures only the task most recently bound to the view can set
            // its image.
            if (this == bitmapWorkerTask) {
                return imageView;
            }

            return null;
        }
    }

    /**
     * A custom Drawable that will be attached to the imageView while the work is in progress.
     * Contains a reference to the actual worker task, so that it can be stopped if a new binding is
     * required, and makes sure that only the last started worker task can bind its result.
     */
    private static class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

        public AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask bitmapWorkerTask) {
            super(res, bitmap);
            bitmapWorkerTaskReference = new WeakReference<>(bitmapWorkerTask);
        }

        public BitmapWorkerTask getBitmapWorkerTask() {
            return bitmapWorkerTaskReference.get();
        }
    }

    /**
     * Cancels any pending work attached to the provided ImageView.
     */
    public static void cancelWork(ImageView imageView) {
        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
        if (bitmapWorkerTask != null) {
            bitmapWorkerTask.cancel(true);
            bitmapWorkerTask.abortRequest();
            final String bitmapData = bitmapWorkerTask.data;
            Logger.d(TAG, "cancelWork - cancelled work for " + bitmapData);
        }
    }

    /**
     * Returns true if the current download has been canceled or if there was no download in
     * progress on this image view. Returns false if the download in progress deals with the same url.
     */
    public static boolean cancelPotentialWork(Object data, ImageView imageView) {
        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

        if (bitmapWorkerTask != null) {
            final String bitmapData = bitmapWorkerTask.data;
            // If bitmapData is not yet set or it differs from the new data
            if (bitmapData == null || !bitmapData.equals(data)) {
                bitmapWorkerTask.cancel(true);
                bitmapWorkerTask.abortRequest();
                Logger.d(TAG, "cancelPotentialWork - cancelled work for " + data);
            } else {
                // The same work is already in progress
                return false;
            }
        }

        // No task associated with the ImageView, or an existing task was cancelled
        return true;
    }

    /**
     * @param imageView Any imageView
     * @return Retrieve the currently active work task (if any) associated with this imageView. null
     * if there is no such task.
     */
    private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getBitmapWorkerTask();
            }
        }

        return null;
    }
}
