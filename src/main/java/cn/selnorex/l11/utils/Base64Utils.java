/*
 * Collects image helpers for picked photos: load a file scaled toward a size, read its EXIF
 * rotation, rotate a bitmap and turn a content Uri into a path. Each one delegates to ImageUtil,
 * UriHelper or Android's ExifInterface and Matrix. Nothing here encodes or decodes Base64.
 */
package cn.selnorex.l11.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

public class Base64Utils {

    public static Bitmap getBitmapFromFile(File file, int width, int height) {
        // A null or missing file returns null before any decode is tried.
        if (file == null || !file.exists()) {
            return null;
        }
        return ImageUtil.getSmallBitmapFromFile(file.getAbsolutePath(), width, height);
    }

    /**
     * 照片 EXIF 里的旋转角度
     */
    public static int getBitmapDegree(String path) {
        int degree = 0;
        if (path == null) {
            return degree;
        }
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            // Orientations other than the three plain rotations leave degree at 0; this covers
            // flips and a missing tag, and an unreadable file gives 0 too.
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    public static Bitmap rotateBitmapByDegree(Bitmap bitmap, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // filter true smooths the rotated pixels. At 90 or 270 the width and height swap, so a
        // 400x300 bitmap becomes 300x400.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static String getRealFilePath(Context context, Uri uri) {
        return UriHelper.getPhotoPathFromContentUri(context, uri);
    }
}
