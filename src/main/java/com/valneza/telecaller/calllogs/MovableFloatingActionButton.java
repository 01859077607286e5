package com.valneza.telecaller.calllogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * A floating action button the user can drag anywhere inside its parent, kept clear of the
 * margins of its CoordinatorLayout params. A touch that barely moves counts as a click.
 */
public class MovableFloatingActionButton extends FloatingActionButton implements View.OnTouchListener {

    /**
     * Raw pixels. A release under 10 from the press on both axes counts as a click.
     */
    private static final float CLICK_DRAG_TOLERANCE = 10;

    private float downRawX, downRawY;
    private float dX, dY;
    /**
     * When unset, all margins count as 0.
     */
    private CoordinatorLayout.LayoutParams coordinatorLayout;

    public MovableFloatingActionButton(Context context) {
        super(context);
        setOnTouchListener(this);
    }

    public MovableFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(this);
    }

    public MovableFloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnTouchListener(this);
    }

    public void setCoordinatorLayout(CoordinatorLayout.LayoutParams layoutParams) {
        this.coordinatorLayout = layoutParams;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            downRawX = motionEvent.getRawX();
            downRawY = motionEvent.getRawY();
            // Keeps the finger's offset inside the button, so the button does not jump to the
            // finger.
            dX = view.getX() - downRawX;
            dY = view.getY() - downRawY;
            return true;
        } else if (action == MotionEvent.ACTION_MOVE) {
            View parent = (View) view.getParent();
            int left = coordinatorLayout != null ? coordinatorLayout.leftMargin : 0;
            int top = coordinatorLayout != null ? coordinatorLayout.topMargin : 0;
            int right = coordinatorLayout != null ? coordinatorLayout.rightMargin : 0;
            int bottom = coordinatorLayout != null ? coordinatorLayout.bottomMargin : 0;

            // Max then min: when the parent is narrower than the button plus margins, min wins and
            // the left margin gives way.
            float newX = motionEvent.getRawX() + dX;
            newX = Math.max(left, newX);
            newX = Math.min(parent.getWidth() - view.getWidth() - right, newX);

            float newY = motionEvent.getRawY() + dY;
            newY = Math.max(top, newY);
            newY = Math.min(parent.getHeight() - view.getHeight() - bottom, newY);

            // Duration 0 moves the button at once, so it follows the finger.
            view.animate().x(newX).y(newY).setDuration(0).start();
            return true;
        } else if (action == MotionEvent.ACTION_UP) {
            float upDX = motionEvent.getRawX() - downRawX;
            float upDY = motionEvent.getRawY() - downRawY;
            if (Math.abs(upDX) < CLICK_DRAG_TOLERANCE && Math.abs(upDY) < CLICK_DRAG_TOLERANCE) {
                // performClick runs the click listeners and accessibility events that this touch
                // listener would otherwise consume.
                return performClick();
            }
            return true;
        }
        // Other actions, such as cancel, are not consumed.
        return false;
    }
}
