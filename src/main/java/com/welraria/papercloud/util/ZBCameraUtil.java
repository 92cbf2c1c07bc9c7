/*
 * Shrinks a bitmap by JPEG compression, then decodes it back with a sample size that brings the
 * longer side near 480 wide or 800 high. Quality drops from 100 to 50 when the first JPEG is over
 * 1 MB. A bounds-only decode reads the size before the real decode.
 */
package com.welraria.papercloud.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class ZBCameraUtil {
    //以宽480 高800为参考标准对图片进行压缩
    public static Bitmap compression(Bitmap bitMap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The compressed byte count decides whether the lower quality pass is needed.
        bitMap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] buffer = baos.toByteArray();
        //超过1M时以50%的质量重新压缩
        if (buffer.length / 1024 > 1024) {
            // The stream is cleared first, so the second JPEG is not appended to the first.
            baos.reset();
            bitMap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        //开始读入图片，此时把options.inJustDecodeBounds 设回true了
        newOpts.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this decode returns no pixels and only fills outWidth and
        // outHeight.
        bitMap = BitmapFactory.decodeStream(isBm, null, newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        float n;
        //缩放比
        int be = 1;
        //缩放比压缩
        if (w >= h && w > 480) {//如果宽度大的话根据宽度固定大小缩放
            // The factor is truncated, e.g. 1920x1080 gives 4 and roughly 480x270 output, while
            // widths from 481 to 959 give 1 and no scaling.
            n = newOpts.outWidth / (float) 480;
            be = (int) n;
        } else if (w < h && h > 800) {//如果高度高的话根据高度固定大小缩放
            n = newOpts.outHeight / (float) 800;
            be = (int) n;
        }
        if (be <= 0) be = 1;
        newOpts.inSampleSize = be;
        // RGB_565 uses two bytes per pixel and keeps no alpha.
        newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
        //重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
        isBm = new ByteArrayInputStream(baos.toByteArray());
        bitMap = BitmapFactory.decodeStream(isBm, null, newOpts);
        return bitMap;
    }
}
