/*
 * A private static map from string keys to private holders that each carry a bitmap and a scale
 * value.
 */
package com.welraria.papercloud.util;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public class TaskImageUtil {
    private static final Map<String, PageImage> pageImageMap = new HashMap<>();

    private static class PageImage {
        Bitmap bitmap;
        float scale;

        public Bitmap getBitmap() {
            return bitmap;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }


    }
}
