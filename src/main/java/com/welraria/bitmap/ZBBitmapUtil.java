/*
 * Fetches an image over HTTP on a new thread and hands the result to the main thread. There it is
 * set on an optional ImageView and passed to an optional callback, while getBitmap does the
 * blocking download and decode. The remaining methods are synchronous helpers that scale a Bitmap
 * and convert between Bitmap and base64 text.
 */
package com.welraria.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.widget.ImageView;

import com.welraria.httpclient.ZBContentType;
import com.welraria.httpclient.ZBHttpClient;
import com.welraria.httpclient.ZBMethod;
import com.welraria.httpclient.ZBRequest;
import com.welraria.httpclient.ZBResultFile;

import java.io.ByteArrayOutputStream;

/**
 * 图片工具
 */
public class ZBBitmapUtil {

    /**
     * Runs on the main thread; a null bitmap means the download or decode failed, so
     * implementations must check it.
     */
    public interface BitmapGetFinishInterface {
        void onBitmapGetFinish(Bitmap bitmap);
    }

    /**
     * 在子线程中下载图片，在主线程中回调（失败时回调null），imageView不为空时同时显示图片
     */
    public static void setBitmapToImageView(final String url, final ImageView imageView, final BitmapGetFinishInterface bitmapGetFinishInterface) {
        // One new thread per call; the blocking download runs there, never on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = getBitmap(url);
                // Views may only be touched on the main thread, so both the view update and the
                // callback are posted to the main looper. The callback still runs when the bitmap
                // is null.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (imageView != null && bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                        }
                        if (bitmapGetFinishInterface != null) {
                            bitmapGetFinishInterface.onBitmapGetFinish(bitmap);
                        }
                    }
                });
            }
        }).start();
    }

    public static void setBitmapToImageView(String url, ImageView imageView) {
        setBitmapToImageView(url, imageView, null);
    }

    // 下载图片（ZBHttpClient.getBytes），失败返回null
    private static Bitmap getBitmap(String url) {
        ZBResultFile result = new ZBHttpClient(new ZBRequest(url, ZBMethod.GET, ZBContentType.UrlEncoded), null).getBytes();
        if (!result.isSuccess()) {
            return null;
        }
        // decodeByteArray also returns null when the bytes are not an image, so callers see null
        // for both an HTTP failure and bad data.
        return BitmapFactory.decodeByteArray(result.getResult(), 0, result.getResult().length);
    }

    /**
     * 缩放图片到指定宽高
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
        // filter true smooths the scaled pixels; width and height must be positive.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * base64转图片
     */
    public static Bitmap base64ToBitmap(String base64Data) {
        byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * 图片转base64
     */
    public static String bitmapToBase64(Bitmap bitmap, Bitmap.CompressFormat format) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // Quality 100 is the highest for JPEG and WEBP and is ignored for PNG.
        bitmap.compress(format, 100, outputStream);
        // Base64.DEFAULT pads and breaks the output into lines; base64ToBitmap decodes with the
        // same flag.
        return Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT);
    }
}
