/*
 * Loads images by URL on one background thread, looking first in an in-memory map, then in
 * content-provider rows, then on the network. getImage answers at once from either cache or queues
 * a Download and returns null. The worker reads each download into a shared buffer, stores it in
 * the provider, caches it in memory and posts it to the listener through a Handler. create must be
 * called once before getImage or purgeImage. The job list is guarded by the instance monitor, the
 * map is synchronized, and the buffer is touched only by the worker.
 */
package com.pelrorix.image;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ImageDownloader extends Thread {

    private static final String LOG_TAG = "ImageDownloader";

    /**
     * 604,800,000 ms, which still fits the int arithmetic before it widens to long.
     */
    private static final long EXPIRATION_TIMEOUT = 60 * 60 * 24 * 7 * 1000; // = 1 week

    /**
     * 307,200 bytes; a download that fills the buffer is dropped.
     */
    private static final int MAX_IMAGE_SIZE = 300 * 1024;

    private static ImageDownloader sInstance;

    private static final String[] PROJECTION = new String[] {
            ImageDatabase.Images.DATA
    };

    /**
     * getImage inserts at index 0 and run removes index 0, so the newest request is served first.
     */
    private ArrayList<Download> mJobs = new ArrayList<Download>();

    /**
     * Read and written by callers' threads and by the worker thread.
     */
    private Map<String, Drawable> mDrawables = Collections.synchronizedMap(new HashMap<String, Drawable>());

    private ContentResolver mContentResolver;

    /**
     * Reused for every download by the worker thread alone; each result is copied out before
     * storage.
     */
    private byte[] mBuffer;

    private Handler mHandler;

    public static void create(Context context) {
        if (sInstance != null) {
            throw new IllegalStateException("ImageDownloader already created");
        }

        sInstance = new ImageDownloader(context);
        sInstance.start();
    }

    private static ImageDownloader getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("ImageDownloader not created");
        }

        return sInstance;
    }

    private ImageDownloader(Context context) {
        mContentResolver = context.getContentResolver();
        mBuffer = new byte[MAX_IMAGE_SIZE];
        mHandler = new Handler();
    }

    /**
     * A null url returns null before the instance is checked. Each miss queues a new job, even for
     * a URL already queued; execute's cache check keeps later duplicates from refetching.
     */
    public static Drawable getImage(URL url, ImageDownloadListener listener) {
        if (url == null) {
            return null;
        }

        ImageDownloader downloader = ImageDownloader.getInstance();
        final String key = url.toExternalForm();
        Drawable image = downloader.mDrawables.get(key);

        if (image != null) {
            return image;
        }

        Cursor c =
            downloader.mContentResolver.query(ImageDatabase.Images.CONTENT_URI, PROJECTION, "url=?",
                    new String[] { key }, null);

        if (c != null && c.moveToFirst()) {
            byte[] data = c.getBlob(c.getColumnIndex(ImageDatabase.Images.DATA));
            c.close();

            if (data != null) {
                try {
                    // If decoding throws, the request falls through to a network download.
                    image = new BitmapDrawable(BitmapFactory.decodeByteArray(data, 0, data.length));
                    downloader.mDrawables.put(key, image);
                    return image;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (c != null) {
            c.close();
        }

        synchronized (downloader) {
            downloader.mJobs.add(0, downloader.new Download(url, listener));
            downloader.notifyAll();
        }

        return null;
    }

    /**
     * Purge the image in memory. The image might still exist in persistent store.
     * 
     * @param url Full URI of the image to delete.
     */
    public static void purgeImage(URL url) {
        if (url != null) {
            ImageDownloader.getInstance().mDrawables.remove(url.toExternalForm());
        }
    }

    @Override
    public void run() {
        // Blocks until a job exists; an interrupt while waiting ends the thread and leaves queued
        // jobs unrun.
        while (true) {
            Download download = null;

            synchronized (this) {
                while (mJobs.size() == 0) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }
                }

                download = mJobs.remove(0);
            }

            if (download != null) {
                download.execute();
            }
        }
    }

    private class Download {

        private URL mUrl;

        private ImageDownloadListener mListener;

        public Download(URL url, ImageDownloadListener listener) {
            mUrl = url;
            mListener = listener;
        }

        public void execute() {
            InputStream is = null;

            // An earlier job for the same URL has already brought the image.
            Drawable cached = mDrawables.get(mUrl.toExternalForm());
            if (cached != null) {
                deliver(cached);
                return;
            }

            try {
                is = mUrl.openStream();

                if (is != null) {
                    int bytesToRead = MAX_IMAGE_SIZE;
                    byte[] buffer = ImageDownloader.this.mBuffer;
                    boolean read = true;
                    int pos = 0;
                    int bytes;

                    while (read) {
                        // Reads into the space left after pos. A 200 KB image ends on -1 with pos
                        // = 204,800 and read still true, while one of 307,200 bytes or more fills
                        // the buffer and is dropped without a listener call.
                        bytes = is.read(buffer, pos, bytesToRead);

                        if (bytes == -1) {
                            break;
                        }

                        pos += bytes;
                        bytesToRead -= bytes;

                        // Buffer full: the image is too large and is skipped
                        if (bytesToRead <= 0) {
                            read = false;
                        }
                    }

                    is.close();
                    is = null;

                    if (read) {
                        // Copied because mBuffer is overwritten by the next job.
                        byte[] data = new byte[pos];
                        System.arraycopy(buffer, 0, data, 0, pos);

                        String key = mUrl.toExternalForm();
                        String expired =
                            String.valueOf(System.currentTimeMillis() - EXPIRATION_TIMEOUT);

                        // Each stored download first removes rows whose modified value is older
                        // than one week.
                        mContentResolver.delete(
                                ImageDatabase.Images.CONTENT_URI, "modified<" + expired, null);

                        ContentValues values = new ContentValues();
                        values.put(ImageDatabase.Images.URL, key);
                        values.put(ImageDatabase.Images.DATA, data);
                        mContentResolver.insert(ImageDatabase.Images.CONTENT_URI, values);

                        final Drawable image =
                            new BitmapDrawable(BitmapFactory.decodeByteArray(data, 0, pos));
                        mDrawables.put(key, image);
                        deliver(image);
                    }
                }
            } catch (Exception e) {
                // Any failure, whether from the network, the provider or decoding, is only
                // printed, and the listener is not called.
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Posts through mHandler so the listener runs on the thread that called create; a null
         * listener gets nothing.
         */
        private void deliver(final Drawable image) {
            if (mListener != null) {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        mListener.onImageReady(image);
                    }
                });
            }
        }
    }
}
