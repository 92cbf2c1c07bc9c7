/*
 * Shows one page of a handwriting task, with the page image behind a ZBCanvasFrame sized to the
 * page's aspect ratio. Stored strokes for the page are loaded on a background thread and drawn on
 * the canvas. An eraser overlay hit-tests its rectangle against stroke points; each stroke it hits
 * gets E set to 1 and the canvas redraws the rest. The erased stroke ids go into
 * ZBPenManager.deleteStrokeMap under the key taskId_page. The view, canvas and stroke list are
 * created once and reused when the view is rebuilt, so the page keeps its drawing state.
 */
package com.welraria.papercloud.view.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.LogUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.welraria.common.ZBFormUtil;
import com.welraria.common.ZBStrokePoint;
import com.welraria.common.ZBStrokeUtil;
import com.welraria.papercloud.R;
import com.welraria.papercloud.business.StrokeManager;
import com.welraria.papercloud.model.StrokeModel;
import com.welraria.papercloud.pen.ZBCanvasFrame;
import com.welraria.papercloud.pen.ZBPenManager;
import com.welraria.papercloud.util.EraserView;
import com.welraria.papercloud.util.SignImage;
import com.welraria.papercloud.view.activity.PaintingActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class DrawPaintFragment extends Fragment {


    public int getPage() {
        return page;
    }

    public int getShowPage() {
        return showPage;
    }

    public String getPageId() {
        return pageId;
    }

    public ZBCanvasFrame getZbCanvasFrame() {
        return zbCanvasFrame;
    }

    PaintingActivity paintingActivity;

    private ZBCanvasFrame zbCanvasFrame;
    private SmartRefreshLayout smart;

    /**
     * Page height divided by page width, set on the first layout pass and used to fit the canvas
     * into ll_top.
     */
    private double scale;

    /**
     * Used as the view tag, the stroke and page-image lookup key and part of the deleteStrokeMap
     * key.
     */
    int page;

    private int showPage;

    private String pageId;
    /**
     * May be set before the view exists; onActivityCreated then applies it to the image view.
     */
    Bitmap bitmap;
    /**
     * True only between an eraser down and the next up, so a move or up with no preceding down is
     * ignored.
     */
    boolean actionDown = false;
    /**
     * Filled only on the UI thread by getCurrentPageStrokes; the eraser flags models in place by
     * setting E to 1.
     */
    public List<StrokeModel> currentPageStrokes = new ArrayList<>();


    public EraserView eraser_layout;

    public RelativeLayout rl_content;

    public DrawPaintFragment(PaintingActivity paintingActivity, int page, int showPage, String pageId) {
        this.paintingActivity = paintingActivity;
        this.showPage = showPage;
        this.page = page;
        this.pageId = pageId;
    }

    /**
     * Used by the system when it rebuilds the screen (rotation, process death). PaintingActivity
     * then replaces such pages with its own.
     */
    public DrawPaintFragment() {
    }


    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (null != view) {
            // A view can have only one parent, so the cached view is detached from its old
            // container before being returned again.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (null != parent) {
                parent.removeView(view);
            }
        } else {
            view = inflater.inflate(R.layout.fragment_draw_paint, container, false);
            view.setTag(page);
        }
        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Rebuilt by the system: the page belongs to the screen now showing it.
        if (null == paintingActivity) {
            paintingActivity = (PaintingActivity) getActivity();
        }
        // A view reused by onCreateView keeps its canvas and strokes, so both are made only once.
        if (null != paintingActivity && null == zbCanvasFrame) {
            zbCanvasFrame = new ZBCanvasFrame(paintingActivity, paintingActivity.currentTask.getPageWidth(), paintingActivity.currentTask.getPageHeight());
        }

        CardView cv_canvas = this.view.findViewById(R.id.cv_canvas);
        RelativeLayout rl_cardView = this.view.findViewById(R.id.rl_cardView);
        final RelativeLayout ll_top = this.view.findViewById(R.id.ll_top);
        eraser_layout = this.view.findViewById(R.id.eraser_layout);
        rl_content = this.view.findViewById(R.id.rl_content);

        ImageView iv_bitmap = this.view.findViewById(R.id.iv_bitmap);
        iv_bitmap.setImageBitmap(bitmap);

        // Loading appends to the list, so it runs only while the list is empty; a page with no
        // stored strokes is loaded again each time.
        if (currentPageStrokes.isEmpty()) {
            getCurrentPageStrokes();
        }


        ll_top.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself so the sizing runs only once per registration, after
                // ll_top has a measured size.
                ll_top.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                scale = paintingActivity.currentTask.getPageHeight() / paintingActivity.currentTask.getPageWidth();

                // The canvas is fitted inside ll_top. For a 1000 x 2000 page, scale is 2; in an
                // 800 x 1200 area, 800 x 2 = 1600 is more than 1200, so the canvas becomes 600 x
                // 1200 (height-bound); otherwise the width is used and the height becomes width
                // times scale.
                if ((ll_top.getMeasuredWidth() * scale) > ll_top.getMeasuredHeight()) {
                    zbCanvasFrame.setLayoutParams(new ViewGroup.LayoutParams((int) (ll_top.getMeasuredHeight() / scale), ll_top.getMeasuredHeight()));
                    // The eraser overlay gets the same size as the canvas, so its touch
                    // coordinates line up with the drawing.
                    eraser_layout.setLayoutParams(new RelativeLayout.LayoutParams((int) (ll_top.getMeasuredHeight() / scale), ll_top.getMeasuredHeight()));
                } else {
                    zbCanvasFrame.setLayoutParams(new ViewGroup.LayoutParams(ll_top.getMeasuredWidth(), (int) (ll_top.getMeasuredWidth() * scale)));
                    eraser_layout.setLayoutParams(new RelativeLayout.LayoutParams(ll_top.getMeasuredWidth(), (int) (ll_top.getMeasuredWidth() * scale)));
                }
                if (null != rl_cardView) {
                    // Removing first keeps the canvas from being added to rl_cardView twice.
                    rl_cardView.removeView(zbCanvasFrame);
                }
                rl_cardView.addView(zbCanvasFrame);
            }
        });

        if (null != paintingActivity) {
            eraser_layout.setListener(new EraserView.onListener() {
                @Override
                public void OnListener(float x, float y, int width, int height, int action) {

                    // Taken fresh on each event, so strokes erased by earlier events are already
                    // left out.
                    List<StrokeModel> strokeModels = currentPageStrokes.stream().filter(model -> model.getE() == 0).collect(Collectors.toList());

                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            actionDown = true;
                            // The ratio from canvas pixels to stroke point units, computed only on
                            // down and reused by the moves that follow; eraser coordinates are
                            // divided by it before comparing.
                            scaleEraser = (float) (zbCanvasFrame.getWidth() / paintingActivity.currentTask.getPageWidth() / ZBFormUtil.FormChangeSize);
                            moveCount = 0;
                            moveCount++;

                            List<String> deleteStrokeId = new ArrayList<>();
                            for (StrokeModel strokeModel : strokeModels) {
                                if (strokeModel.getE() == 1) {
                                    continue;
                                }

                                // A stroke is hit if any one of its points lies inside the eraser
                                // rectangle, edges included, once the rectangle is converted to
                                // page units.
                                List<ZBStrokePoint> collect = strokeModel.getPoints().stream().filter(point ->
                                        point.getX() >= x / scaleEraser
                                                &&
                                                point.getX() <= (x + width) / scaleEraser

                                                &&
                                                point.getY() >= y / scaleEraser
                                                &&
                                                point.getY() <= (y + height) / scaleEraser

                                ).collect(Collectors.toList());
                                if (collect != null && collect.size() > 0) {
                                    // Flagging the shared model makes it drop out of the filtered
                                    // list on every later event and redraw.
                                    strokeModel.setE(1);
                                    deleteStrokeId.add(strokeModel.getSt());
                                }
                            }

                            if (deleteStrokeId.size() > 0) {
                                List<StrokeModel> collect = strokeModels.stream().filter(model -> model.getE() == 0).collect(Collectors.toList());
                                // Only strokes that are still unerased are redrawn.
                                zbCanvasFrame.drawStrokes(collect);

                                // Erased ids are stored per task and page under the key
                                // taskId_page; the list for a key is created the first time that
                                // key is used.
                                if (!ZBPenManager.deleteStrokeMap.containsKey(paintingActivity.currentTask.getTaskId()+"_"+page)) {
                                    LogUtils.e("创建新的key",paintingActivity.currentTask.getTaskId()+"_"+page);
                                    ZBPenManager.deleteStrokeMap.put(paintingActivity.currentTask.getTaskId()+"_"+page, new ArrayList<>());
                                }
                                LogUtils.e("笔迹擦除添加", deleteStrokeId);
                                ZBPenManager.deleteStrokeMap.get(paintingActivity.currentTask.getTaskId()+"_"+page).addAll(deleteStrokeId);
                            }

                            break;
                        case MotionEvent.ACTION_UP:
                            if (!actionDown)
                                return;
                            actionDown = false;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            if (!actionDown)
                                return;
                            // Each move repeats the hit test at the eraser's new rectangle, using
                            // the scale fixed on down.
                            moveCount++;
                            List<String> deleteStrokeId2 = new ArrayList<>();
                            for (StrokeModel strokeModel : strokeModels) {
                                if (strokeModel.getE() == 1) {
                                    continue;
                                }

                                List<ZBStrokePoint> collect = strokeModel.getPoints().stream().filter(point ->
                                        point.getX() >= x / scaleEraser
                                                &&
                                                point.getX() <= (x + width) / scaleEraser

                                                &&
                                                point.getY() >= y / scaleEraser
                                                &&
                                                point.getY() <= (y + height) / scaleEraser

                                ).collect(Collectors.toList());
                                if (collect != null && collect.size() > 0) {
                                    strokeModel.setE(1);
                                    deleteStrokeId2.add(strokeModel.getSt());
                                }
                            }

                            if (deleteStrokeId2.size() > 0) {
                                List<StrokeModel> collect = strokeModels.stream().filter(model -> model.getE() == 0).collect(Collectors.toList());
                                zbCanvasFrame.drawStrokes(collect);
                                // moveCount goes back to zero whenever a move erases something.
                                moveCount = 0;
                                if (!ZBPenManager.deleteStrokeMap.containsKey(paintingActivity.currentTask.getTaskId()+"_"+page)) {
                                    LogUtils.e("创建新的key",paintingActivity.currentTask.getTaskId()+"_"+page);
                                    ZBPenManager.deleteStrokeMap.put(paintingActivity.currentTask.getTaskId()+"_"+page, new ArrayList<>());
                                }
                                LogUtils.e("笔迹擦除添加", deleteStrokeId2);
                                ZBPenManager.deleteStrokeMap.get(paintingActivity.currentTask.getTaskId()+"_"+page).addAll(deleteStrokeId2);

                            }

                            break;
                    }
                }
            });
        }

    }

    /**
     * Set on ACTION_DOWN; it stays zero until the first down event.
     */
    private float scaleEraser;

    /**
     * Set to 1 on down, counted up on each move and reset when a move erases a stroke.
     */
    int moveCount;


    /**
     * Parses each stored stroke's points and keeps only unerased ones. Results are appended on the
     * UI thread, where the pen and the eraser use the list, so each call adds to
     * currentPageStrokes. Adding and drawing are skipped if the fragment is no longer attached.
     */
    private void getCurrentPageStrokes() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread; the results reach the shared list only through
                // runOnUiThread below.
                List<StrokeModel> currentStrokes = StrokeManager.findStroke(paintingActivity.currentTask.getTaskId(), page);
                List<StrokeModel> collect = new ArrayList<>();
                if (currentStrokes != null && currentStrokes.size() > 0) {
                    for (StrokeModel model : currentStrokes) {
                        // Each stroke's stored point data is parsed into ZBStrokePoint objects,
                        // giving the eraser hit test its coordinates.
                        List<ZBStrokePoint> pointList = ZBStrokeUtil.getPoints(model.getP());
                        model.setPoints(pointList);
                    }
                    collect.addAll(currentStrokes.stream().filter(model -> model.getE() == 0).collect(Collectors.toList()));
                }
                // If the fragment has lost its activity, the loaded strokes are dropped.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            currentPageStrokes.addAll(collect);
                            // The whole list is drawn, including strokes that were already there
                            // before this load.
                            zbCanvasFrame.drawStrokes(currentPageStrokes);
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void onResume() {
        super.onResume();
        ImageView iv_bitmap = this.view.findViewById(R.id.iv_bitmap);
        // If a signed image exists for this task and page, it replaces the bitmap given by
        // setBitmap each time the page resumes.
        SignImage.PageImage pageImageMap = SignImage.getPageImageMap(paintingActivity.currentTask.getTaskId(), page);
        if (null != pageImageMap) {
            iv_bitmap.setImageBitmap(pageImageMap.getSignBitmap());
        }

    }


    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Before the view is created, the bitmap is only stored; onActivityCreated shows it later.
        if(view!=null) {
            ImageView iv_bitmap = this.view.findViewById(R.id.iv_bitmap);
            iv_bitmap.setImageBitmap(bitmap);
        }
    }
}
