/*
 * Process-wide static map from a task id and page index to a holder of a signature bitmap. Storing
 * a bitmap replaces any earlier entry for the same pair, and reading an absent pair returns null.
 */
package com.welraria.papercloud.util;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public class SignImage {
    private static Map<String, PageImage> pageImageMap = new HashMap<>();

    public static void setPageImageMap(String taskId, int index, Bitmap bitmap) {
        // Key example: task "t1" and index 3 give "t1__3".
        String key = taskId + "__" + index;
        pageImageMap.remove(key);
        PageImage pageImage = new PageImage();
        pageImage.setSignBitmap(bitmap);
        pageImageMap.put(key, pageImage);
    }

    public static class PageImage {
        Bitmap signBitmap;

        public Bitmap getSignBitmap() {
            return signBitmap;
        }

        public void setSignBitmap(Bitmap signBitmap) {
            this.signBitmap = signBitmap;
        }

    }

    public static PageImage getPageImageMap(String taskId, int index) {
        String key = taskId + "__" + index;
        return pageImageMap.get(key);
    }
}
