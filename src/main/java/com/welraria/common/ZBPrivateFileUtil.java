/*
 * Stores and loads whole text files in the app's private internal storage by file name. save
 * replaces the file on a background thread and returns at once, so a read made right after it may
 * still see the old content or no file at all. read loads the file on the calling thread and
 * decodes all its bytes as one string.
 */
package com.welraria.common;

import android.content.Context;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

public class ZBPrivateFileUtil {

    /**
     * 保存私有文件
     * @param context
     * @param fileName
     * @param content
     */
    public static void save(Context context, String fileName, String content) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                BufferedWriter writer = null;
                try {
                    // MODE_PRIVATE without the append flag replaces any earlier content; the
                    // writer encodes with the platform default charset, which read's toString also
                    // uses.
                    FileOutputStream out = context.openFileOutput(fileName,
                            Context.MODE_PRIVATE);
                    writer = new BufferedWriter(new OutputStreamWriter(out));
                    writer.write(content);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (writer != null) {
                        try {
                            // Closing the buffered writer flushes it and also closes the file
                            // stream beneath it.
                            writer.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();

    }

    public static String read(Context context, String fileName) {
        File file = context.getFileStreamPath(fileName);
        if (!file.exists()) {
            // A missing file gives an empty string, which callers can't tell apart from an empty
            // file.
            return "";
        }
        Log.e("判断文件是否存在",file.exists()+"***"+file.getAbsolutePath());
        // Bytes are decoded once at the end, so a character split between two reads stays whole.
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        try (FileInputStream inStream = context
                    .openFileInput(fileName)) {
            while ((len = inStream.read(buffer)) != -1) {
                result.write(buffer, 0, len);
            }
            Log.e("FileTextUtils读取到的数据----",result.size()+"");
        } catch (Exception e) {
            // After a read error the bytes gathered so far are still decoded and returned.
            e.printStackTrace();
        }
        return result.toString();
    }

}
