/*
 * ViewPager whose swipe paging is off by default. While noScroll is true, both touch handlers
 * return false, so touches are neither intercepted nor consumed. Pages still change through
 * setCurrentItem.
 */
package com.facebook.video.downloader.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
*
* 禁止ViewPager滑动切换, 即禁止ViewPager左右滑动
*/

public class NoScrollViewPager extends ViewPager {

    /**
     * Starts as true; setNoScroll(false) restores normal dragging from the next touch event on.
     */
    private boolean noScroll = true;

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(noScroll)
            return false;
        else
            return super.onTouchEvent(ev);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(noScroll)
            return false;
        else
            return super.onInterceptTouchEvent(ev);

    }


    /**
     * These overrides only delegate to super, so programmatic page changes work whatever noScroll
     * is.
     */
    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);

    }


    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);

    }


}
