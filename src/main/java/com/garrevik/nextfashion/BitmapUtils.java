package com.garrevik.nextfashion;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Temporary files for camera photos and their scaled-down bitmaps.
 */
public class BitmapUtils {

    /**
     * Creates an empty JPEG file in the app's external cache, named after the current time.
     */
    public static File createTempImageFile(Context context) throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File storageDir = context.getExternalCacheDir();
        return File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", storageDir);
    }

    /**
     * Decodes the image at imagePath scaled down by a whole factor so that it is no larger than
     * the screen.
     */
    public static Bitmap resamplePic(Context context, String imagePath) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);

        int scaleFactor = Math.max(1, Math.min(options.outWidth / Math.max(1, metrics.widthPixels),
                options.outHeight / Math.max(1, metrics.heightPixels)));
        options.inJustDecodeBounds = false;
        options.inSampleSize = scaleFactor;
        return BitmapFactory.decodeFile(imagePath, options);
    }
}
