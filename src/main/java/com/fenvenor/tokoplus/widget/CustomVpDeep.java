/*
 * A view pager for use inside another scrolling parent; on each touch event it decides whether
 * that parent may take over the gesture. On a press it blocks parent interception. If a drag heads
 * before the first page or past the last, it hands the gesture to the parent. Otherwise it keeps
 * the gesture while travel is mainly horizontal and releases it on lift or vertical travel. Two
 * field sets, both reset on ACTION_DOWN, track the gesture: signed net travel gives the direction,
 * and summed absolute travel drives the horizontal test.
 */
package com.fenvenor.tokoplus.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * CustomVpDeep 继承BaseViewPager，可与list中的viewpager进行滑动切换
 */
public class CustomVpDeep extends BaseViewPager {

    private float mDownX, mDownY;
    // VpGoToY,VpGoToX 分别记录坐标的差值
    private float vpGoToY, vpGoToX;

    // 页面所在位置
    private enum PagePosition {None, First, Last}

    // 滑动方向
    private enum ScrollDirection {None, Up, Down, Left, Right}

    public CustomVpDeep(Context context) {
        super(context);
    }

    public CustomVpDeep(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Requires an adapter. With three pages, item 0 is First, item 2 is Last and item 1 is None. A
     * one-page adapter reports First.
     */
    public PagePosition positionPage(MotionEvent ev) {
        //判断页面在某个图集的位置 first or last
        int count = getAdapter().getCount();
        int currentItem = getCurrentItem();
        return currentItem == 0 ? PagePosition.First : currentItem == count - 1 ? PagePosition.Last : PagePosition.None;
    }

    public ScrollDirection touchMoving(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                vpGoToX = vpGoToY = 0;
                mDownX = ev.getX();
                mDownY = ev.getY();
                return ScrollDirection.None;
            case MotionEvent.ACTION_MOVE:
                float x = ev.getX();
                float y = ev.getY();
                // Each move adds the step since the previous event, so vpGoToX holds the net
                // signed horizontal travel since the press.
                vpGoToX += x - mDownX;
                vpGoToY += y - mDownY;
                mDownX = x;
                mDownY = y;
                return vpGoWhere(mDownX, mDownY, vpGoToX, vpGoToY);
        }
        return ScrollDirection.None;
    }

    /**
     * Only the sign of the net horizontal travel matters: positive travel (finger moving right) is
     * Left, and zero or negative travel is Right.
     */
    public ScrollDirection vpGoWhere(float mDownX, float mDownY, float vpGoToX, float vpGoToY) {
        //判断滑动方向，这里只判断了左右，也可以判断上下
        if (vpGoToX > 0)
            return ScrollDirection.Left;
        else
            return ScrollDirection.Right;
    }

    private float xDistance, yDistance, lastX, lastY;

    public boolean isHorizontal(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                xDistance = yDistance = 0.0f;
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float curX = ev.getX();
                float curY = ev.getY();
                // Absolute steps are summed, so moves of (+5,+2) then (-4,+1) give 9 against 3 and
                // count as horizontal.
                xDistance += Math.abs(curX - lastX);
                yDistance += Math.abs(curY - lastY);
                lastX = curX;
                lastY = curY;
                if (xDistance > yDistance) {
                    return true;
                }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 按下时禁止父控件拦截事件
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean retVal;

        // touchMoving must run on every event so that its reset on press happens.
        PagePosition pagePosition = positionPage(ev);
        ScrollDirection VpGoWhere = touchMoving(ev);
        //如果当前位置为 第一张或者最后一张图片，且 VpGoWhere与图集滑动的方向一致，则将事件交由父控件处理
        if ((pagePosition == PagePosition.First && VpGoWhere == ScrollDirection.Left)
                || (pagePosition == PagePosition.Last && VpGoWhere == ScrollDirection.Right)
                ) {
            // Returning false after releasing the parent lets an enclosing pager or list continue
            // the swipe.
            getParent().requestDisallowInterceptTouchEvent(false);
            retVal = false;
        } else {
            //判断是否为水平滑动
            boolean ishorizontal = isHorizontal(ev);
            if (ev.getAction() == MotionEvent.ACTION_MOVE && ishorizontal) {
                getParent().requestDisallowInterceptTouchEvent(true);
            } else if (ev.getAction() == MotionEvent.ACTION_UP || !ishorizontal) {
                // Also reached on ACTION_DOWN, because isHorizontal returns false for any event
                // other than a move.
                getParent().requestDisallowInterceptTouchEvent(false);
            }
            retVal = super.onTouchEvent(ev);
        }
        return retVal;
    }

}
