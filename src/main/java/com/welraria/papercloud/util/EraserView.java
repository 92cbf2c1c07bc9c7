package com.welraria.papercloud.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 橡皮擦层: laid over the page canvas, it reports a fixed-size square centred on the finger
 * (top-left x, y in view px) with the touch action, and shows the square while touching.
 */
public class EraserView extends View {

    public interface onListener {
        void OnListener(float x, float y, int width, int height, int action);
    }

    private onListener listener;
    private int size;
    private float eraserX, eraserY;
    private boolean touching;
    private Paint paint = new Paint();

    public EraserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 橡皮大小 30dp
        size = (int) (30 * context.getResources().getDisplayMetrics().density);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(2);
    }

    public void setListener(onListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        eraserX = event.getX() - size / 2f;
        eraserY = event.getY() - size / 2f;
        if (listener != null) {
            listener.OnListener(eraserX, eraserY, size, size, action);
        }
        touching = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (touching) {
            canvas.drawRect(eraserX, eraserY, eraserX + size, eraserY + size, paint);
        }
    }
}
