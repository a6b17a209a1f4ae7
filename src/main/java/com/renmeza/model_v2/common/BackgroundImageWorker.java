/*
 * Loads named bitmaps into ImageViews off the UI thread. loadImage first checks the shared
 * BitmapCache; on a miss it shows a spinner and starts a BitmapWorkerTask, which reads the image
 * from Repository, caches it and sets it on the view. A static map from each ImageView to its
 * pending task, shared by every worker instance, lets a new request cancel or skip an older one
 * for the same view, and lets a finishing task check that it still owns the view before drawing.
 * Tasks run on AsyncTask.SERIAL_EXECUTOR, one at a time in submission order.
 */
package com.renmeza.model_v2.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.renmeza.model_v2.storage.Repository;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public class BackgroundImageWorker
{
    private static final String TAG = "BackgroundImageWorker";

    /**
     * Guarded by synchronizing on the map itself, because WeakHashMap is not thread-safe and is
     * read from the background thread through getAttachedImageView as well as from UI-thread
     * callbacks.
     */
    private static final WeakHashMap<ImageView, BitmapWorkerTask> mBitmapWorkerTasks;

    private final Context mContext;

    private Drawable mProgressDrawable;
    private boolean mExitTasksEarly = false;
    protected boolean mPauseWork = false;

    private long mVehicleId;
    private boolean mIsEncrypted;

    static
    {
        mBitmapWorkerTasks = new WeakHashMap<>();
    }

    public BackgroundImageWorker(long vehicleId, boolean isEncrypted, Context context)
    {
        mContext = context;
        mVehicleId = vehicleId;
        mIsEncrypted = isEncrypted;
    }

    /**
     * Encrypted images are looked up by name and vehicle id, plain ones by name only; exceptions
     * reach doInBackground, which logs them.
     */
    private Bitmap getFromStorage(String imageName) throws Exception
    {
        Bitmap result;

        if (mIsEncrypted)
            result = Repository.getEncryptedPictures().getAsBitmap(imageName, mVehicleId);
        else
            result = Repository.getBinaries().getAsBitmap(imageName);

        return result;
    }

    private BitmapCache getImageCache()
    {
        return BitmapCache.getInstance(mContext);
    }

    /**
     * Must run on the UI thread, since it changes the view and starts an AsyncTask.
     */
    public void loadImage(String imageName, ImageView imageView)
    {
        // The ProgressBar is not added to any layout here; it only supplies its indeterminate
        // drawable as the placeholder.
        final ProgressBar pb = new ProgressBar(imageView.getContext());
        mProgressDrawable = pb.getIndeterminateDrawable();

        Bitmap imageBmp = BitmapCache.getInstance(mContext).getBitmapFromMemCache(imageName);

        if (imageBmp != null)
        {
            // A load still pending for this view would otherwise show its older image over this one.
            cancelWork(imageView);
            setImageBitmap(imageView, imageBmp);
        }
        else if (cancelPotentialWork(imageName, imageView))
        {
            // Reached only when cancelPotentialWork found no task for this same name on the view,
            // or cancelled one for another name.
            setProgress(imageView);
            final BitmapWorkerTask task = new BitmapWorkerTask(imageView);
            task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, imageName);
        }
    }

    static public void cancelWork(ImageView imageView)
    {
        final BitmapWorkerTask task = getBitmapWorkerTask(imageView);
        if (task != null)
        {
            task.cancel(true);
        }
    }

    /**
     * Example: a view whose task is loading "a.jpg" gets a request for "b.jpg", so that task is
     * cancelled and true is returned; a second request for "a.jpg" returns false and leaves the
     * task running. A task still waiting in the serial queue has not set data yet, so it is always
     * cancelled and replaced.
     */
    public static boolean cancelPotentialWork(Object data, ImageView imageView)
    {
        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

        if (bitmapWorkerTask != null)
        {
            final Object bitmapData = bitmapWorkerTask.data;
            // If bitmapData is not yet set or it differs from the new data
            if (bitmapData == null || !bitmapData.equals(data))
            {
                bitmapWorkerTask.cancel(true);
            }
            else
            {
                // The same work is already in progress
                return false;
            }
        }
        // No task associated with the ImageView, or an existing task was
        // cancelled
        return true;
    }

    private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView)
    {
        if (imageView != null)
        {
            synchronized (mBitmapWorkerTasks)
            {
                return mBitmapWorkerTasks.get(imageView);
            }
        }

        return null;
    }

    private void setProgress(ImageView imageView)
    {
        imageView.setImageDrawable(mProgressDrawable);
    }

    private void setImageBitmap(ImageView imageView, Bitmap bitmap)
    {
        imageView.setAnimation(null);
        imageView.setImageDrawable(null);
        imageView.setImageBitmap(bitmap);
    }

    /**
     * mImageView is the strong reference used as the map key; imageViewReference is what
     * getAttachedImageView reads, so a collected view yields null.
     */
    private class BitmapWorkerTask extends AsyncTask<Object, Void, Void>
    {
        private final WeakReference<ImageView> imageViewReference;
        private Object data;
        private ImageView mImageView;
        private Bitmap mBitmap;

        public BitmapWorkerTask(ImageView imageView)
        {
            imageViewReference = new WeakReference(imageView);
            mImageView = imageView;
        }

        /**
         * Runs on the UI thread inside executeOnExecutor, so the view is registered before
         * loadImage returns, replacing any earlier task entry for that view.
         */
        protected void onPreExecute()
        {
            synchronized (mBitmapWorkerTasks)
            {
                mBitmapWorkerTasks.put(mImageView, this);
            }
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Object... params)
        {
            try
            {
                data = params[0];
                String imageName = String.valueOf(data);

                Bitmap bitmap = null;
                // Skips the read when the task is cancelled, or when the view is gone or now owned
                // by a newer task.
                if (!isCancelled() && getAttachedImageView() != null
                        && !mExitTasksEarly)
                {
                    try
                    {
                        bitmap = getFromStorage(imageName);
                    } catch (Exception e)
                    {
                        // On a read failure the bitmap stays null, so the view keeps its spinner.
                        EventManager.logException(e);
                    }
                }

                if (bitmap != null)
                {
                    // Cached even if the view has since been taken over, so a later loadImage for
                    // this name hits the cache.
                    getImageCache().addBitmapToMemoryCache(imageName, bitmap);
                }

                mBitmap = bitmap;
            } catch (Exception e)
            {
                EventManager.logException(e);
            }

            return null;
        }

        /**
         * onPostExecute does not run after cancellation, so the view is unregistered here instead,
         * unless a newer task has taken the view over meanwhile.
         */
        protected void onCancelled()
        {
            synchronized (mBitmapWorkerTasks)
            {
                if (mBitmapWorkerTasks.get(mImageView) == this)
                    mBitmapWorkerTasks.remove(mImageView);
            }
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Void result)
        {
            try
            {
                if (isCancelled() || mExitTasksEarly)
                {
                }

                // Attach the bitmap to an ImageView
                final ImageView imageView = getAttachedImageView();

                // getAttachedImageView returns null when a newer task owns the view, so a stale
                // result never replaces the newer image.
                if (mBitmap != null && imageView != null)
                {
                    setImageBitmap(imageView, mBitmap);
                }

                mBitmap = null;
            } finally
            {
                synchronized (mBitmapWorkerTasks)
                {
                    mBitmapWorkerTasks.remove(mImageView);
                }
            }
        }

        /**
         * Returns the ImageView associated with this task as long as the
         * ImageView's task still points to this task as well. Returns null
         * otherwise.
         */
        private ImageView getAttachedImageView()
        {
            final ImageView imageView = imageViewReference.get();

            if (imageView != null)
            {
                final BitmapWorkerTask BitmapWorkerTask = getBitmapWorkerTask(imageView);

                if (this == BitmapWorkerTask)
                {
                    return imageView;
                }
            }

            return null;
        }
    }
}
