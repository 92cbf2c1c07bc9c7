/*
 * Caches pen strokes for each task page, draws them into bitmaps, and wraps the server calls that
 * upload, fetch, delete and recognize strokes. getPageStroke keys a shared static map by
 * taskId@page. Until a page is marked fetched, each request starts a background thread that calls
 * findStroke, stores the result through addPageStroke, and then delivers a copy of the list on the
 * top activity's UI thread. Once the page is marked, requests get a copy at once on the caller's
 * thread. getPageImage uses getPageStroke to draw the cached strokes onto a new ARGB bitmap.
 * Failed upload and delete requests are appended to a text file, and failed recognition calls show
 * the server message as a toast.
 */
package com.welraria.papercloud.business;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.LogUtils;
import com.welraria.bitmap.ZBBitmapUtil;
import com.welraria.common.ZBFormUtil;
import com.welraria.common.ZBStrokeUtil;
import com.welraria.httpclient.ZBParams;
import com.welraria.httpclient.ZBResultString;
import com.welraria.papercloud.MyApp;
import com.welraria.papercloud.model.DiscernModel;
import com.welraria.papercloud.model.StrokeModel;
import com.welraria.papercloud.view.activity.AActivityBase;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class StrokeManager {
  /**
   * An empty entry is created for a page before any fetch runs. Callers receive new lists that
   * hold the same StrokeModel objects, never this map's own list.
   */
  private static Map<String, List<StrokeModel>> strokeMap = new HashMap<>();//按 taskId@页码 缓存的笔迹集合

  /**
   * No code here removes a key, so once a page is marked it is served from the cache for the rest
   * of the process.
   */
  private static List<String> strokeGetList = new ArrayList<>();//已经获取过笔迹的页面集合

  public static StrokeModel createEmptyStroke() {
    return new StrokeModel();
  }

  public interface StrokeGetFinishInterface {
    void onStrokeGetFinish(List<StrokeModel> strokeList);
  }

  /**
   * Draws one stroke, its points scaled by zoom. Also used by the page canvas (ZBCanvasFrame).
   */
  public static void drawStroke(Canvas canvas, StrokeModel model, float zoom) {
    // Any failure is caught and printed, so one bad stroke is skipped without stopping the loop.
    // One example is Color.parseColor throwing IllegalArgumentException on a malformed color
    // string.
    try {
      Paint paint = new Paint();
      paint.setAntiAlias(true);
      paint.setStyle(Paint.Style.STROKE);
      paint.setStrokeJoin(Paint.Join.ROUND);
      paint.setStrokeCap(Paint.Cap.ROUND);
      paint.setColor(Color.parseColor(model.getC()));
      // Width scales with zoom, so a thickness of 2 at zoom 1.5 gives a 3 px line.
      paint.setStrokeWidth(model.getT() * zoom);
      Path path = ZBStrokeUtil.buildBezierPath(model.getPoints(), zoom);
      if (path != null) {
        canvas.drawPath(path, paint);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The drawing runs on whichever thread getPageStroke calls back on. That is the UI thread after
   * a fetch, or the caller's thread when the page is cached. The finished bitmap is always handed
   * over through runOnUiThread.
   */
  public static void getPageImage(String taskId, int pageNo, double pageWidth, double pageHeight, float zoom, ZBBitmapUtil.BitmapGetFinishInterface bitmapGetFinishInterface) {
    getPageStroke(taskId, pageNo, new StrokeGetFinishInterface() {
      @Override
      public void onStrokeGetFinish(List<StrokeModel> strokeList) {
        // Each side is the page size times ZBFormUtil.FormChangeSize times zoom, truncated to int.
        // A side of 0 or less makes createBitmap throw IllegalArgumentException.
        final Bitmap strokeBitmap = Bitmap.createBitmap((int) (pageWidth * ZBFormUtil.FormChangeSize * zoom), (int) (pageHeight * ZBFormUtil.FormChangeSize * zoom), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(strokeBitmap);
        // Only strokes whose e value is 0 are drawn.
        List<StrokeModel> dataList = strokeList.stream().filter(model -> model.getE() == 0).collect(Collectors.toList());
        LogUtils.e(dataList.size() + "笔迹大小");
        for (StrokeModel model : dataList) {
          // A stroke with no color string is skipped, since parseColor could not read it.
          if (TextUtils.isEmpty(model.getC())) continue;
          // Points are parsed from p only while the list is empty. The models are shared with the
          // cache, so the parse is kept for later draws.
          if (!TextUtils.isEmpty(model.getP()) && model.getPoints().size() == 0) {
            model.getPoints().addAll(ZBStrokeUtil.getPoints(model.getP()));
          }
          drawStroke(canvas, model, zoom);
        }
        if (bitmapGetFinishInterface != null) {
          AActivityBase.getTopActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
              bitmapGetFinishInterface.onBitmapGetFinish(strokeBitmap);
            }
          });
        }
      }
    });
  }

  /**
   * The method is synchronized on the class, as addPageStroke is, so the map and the fetched list
   * change under one lock. The empty entry created first means strokeMap.get(key) never returns
   * null in either callback.
   */
  public static synchronized void getPageStroke(String taskId, int pageNo, StrokeGetFinishInterface strokeGetFinishInterface) {
    final String key = taskId + "@" + pageNo;
    if (!strokeMap.containsKey(key)) {
      strokeMap.put(key, new ArrayList<>());
    }
    if (!strokeGetList.contains(key)) {
      // With pageNo -1 on an unfetched page, no thread starts and the callback is never called.
      if (pageNo != -1) {
        // 首次获取该页笔迹时在后台线程请求服务器
        new Thread(new Runnable() {
          @Override
          public void run() {
            List<StrokeModel> list = findStroke(taskId, pageNo);
            // addPageStroke marks the page fetched, even when findStroke returned null. Later calls
            // then get the cached list, which may be empty.
            addPageStroke(taskId, pageNo, list);
            // With no activity on top, the strokes are still cached, but this caller gets no
            // callback.
            if (strokeGetFinishInterface != null && AActivityBase.getTopActivity() != null)
              AActivityBase.getTopActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  try {
                    if (strokeGetFinishInterface != null) {
                      // The list is read only when the callback runs, so it includes anything
                      // appended after this fetch stored its result.
                      strokeGetFinishInterface.onStrokeGetFinish(strokeMap.get(key).stream().collect(Collectors.toList()));
                    }
                  } catch (Exception e) {
                    e.printStackTrace();
                  }
                }
              });
          }
        }).start();
      }
    } else {
      // This branch calls back at once on the caller's thread, while the class lock is still held.
      if (strokeGetFinishInterface != null) {
        try {
          strokeGetFinishInterface.onStrokeGetFinish(strokeMap.get(key).stream().collect(Collectors.toList()));
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Appends to the page's cached strokes instead of replacing them, and marks the page fetched in
   * the same step. A null list leaves just an empty entry. When two fetches of a page ran at once,
   * only the first to finish is stored.
   */
  private static synchronized void addPageStroke(String taskId, int pageNo, List<StrokeModel> strokeList) {
    final String key = taskId + "@" + pageNo;
    if (strokeGetList.contains(key)) {
      return;
    }
    strokeGetList.add(key);
    if (!strokeMap.containsKey(key)) {
      strokeMap.put(key, new ArrayList<>());
    }
    if (strokeList == null) {
      return;
    }
    // Points are parsed before the strokes enter the cache, so cached models are ready to draw.
    for (StrokeModel model : strokeList) {
      if (!TextUtils.isEmpty(model.getP()) && model.getPoints().size() == 0) {
        model.getPoints().addAll(ZBStrokeUtil.getPoints(model.getP()));
      }
    }
    strokeMap.get(key).addAll(strokeList);
  }

  public static void writeTxtToFile(String strcontent, String filePath, String fileName) {
    // Each entry is followed by CRLF and two blank lines, which keeps appended records apart.
    String strContent = strcontent + "\r\n\n\n";
    try {
      File file = new File(filePath, fileName);
      if (!file.exists()) {
        file.createNewFile();
      }
      // 追加写入到文件末尾
      RandomAccessFile raf = new RandomAccessFile(file, "rwd");
      raf.seek(file.length());
      raf.write(strContent.getBytes());
      raf.close();
    } catch (Exception e) {
      Log.e("TestFile", "Error on write File:" + e);
    }
  }

  /**
   * This is a blocking network call. On success it returns the server's boolean "data", not only
   * whether the request succeeded. On failure, the strokes, page, task and response are appended
   * to the upload log file.
   */
  public static boolean uploadStroke(String taskId, int pageNo, List<StrokeModel> strokeList) {
    ZBParams zbParams = new ZBParams();
    zbParams.addBodyParam("strokeList", strokeList.stream().collect(Collectors.toList()));
    zbParams.addBodyParam("taskId", taskId);
    zbParams.addBodyParam("page", pageNo);
    ZBResultString zbResultString = BusinessUtil.getString(BusinessType.upLoadStroke, zbParams);
    if (zbResultString.isSuccess()) {
      JSONObject jsonObject = JSONObject.parseObject(zbResultString.getResult());
      return jsonObject.getBoolean("data");
    } else {
      LogUtils.e("笔迹上传失败");
      writeTxtToFile(JSON.toJSONString(strokeList) + "\n\n" + pageNo + "\n\n" + taskId + "\n\n" + JSON.toJSONString(zbResultString), MyApp.strokePath(), MyApp.uploadStroke);
      return false;
    }
  }

  /**
   * This is a blocking call that returns null on failure. addPageStroke treats null as an empty
   * page, so the page is still marked fetched.
   */
  public static List<StrokeModel> findStroke(String taskId, int pageNo) {
    ZBParams zbParams = new ZBParams();
    zbParams.addBodyParam("taskId", taskId);
    zbParams.addBodyParam("page", pageNo);
    ZBResultString zbResultString = BusinessUtil.getString(BusinessType.findStroke, zbParams);
    if (zbResultString.isSuccess()) {
      JSONObject jsonObject = JSONObject.parseObject(zbResultString.getResult());
      return JSONArray.parseArray(jsonObject.getString("data"), StrokeModel.class);
    } else
      return null;
  }

  /**
   * The result depends only on whether the request succeeded; the response body is not read.
   * Failures are appended to the delete log file.
   */
  public static boolean deleteTaskStroke(String taskId, int pageNo, List<Long> strokeCTList) {
    ZBParams zbParams = new ZBParams();
    zbParams.addBodyParam("taskId", taskId);
    zbParams.addBodyParam("page", pageNo);
    zbParams.addBodyParam("strokeCT", strokeCTList.stream().collect(Collectors.toList()));
    ZBResultString zbResultString = BusinessUtil.getString(BusinessType.deleteTaskStroke, zbParams);

    if (zbResultString.isSuccess()) {
      return true;
    } else {
      LogUtils.e("笔迹删除失败");
      writeTxtToFile(JSON.toJSONString(strokeCTList) + "\n\n" + pageNo + "\n\n" + taskId + "\n\n" + JSON.toJSONString(zbResultString), MyApp.strokePath(), MyApp.deleteStroke);
      return false;
    }
  }

  /**
   * Unlike the other requests, taskId goes in the URL rather than the body. A failure returns an
   * empty list, not null.
   */
  public static List<DiscernModel> getDiscernStroke(String taskId) {
    ZBParams zbParams = new ZBParams();
    zbParams.addUrlParam("taskId", taskId);
    ZBResultString zbResultString = BusinessUtil.getString(BusinessType.discernStroke, zbParams);
    if (zbResultString.isSuccess()) {
      JSONObject jsonObject = JSONObject.parseObject(zbResultString.getResult());
      return JSONArray.parseArray(jsonObject.getString("data"), DiscernModel.class);
    } else {
      return new ArrayList<>();
    }
  }

  /**
   * The failure toast is posted with runOnUiThread, so this can be called from a worker thread.
   * When no activity is on top, no toast is shown.
   */
  public static boolean recognizeData(String taskId, String dataSource) {
    ZBParams zbParams = new ZBParams();
    zbParams.addBodyParam("taskId", taskId);
    zbParams.addBodyParam("data", dataSource);
    ZBResultString zbResultString = BusinessUtil.getString(BusinessType.recognizeData, zbParams);
    if (zbResultString.isSuccess()) {
      return true;
    } else {
      if (AActivityBase.getTopActivity() != null) {
        AActivityBase.getTopActivity().runOnUiThread(new Runnable() {
          @Override
          public void run() {
            AActivityBase.showToast(zbResultString.getMessage());
          }
        });
      }

      return false;
    }
  }

  /**
   * The "data" field is parsed as a single object, not an array. On failure the server message is
   * shown as a toast and the method returns null.
   */
  public static DiscernModel singleRecognize(String taskId, String checkId, int pageNum) {
    ZBParams zbParams = new ZBParams();
    zbParams.addBodyParam("taskId", taskId);
    zbParams.addBodyParam("checkId", checkId);
    zbParams.addBodyParam("pageNum", pageNum);
    ZBResultString zbResultString = BusinessUtil.getString(BusinessType.singleRecognize, zbParams);
    if (zbResultString.isSuccess()) {
      JSONObject jsonObject = JSONObject.parseObject(zbResultString.getResult());
      return JSONArray.parseObject(jsonObject.getString("data"), DiscernModel.class);
    } else {
      if (AActivityBase.getTopActivity() != null) {
        AActivityBase.getTopActivity().runOnUiThread(new Runnable() {
          @Override
          public void run() {
            AActivityBase.showToast(zbResultString.getMessage());
          }
        });
      }
      return null;
    }
  }
}
