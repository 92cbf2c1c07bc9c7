package com.welraria.papercloud.pen;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.welraria.common.ZBFormUtil;
import com.welraria.papercloud.business.StrokeManager;
import com.welraria.papercloud.model.StrokeModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 笔迹画布: draws a page's strokes, scaled from stroke units to the view width, the way
 * StrokeManager.getPageImage draws them. The zoom is taken at draw time, so strokes given before
 * the view has a size are drawn once it gets one.
 */
public class ZBCanvasFrame extends FrameLayout {

    private double pageWidth;
    private volatile List<StrokeModel> strokeList = new ArrayList<>();
    // 正在书写的笔迹, drawn over the others until pen-up
    private StrokeModel currentStroke;

    public ZBCanvasFrame(Context context, double pageWidth, double pageHeight) {
        super(context);
        this.pageWidth = pageWidth;
        setWillNotDraw(false);
    }

    /**
     * Replaces what the canvas shows with exactly the given strokes. Safe from any thread.
     */
    public void drawStrokes(List<StrokeModel> strokes) {
        this.strokeList = new ArrayList<>(strokes);
        postInvalidate();
    }

    /**
     * Shows the stroke being written (null when none). Called on the main thread as its points
     * grow.
     */
    public void drawCurrentStroke(StrokeModel stroke) {
        this.currentStroke = stroke;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float zoom = (float) (getWidth() / (pageWidth * ZBFormUtil.FormChangeSize));
        for (StrokeModel model : strokeList) {
            drawStroke(canvas, model, zoom);
        }
        if (currentStroke != null) {
            drawStroke(canvas, currentStroke, zoom);
        }
    }

    private void drawStroke(Canvas canvas, StrokeModel model, float zoom) {
        if (TextUtils.isEmpty(model.getC())) return;
        StrokeManager.drawStroke(canvas, model, zoom);
    }
}
