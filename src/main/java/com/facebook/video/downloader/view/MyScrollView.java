/*
 * Intercepts a touch stream only when the base ScrollView would intercept it and a gesture
 * detector judges the drag as more vertical than horizontal. Horizontal drags therefore stay with
 * the child views.
 */
package com.facebook.video.downloader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 *
 * ScrollView, 只在纵向滑动大于横向滑动时拦截触摸事件
 * 通过GestureDetector判断滑动方向
 *
 */
public class MyScrollView extends ScrollView {

    private GestureDetector mGestureDetector;

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, new ScrollGestureListener());
        setFadingEdgeLength(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Because && short-circuits, the detector sees an event only after super has agreed to
        // intercept it.
        return super.onInterceptTouchEvent(ev)
                && mGestureDetector.onTouchEvent(
                ev);// 横向滑动时不拦截,让子控件处理事件
    }

    class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceX and distanceY are the deltas since the previous scroll callback. For
            // example, distanceX=4 and distanceY=9 gives true, so the scroll view takes the
            // gesture; distanceX=9 and distanceY=4 gives false.
            return Math.abs(distanceY) > Math.abs(distanceX);
        }
    }

}
