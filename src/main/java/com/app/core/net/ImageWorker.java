/*
 * A single shared image loader that shows bitmaps in ImageViews. loadImage first checks a
 * byte-bounded LRU memory cache keyed by the hash of the URL string. On a miss it starts a
 * BitmapLoadTask with the URL and the cache directory path. A view tag under VIEW_TAG_KEY links
 * each view to its running task, and taskUrls remembers each task's URL so a load of the same view
 * and URL is not restarted. Tasks call back into the static putBitmap and removeTask, which act
 * through the shared instance and do nothing once releaseInstance has cleared it.
 */
package com.app.core.net;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.HttpResponseCache;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.z.core.CoreUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

public final class ImageWorker {

    /**
     * This must equal the literal tag key used in BitmapLoadTask, because both sides read and
     * write the same view tag.
     */
    private static final int VIEW_TAG_KEY = 1251607260;
    static final boolean DEBUG = Boolean.TRUE;
    private final static String CACHE_DIR = "httpcache";
    private static final String TAG = "ImageWorker2";
    /**
     * Each construction increments this count. releaseInstance decrements it while it is above 1,
     * and only at 1 or below does it tear the instance down.
     */
    private static int refCount = 0;
    private final Object lock = new Object();
    LruCache<String, Bitmap> memoryCache;
    ArrayList<AsyncTask<?, ?, ?>> tasks;
    /**
     * Weak keys let an entry disappear once its task is no longer referenced; the map gives the
     * URL used to decide whether a running task matches a new request.
     */
    private final Map<AsyncTask<?, ?, ?>, String> taskUrls = new WeakHashMap<AsyncTask<?, ?, ?>, String>();
    private java.io.File cacheDir;

    private ImageWorker(int megabyte, String cacheFile) {
        super();
        refCount++;
        setCacheDirectory(cacheFile);
        tasks = new ArrayList<AsyncTask<?, ?, ?>>(5);
        if (DEBUG) {
            Log.i(TAG, "mImageCache cacheSize = " + megabyte);
        }

        // The argument is a byte count; a memory class of 64 in getInstance gives 64 times 1048576
        // divided by 4, or 16777216 bytes.
        memoryCache = new BitmapLruCache(this, megabyte);
    }

    static ImageWorker instance = null;

    private static synchronized ImageWorker createInstance(Context context) {

        if (instance == null) {

            int memClass = ((ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE))
                    .getMemoryClass();
            final int megabyte = 1024 * 1024;
            // This path uses an eighth of the memory class, for example 8388608 bytes for 64,
            // while getInstance uses a quarter.
            int cacheSize = memClass * megabyte / 8;
            instance = new ImageWorker(cacheSize, null);
        }

        return instance;
    }

    @SuppressWarnings("static-access")
    public static synchronized ImageWorker getInstance(Context context,
                                                       String cacheDir) {
        if (instance == null) {
            int memClass = ((ActivityManager) context
                    .getSystemService(context.ACTIVITY_SERVICE))
                    .getMemoryClass();
            final int megabyte = 1024 * 1024;
            int cacheSize = memClass * megabyte / 4;
            instance = new ImageWorker(cacheSize, cacheDir);

        } else {
            // On an existing instance, a null or empty directory keeps the current one, because
            // setCacheDirectory changes nothing when given no name and a directory is already set.
            instance.setCacheDirectory(cacheDir);
        }

        return instance;
    }

    private static void cancelExistingTask(ImageView imageView) {
        final Object oldWorkerTask = imageView.getTag(VIEW_TAG_KEY);

        if (oldWorkerTask != null) {
            BitmapLoadTask oldTask = (BitmapLoadTask) oldWorkerTask;
            oldTask.cancel(Boolean.TRUE);
        }
    }

    private void loadImage(ImageView imageView, final String src) {

        loadImage(imageView, src, Boolean.TRUE);
    }

    private void loadImage(ImageView imageView, final String src, int width,
                           int height) {

        loadImage(imageView, src, Boolean.TRUE, width, height);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void loadImage(ImageView imageView, final String src,
                           boolean shouldCache, int width, int height) {

        if (!TextUtils.isEmpty(src) && imageView != null) {
            Bitmap bitmap = null;

            // The same hash-based key is used when BitmapLoadTask stores its result through
            // putBitmap.
            String key = String.valueOf(src.hashCode());

            // When shouldCache is false, the lookup is skipped, and the started task does not
            // store its bitmap either.
            if (shouldCache) {
                bitmap = memoryCache.get(key);
            }

            if (bitmap != null) {

                // The pending task is cancelled so it cannot later overwrite the cached image,
                // since a cancelled task never reaches showBitmap.
                cancelExistingTask(imageView);
                // Bitmap取出直接使用
                imageView.setImageBitmap(bitmap);

            } else {

                // onCancelled clears a task's imageView but leaves the view tag, so a mismatch
                // means a dead task. A live task for this view and URL is left running, and no new
                // one starts.
                BitmapLoadTask bitmapWorkerTask = (BitmapLoadTask) imageView
                        .getTag(VIEW_TAG_KEY);

                // 判断该图片是否是loading中的图片，如果不是就cancel重新load一次
                if (bitmapWorkerTask != null
                        && (imageView != bitmapWorkerTask.imageView
                        || !src.equals(taskUrls.get(bitmapWorkerTask)))) {
                    bitmapWorkerTask.cancel(Boolean.TRUE);
                    // Clearing the tag means the new task's constructor finds no earlier task to
                    // cancel.
                    imageView.setTag(VIEW_TAG_KEY, null);
                    bitmapWorkerTask = null;
                }
                if (bitmapWorkerTask == null) {
                    // A width and height of 0 from the public loadImage make the task use the
                    // view's size, or 96 when that size is 0.
                    BitmapLoadTask task = new BitmapLoadTask(imageView, width, height, shouldCache);
                    tasks.add(task);
                    taskUrls.put(task, src);

                    // From Honeycomb on, plain execute runs tasks one at a time, so the thread
                    // pool executor is used to load images in parallel.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        // The parameters are ordered as URL then cache path, matching params[0]
                        // and params[1] in BitmapLoadTask.loadBitmap; cacheDir is set by the time
                        // this runs.
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{src, cacheDir.getAbsolutePath()});
                    } else {
                        task.execute(new String[]{src, cacheDir.getAbsolutePath()});
                    }
                }
            }
        }

    }

    private void setCacheDirectory(String cacheDirectory) {

        if (!TextUtils.isEmpty(cacheDirectory)) {
            cacheDir = new java.io.File(cacheDirectory);
            if (cacheDir.exists()) {
            } else {
                cacheDir.mkdirs();
            }

            // 这里会有判断cacheDirectory不可用的因素
            try {
                // Creating a probe file checks that the directory is writable; an exception drops
                // it in favour of the external-storage default.
                File test = new File(cacheDir, "test");
                if (!test.exists()) {
                    test.createNewFile();
                }
            } catch (Exception e) {
                cacheDir = null;
            }
        }
        // This fallback is also reached when no name is given and no directory was set before,
        // giving httpcache/cache under external storage.
        if (cacheDir == null) {
            java.io.File f = new java.io.File(
                    Environment.getExternalStorageDirectory(), CACHE_DIR);
            cacheDir = new java.io.File(f, "cache");
        }
    }

    static java.io.File getCacheFile(String cachePath, String src) {
        // CoreUtils takes the source URL first and the directory path second, the reverse of this
        // method's parameters.
        return CoreUtils.getCacheFile(src, cachePath);
    }

    @SuppressWarnings("static-access")
    private static synchronized void releaseInstance() {

        if (refCount <= 1) {

            if (instance != null) {
                // All tasks are cancelled and the cache is emptied before the instance is dropped,
                // so later calls to getInstance build a new one.
                for (AsyncTask<?, ?, ?> task : instance.tasks) {
                    task.cancel(Boolean.TRUE);
                }

                instance.tasks.clear();
                instance.memoryCache.evictAll();
                instance = null;
            }
        } else {
            refCount--;
        }
    }

    /**
     * This is called from both the completion path and the cancel path of BitmapLoadTask.
     */
    static void removeTask(AsyncTask<?, ?, ?> task) {
        if (instance != null) {
            if (instance.tasks.contains(task)) {
                instance.tasks.remove(task);
            }
        }
    }

    static void putBitmap(String key, Bitmap bitmap) {
        if (instance != null) {
            instance.memoryCache.put(key, bitmap);
        }
    }

    public final void loadImage(ImageView imageView, final String src,
                                boolean shouldCache) {

        loadImage(imageView, src, shouldCache, 0, 0);
    }

    @Override
    protected final void finalize() throws Throwable {

        try {
            // getInstalled returns null when no response cache is installed, and the resulting
            // exception is caught and printed.
            HttpResponseCache httpCache = HttpResponseCache.getInstalled();
            httpCache.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.finalize();
    }
}
