// Stand-in for daimajia's AndroidSwipeLayout (com.daimajia.swipe:library), which no registry serves.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A row whose last child (the surface) slides sideways to uncover the child below it (the bottom
 * view): to the left when the bottom view sits at the end, to the right when its layout_gravity
 * is start/left. PullOut moves the bottom view in with the surface, LayDown leaves it in place.
 */
public class SwipeLayout extends FrameLayout {

    public enum ShowMode { LayDown, PullOut }

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    private final ViewDragHelper dragHelper;
    private final List<SwipeListener> listeners = new ArrayList<>();
    private ShowMode showMode = ShowMode.PullOut;
    private boolean swipeEnabled = true;
    private int offset; // the surface's shift from its laid-out place

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return swipeEnabled && child == getSurfaceView() && getBottomView() != null;
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return range();
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                int shift = left - base(child), open = openOffset();
                return base(child) + Math.max(Math.min(0, open), Math.min(Math.max(0, open), shift));
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                // This stub swipes only sideways; the library's SwipeLayout can also drag from the
                // top and bottom edges.
                return child.getTop();
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                moved(left - base(changedView));
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                for (SwipeListener l : new ArrayList<>(listeners)) l.onHandRelease(SwipeLayout.this, xvel, yvel);
                int open = openOffset();
                boolean toOpen = Math.abs(offset) > range() / 2 || (xvel != 0 && Math.signum(xvel) == Math.signum(open));
                if (dragHelper.settleCapturedViewAt(base(releasedChild) + (toOpen ? open : 0), releasedChild.getTop())) {
                    ViewCompat.postInvalidateOnAnimation(SwipeLayout.this);
                }
            }

            @Override
            public void onViewDragStateChanged(int state) {
                if (state == ViewDragHelper.STATE_DRAGGING && getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
            }
        });
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    public void setShowMode(ShowMode mode) {
        showMode = mode;
        requestLayout();
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    public View getSurfaceView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    /** Slides the surface back over the bottom view. */
    public void close() {
        View surface = getSurfaceView();
        if (surface == null || offset == 0) return;
        if (isAttachedToWindow() && getWidth() > 0 && dragHelper.smoothSlideViewTo(surface, base(surface), surface.getTop())) {
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            surface.offsetLeftAndRight(-offset);
            moved(0);
        }
    }

    private View getBottomView() {
        return getChildCount() < 2 ? null : getChildAt(getChildCount() - 2);
    }

    private boolean bottomAtStart() {
        View bottom = getBottomView();
        int gravity = Gravity.getAbsoluteGravity(((LayoutParams) bottom.getLayoutParams()).gravity, getLayoutDirection());
        return (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT;
    }

    private int range() {
        View bottom = getBottomView();
        return bottom == null ? 0 : bottom.getWidth();
    }

    private int openOffset() {
        return getBottomView() == null ? 0 : bottomAtStart() ? range() : -range();
    }

    private int base(View child) {
        return getPaddingLeft() + ((LayoutParams) child.getLayoutParams()).leftMargin;
    }

    private void moved(int newOffset) {
        int previous = offset, open = openOffset();
        offset = newOffset;
        placeBottom();
        List<SwipeListener> ls = new ArrayList<>(listeners);
        if (previous == 0 && newOffset != 0) for (SwipeListener l : ls) l.onStartOpen(this);
        if (previous == open && newOffset != open) for (SwipeListener l : ls) l.onStartClose(this);
        View surface = getSurfaceView();
        for (SwipeListener l : ls) l.onUpdate(this, surface.getLeft() - getPaddingLeft(), surface.getTop() - getPaddingTop());
        if (newOffset == open && previous != open) for (SwipeListener l : ls) l.onOpen(this);
        if (newOffset == 0 && previous != 0) for (SwipeListener l : ls) l.onClose(this);
    }

    private void placeBottom() {
        View bottom = getBottomView(), surface = getSurfaceView();
        if (bottom == null) return;
        int left;
        if (bottomAtStart()) left = showMode == ShowMode.LayDown ? getPaddingLeft() : surface.getLeft() - bottom.getWidth();
        else left = showMode == ShowMode.LayDown ? getWidth() - getPaddingRight() - bottom.getWidth() : surface.getRight();
        bottom.offsetLeftAndRight(left - bottom.getLeft());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View surface = getSurfaceView();
        if (surface == null) return;
        surface.offsetLeftAndRight(offset);
        placeBottom();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return swipeEnabled && dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!swipeEnabled) return super.onTouchEvent(event);
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) ViewCompat.postInvalidateOnAnimation(this);
    }
}
