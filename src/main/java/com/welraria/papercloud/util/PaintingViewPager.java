/*
 * A ViewPager whose current page can be pinch-zoomed between 1x and 5x, panned with one finger
 * while zoomed, and reset to 1x by a double tap. The page view being transformed is always found
 * by the tag getCurrentItem() + 1. ACTION_DOWN and ACTION_POINTER_DOWN set the tracking fields and
 * ACTION_POINTER_UP clears them. Moves handled as zoom or pan return true without reaching super,
 * so the pager does not page during them. At scale 1 with one finger, events fall through to
 * normal paging.
 */
package com.welraria.papercloud.util;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class PaintingViewPager extends ViewPager {
    /**
     * When false, the pager never intercepts, so a gesture that starts on a child stays with that
     * child.
     */
    private boolean canScale = true;
    private PointF onDownPoint, lastPoint;
    private float scale = 1f;
    /**
     * Copy of the last ACTION_UP, compared with the next one to detect a double tap.
     */
    private MotionEvent mPreviousUpEvent;
    /**
     * Two-finger event that the next spacing ratio is measured against; null means no pinch is
     * running.
     */
    private MotionEvent lastEvent;
    /**
     * Counts moves since lastEvent was taken; the scale is recomputed on every third move.
     */
    private int moveCount = 0;

    public PaintingViewPager(Context context) {
        super(context);
    }

    public PaintingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScale(boolean canScale) {
        this.canScale = canScale;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (canScale) {
            return super.onInterceptTouchEvent(ev);
        } else {
            return false;
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Masking removes the pointer index bits, so second-finger down and up events match the
        // ACTION_POINTER_* cases.
        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                // onDownPoint is cleared when a finger lifts, so later moves are ignored until a
                // fresh ACTION_DOWN.
                if (onDownPoint != null) {
                    View view = findViewWithTag(getCurrentItem() + 1);
                    if (lastEvent != null) {
                        moveCount++;
                        if (moveCount == 3) {
                            float currentDistance = getSpacing(lastEvent);// 获取两点的距离
                            // getSpacing reads pointers 0 and 1, so this needs two fingers down,
                            // which a non-null lastEvent implies.
                            float newDistance = getSpacing(MotionEvent.obtain(ev));// 获取两点的距离
                            float oldScale = scale;
                            // Spacing ratio times the old scale, e.g. scale 2 with spacing going
                            // from 200 to 300 gives 3, then clamped to the range 1 to 5.
                            scale = (scale * newDistance / currentDistance); // 计算缩放比例
                            this.scale = Math.min(5, Math.max(1, scale));
                            view.setScaleX(scale);// 设置缩放比例
                            view.setScaleY(scale);
                            // On shrinking, the translation is pulled back inside the new limit of
                            // half the extra size, e.g. width 1000 at scale 3 allows ±1000, so the
                            // page edge never shows a gap.
                            if (this.scale < oldScale) {
                                float dx = view.getWidth() * (scale - oldScale), dy = view.getHeight() * (scale - oldScale);
                                float x = Math.min((float) (0.5 * (scale * view.getWidth() - view.getWidth())), Math.max((float) (0.5 * (-scale * view.getWidth() + view.getWidth())), view.getTranslationX() - dx));
                                float y = Math.min((float) (0.5 * (scale * view.getHeight() - view.getHeight())), Math.max((float) (0.5 * (-scale * view.getHeight() + view.getHeight())), view.getTranslationY() - dy));
                                view.setTranslationX(x);
                                view.setTranslationY(y);
                            }
                            // Re-based only every third move, so each ratio covers about three
                            // moves of finger travel.
                            lastEvent = MotionEvent.obtain(ev);
                            moveCount = 0;
                        }
                        return true;
                    } else if (scale > 1) {
                        float dx = ev.getRawX() - lastPoint.x;
                        float dy = ev.getRawY() - lastPoint.y;
                        //可移动的最大坐标轴距离为 放大后的view与放大前的view的差的一半
                        float height = view.getHeight() * scale, width = view.getWidth() * scale;
                        float x = Math.min((float) (0.5 * (width - view.getWidth())), Math.max((float) (0.5 * (-width + view.getWidth())), view.getTranslationX() + dx));
                        float y = Math.min((float) (0.5 * (height - view.getHeight())), Math.max((float) (0.5 * (-height + view.getHeight())), view.getTranslationY() + dy));
                        view.setTranslationX(x);
                        view.setTranslationY(y);
                        // Saving the raw point makes each dx and dy the step since the previous
                        // move rather than since the first touch.
                        lastPoint = new
                                PointF(ev.getRawX(), ev.getRawY());
                        return true;
                    }
                }

                break;

            case MotionEvent.ACTION_DOWN:
                onDownPoint = new PointF(ev.getRawX(), ev.getRawY());
                lastPoint = new PointF(ev.getRawX(), ev.getRawY());
                lastEvent = null;
                moveCount = 0;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                lastEvent = MotionEvent.obtain(ev);
                break;

            case MotionEvent.ACTION_POINTER_UP:
                lastEvent = null;
                onDownPoint = null;
                break;

            case MotionEvent.ACTION_UP:
                if (mPreviousUpEvent != null
                        && isConsideredDoubleTap(MotionEvent.obtain(ev), mPreviousUpEvent, ev)) {
                    resetScale();
                }
                // A copy is kept because the framework may reuse the event object it passes in.
                mPreviousUpEvent = MotionEvent.obtain(ev);
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Determines whether the given motion events will be considered a double tap
     * gesture on your touch screen.
     *
     * @param firstDown first down motion event
     * @param firstUp   first up motion event
     * @param secondDown second down motion event
     * @return true if the first down and first up events will be considered a
     *         double tap gesture
     */
    private boolean isConsideredDoubleTap(MotionEvent firstDown, MotionEvent firstUp,
                                          MotionEvent secondDown) {
        // Ups more than 200 ms apart are never a double tap.
        final int DOUBLE_TAP_TIMEOUT = 200;
        // Squared limit, so the two taps must land within 100 pixels of each other.
        final int doubleTapTouchSlopSquare = 10000;
        if (secondDown.getEventTime() - firstUp.getEventTime() > DOUBLE_TAP_TIMEOUT) {
            return false;
        }

        int deltaX = (int) firstUp.getX() - (int) secondDown.getX();
        int deltaY = (int) firstUp.getY() - (int) secondDown.getY();
        return (deltaX * deltaX + deltaY * deltaY < doubleTapTouchSlopSquare);
    }

    public void resetScale() {
        // Uses the same tag rule as onTouchEvent; if no view matches, only the stored scale is
        // reset.
        View v = findViewWithTag(getCurrentItem() + 1);
        scale = 1;
        if (v != null) {
            v.setScaleX(1);
            v.setScaleY(scale);
            if (scale == 1) {
                v.setTranslationX(0);
                v.setTranslationY(0);
            }
        }
    }

    /**
     * @param event
     * @return 获取两点的距离
     */
    private float getSpacing(MotionEvent event) {
        // Distance between the first two pointers, e.g. points (0,0) and (300,400) give 500.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }
}
