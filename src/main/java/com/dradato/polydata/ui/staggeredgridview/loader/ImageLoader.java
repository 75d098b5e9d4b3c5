/*
 * Loads images for ImageViews off the main thread and keeps each download as a file in a disk
 * cache. displayImage tags the view with its url and queues the load on a three-thread pool. load
 * downloads into a temporary file, renames it into place, then decodes it subsampled. The bitmap
 * is then posted back to the main thread and set only if the view's tag still matches. Cache files
 * are named after the MD5 of the url, and useSDCard chooses between external storage and the app
 * cache dir.
 */
package com.dradato.polydata.ui.staggeredgridview.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.dradato.polydata.Utils;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from url into ImageViews, caching downloaded files on disk
 */
public class ImageLoader {

    /** Largest decoded width/height, bigger images are subsampled */
    private static final int MAX_SIZE = 512;

    private static final ExecutorService executor = Executors.newFixedThreadPool(3);
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * getCacheDir reads this flag on each displayImage call, so a change affects only later
     * requests.
     */
    private static volatile boolean useSDCard = false;

    /**
     * Cache files in external storage instead of the app's cache dir
     */
    public static void setUseSDCard(boolean useSDCard) {
        ImageLoader.useSDCard = useSDCard;
    }

    /**
     * Load url into imageView in background. Must be called on the UI thread; the bitmap is set
     * only if the view was not asked for another url meanwhile.
     */
    public static void displayImage(Context context, final String url, final ImageView imageView) {
        // Setting the tag even for a null url makes any earlier request still running for this
        // reused view drop its bitmap.
        imageView.setTag(url);
        if (url == null) {
            return;
        }
        final File dir = getCacheDir(context);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(dir, url);
                if (bitmap == null) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Compares with the tag set last, so a view that was since asked for
                        // another url ignores this older bitmap.
                        if (url.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private static File getCacheDir(Context context) {
        if (useSDCard) {
            File dir = new File(Environment.getExternalStorageDirectory(), ".polydata_cache");
            if (dir.isDirectory() || dir.mkdirs()) {
                return dir;
            }
        }
        return context.getCacheDir();
    }

    private static Bitmap load(File dir, String url) {
        File file = new File(dir, fileName(url));
        if (!file.exists()) {
            // Downloading into a .tmp file and renaming it afterwards keeps an interrupted
            // download from being taken later as a cached image.
            File tmp = new File(dir, file.getName() + ".tmp");
            try {
                Utils.saveUrl(tmp.getPath(), url);
            } catch (IOException e) {
                tmp.delete();
                return null;
            }
            if (!tmp.renameTo(file)) {
                tmp.delete();
                return null;
            }
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // allocated.
        BitmapFactory.decodeFile(file.getPath(), options);
        int sample = 1;
        // Doubles the sample while both halved dimensions stay at least MAX_SIZE. A 2048x1536
        // image moves to sample 2. It stops there, because 1536/4 is 384, so it decodes at
        // 1024x768.
        while (options.outWidth / (sample * 2) >= MAX_SIZE && options.outHeight / (sample * 2) >= MAX_SIZE) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        // A file that does not decode is deleted, so the next request downloads it again instead
        // of failing on the cached copy.
        if (bitmap == null) {
            // not an image, do not keep it
            file.delete();
        }
        return bitmap;
    }

    private static String fileName(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            // %032x pads the 128-bit digest to 32 hex digits, so leading zero bytes are kept in
            // the name.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException | IOException e) {
            // Falls back to the String hash, which different urls can share, so two urls may map
            // to one cache file.
            return String.valueOf(url.hashCode());
        }
    }
}
