package com.welraria.papercloud.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 橡皮擦层: laid over the page canvas, it reports a fixed-size square centred on the finger
 * (top-left x, y in view px) with the touch action.
 */
public class EraserView extends View {

    public interface onListener {
        void OnListener(float x, float y, int width, int height, int action);
    }

    private onListener listener;
    private int size;

    public EraserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 橡皮大小 30dp
        size = (int) (30 * context.getResources().getDisplayMetrics().density);
    }

    public void setListener(onListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener != null) {
            listener.OnListener(event.getX() - size / 2f, event.getY() - size / 2f, size, size, event.getActionMasked());
        }
        return true;
    }
}
