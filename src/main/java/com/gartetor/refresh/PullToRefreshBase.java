/*
 * Wraps one child view, built by the subclass, in a frame that turns a downward drag from the top
 * of the content into a refresh request. onInterceptTouchEvent watches each gesture until
 * startsPull sees a drag past the touch slop that is more vertical than horizontal, and then
 * claims the rest of it. onTouchEvent moves the child down by half the finger's travel. On release
 * it calls the listener if the child moved at least 64 dp. The refreshing flag set there blocks
 * further pulls until onRefreshComplete clears it and moves the child back.
 */
package com.gartetor.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 下拉刷新容器：内容在顶部时向下拉动并松开，通知OnRefreshListener
 */
public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

    /**
     * DISABLED turns off both touch handlers; PULL_FROM_START is the default.
     */
    public enum Mode {
        DISABLED, PULL_FROM_START
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private final int touchSlop;
    private final float refreshDistance;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> onRefreshListener;
    private float initialX;
    private float initialY;
    /**
     * Shared by both touch handlers: set by the first move that starts a pull and cleared on
     * release, so a drag that began in interception continues in onTouchEvent.
     */
    private boolean dragging;
    /**
     * Set just before the listener is called and cleared only by onRefreshComplete; while it is
     * set, isPullEnabled returns false.
     */
    private boolean refreshing;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 64 dp in pixels, e.g. 128 px at density 2.0; because the child moves at half the
        // finger's speed, the finger must travel 256 px.
        refreshDistance = 64 * getResources().getDisplayMetrics().density;
        // The subclass factory runs inside the super constructor, before the subclass's own field
        // initializers have run.
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * 内容是否处于可以下拉的位置
     */
    protected abstract boolean isReadyForPull();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    /**
     * Also called internally after a short pull or a pull with no listener; it re-enables pulling
     * and removes the child's offset.
     */
    public void onRefreshComplete() {
        refreshing = false;
        refreshableView.setTranslationY(0);
    }

    private boolean isPullEnabled() {
        return mode != Mode.DISABLED && !refreshing;
    }

    private void startTouch(MotionEvent event) {
        initialX = event.getX();
        initialY = event.getY();
        dragging = false;
    }

    /**
     * 内容在顶部时，明显向下的拖动开始下拉
     */
    private boolean startsPull(MotionEvent event) {
        // With a touch slop of 16, a move 30 px down and 10 px across starts a pull; 30 down and
        // 40 across does not, and neither does 12 down.
        float dy = event.getY() - initialY;
        return isReadyForPull() && dy > touchSlop && dy > Math.abs(event.getX() - initialX);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!isPullEnabled()) {
            return false;
        }
        // DOWN only records the start point, and interception begins with the first qualifying
        // MOVE, so taps and sideways swipes stay with the child.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startTouch(event);
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && startsPull(event)) {
            dragging = true;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isPullEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(event);
                // Claims the gesture only when the content is at the top; by Android's dispatch
                // rules, returning false here means later events of the gesture do not arrive.
                return isReadyForPull();
            case MotionEvent.ACTION_MOVE:
                if (dragging || startsPull(event)) {
                    dragging = true;
                    // Half of the downward travel, never negative: a finger 200 px down gives a
                    // 100 px offset, and one 20 px up gives 0.
                    refreshableView.setTranslationY(Math.max(0, event.getY() - initialY) / 2);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Read before dragging is cleared; a CANCEL that went far enough also triggers a
                // refresh.
                boolean pulledFarEnough = dragging && refreshableView.getTranslationY() >= refreshDistance;
                dragging = false;
                if (pulledFarEnough && onRefreshListener != null) {
                    refreshing = true;
                    onRefreshListener.onRefresh(this);
                } else {
                    onRefreshComplete();
                }
                return true;
        }
        return false;
    }
}
