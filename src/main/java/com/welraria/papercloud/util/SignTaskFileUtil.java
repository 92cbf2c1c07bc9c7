/*
 * Loads a signing task's page image as a bitmap, after first making sure the task's file info has
 * been fetched for the key taskId@uuid. A key's first call runs SignatureManager's lookup on a new
 * thread, keeps the info in hashMap and marks the key in stringList. It then requests baseUrl +
 * "signTaskFile/originalFile/imgs/{taskId}/{pageNo}.png" through ZBBitmapUtil. A marked key skips
 * the lookup and requests the image at once. getSignTaskFileInfo returns the stored info, and the
 * callback receives null when the lookup fails.
 */
package com.welraria.papercloud.util;

import android.graphics.Bitmap;

import com.welraria.bitmap.ZBBitmapUtil;
import com.welraria.papercloud.business.BusinessUtil;
import com.welraria.papercloud.business.SignatureManager;
import com.welraria.papercloud.model.SignFileInfoModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SignTaskFileUtil {
    static Map<String,SignFileInfoModel> hashMap=new ConcurrentHashMap<>();
    static List<String> stringList=Collections.synchronizedList(new ArrayList<>());//已加入到hashmap的对象列表
    public interface BitmapGetInterface {
        void getBitmap(Bitmap bitmap);
    }
    public static void getSignTaskBitmap(String taskId, String uuid, int pageNo, BitmapGetInterface bitmapGetInterface){
        // Key example: task "42" and uuid "abc" give "42@abc"; the page number is not part of it,
        // so all pages of a task share one lookup.
        String key=taskId+"@"+uuid;
        if (stringList.contains(key)){//已经加载过该任务的文件信息，不用再从服务器加载水印位置
            ZBBitmapUtil.setBitmapToImageView(BusinessUtil.baseUrl + "signTaskFile/originalFile/imgs/"+taskId+"/"+pageNo+".png", null, new ZBBitmapUtil.BitmapGetFinishInterface() {
                @Override
                public void onBitmapGetFinish(Bitmap bitmap) {
                    if (bitmapGetInterface != null) {
                        bitmapGetInterface.getBitmap(bitmap);
                    }
                }
            });
            return;
        }
        // The lookup is kept off the calling thread, and on failure the null callback is made from
        // this new thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SignFileInfoModel signFileInfoModel = SignatureManager.getSighTaskImg(taskId, uuid);
                if (signFileInfoModel != null) {
                    // The first info stored for a key is kept, and later lookups do not overwrite
                    // it.
                    if (!hashMap.containsKey(key)){
                        hashMap.put(key,signFileInfoModel);
                    }
                    // Only a successful lookup marks the key, after its info is stored, so failed
                    // lookups are retried on the next call.
                    stringList.add(key);

                    ZBBitmapUtil.setBitmapToImageView(BusinessUtil.baseUrl + "signTaskFile/originalFile/imgs/"+taskId+"/"+pageNo+".png", null, new ZBBitmapUtil.BitmapGetFinishInterface() {
                        @Override
                        public void onBitmapGetFinish(Bitmap bitmap) {
                            if (bitmapGetInterface != null) {
                                bitmapGetInterface.getBitmap(bitmap);
                            }
                        }
                    });
                } else {
                    if (bitmapGetInterface != null) {
                        bitmapGetInterface.getBitmap(null);
                    }
                }
            }
        }).start();
    }

    /**
     * Gives null until a getSignTaskBitmap call for the same task and uuid has stored its info.
     */
    public static SignFileInfoModel getSignTaskFileInfo(String taskId,String uuid){
        String key=taskId+"@"+uuid;
        if (hashMap.containsKey(key)){//已经加载过该任务的文件信息，不用再从服务器加载水印位置
            return hashMap.get(key);
        }else {
            return null;
        }

    }
}
