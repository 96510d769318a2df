/*
 * Treats a fling to the right as a back gesture and passes it to WebViewer.goBackOrFinish.
 */
package com.gartetor.ui;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 从左向右滑动时返回上一页或关闭页面
 */
public class WebViewerGestureListener extends GestureDetector.SimpleOnGestureListener {

    private final WebViewer viewer;
    private final int minDistance;

    public WebViewerGestureListener(Context context, WebViewer viewer) {
        this.viewer = viewer;
        // Six times the touch slop, e.g. 96 px with a 16 px slop.
        this.minDistance = ViewConfiguration.get(context).getScaledTouchSlop() * 6;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Without the down event, no distance can be measured, so the fling is ignored.
        if (e1 == null) {
            return false;
        }
        float dx = e2.getX() - e1.getX();
        float dy = e2.getY() - e1.getY();
        // The swipe must travel at least twice as far across as up or down: 280 px across and 10
        // px down qualifies.
        if (dx > minDistance && dx > Math.abs(dy) * 2) {
            viewer.goBackOrFinish();
            return true;
        }
        return false;
    }
}
