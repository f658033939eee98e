package com.garrevik.nextfashion.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns flings into four swipe callbacks. Subclasses override the ones they need; the rest stay
 * empty.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

    private final GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context ctx) {
        gestureDetector = new GestureDetector(ctx, new GestureListener());
    }

    //anonimous instance activation of on touch and selection of listener
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event) {
        //normal listener will be handled here
        return gestureDetector.onTouchEvent(event);
    }

    // defnition of listener class that goes all over gestures detection
    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        //longitude and speed pivots of gesture
        private static final int SWIPE_THRESHOLD = 100;
        private static final int SWIPE_VELOCITY_THRESHOLD = 100;

        /**
         * Returning true claims the gesture from the down event onward. Without it the detector
         * would never report the fling.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        /**
         * The larger displacement decides the axis. The swipe fires only if both the travel
         * (pixels) and the speed (pixels per second) on that axis exceed 100. Example: dx 150, dy
         * 40, vx 300 calls onSwipeRight.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            //result stays false unless a swipe is detected
            //don't forget to set true whenever some action is performed
            boolean result = false;
            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                //interaction over X axis
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffX > 0) {
                            onSwipeRight();
                        } else {
                            onSwipeLeft();
                        }
                        result = true;
                    }
                    //interaction over Y axis
                } else if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                    if (diffY > 0) {
                        onSwipeBottom();
                    } else {
                        onSwipeTop();
                    }
                    result = true;
                }

            } catch (Exception exception) {
                // Any failure is logged, and the fling is then reported as not handled.
                exception.printStackTrace();
            }
            return result;
        }
    }
    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }

    public void onSwipeTop() {
    }

    public void onSwipeBottom() {
    }
}
