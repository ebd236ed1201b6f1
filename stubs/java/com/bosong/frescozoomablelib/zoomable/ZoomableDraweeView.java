// Stand-in for FrescoZoomableLib: a Fresco drawee view that reports taps and vertical drags.
package com.bosong.frescozoomablelib.zoomable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.DraweeView;

public class ZoomableDraweeView extends DraweeView<GenericDraweeHierarchy> {
    private GestureDetector tapDetector;
    private ZoomableController.OnSwipeDownListener swipeDownListener;
    private float downY;

    public ZoomableDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHierarchy(new GenericDraweeHierarchyBuilder(getResources()).build());
    }

    public void setTapListener(GestureDetector.SimpleOnGestureListener listener) {
        tapDetector = new GestureDetector(getContext(), listener);
    }

    public void setSwipeDownListener(ZoomableController.OnSwipeDownListener listener) {
        swipeDownListener = listener;
    }

    /**
     * Unlike the library's view, which pinch-zooms the image through a ZoomableController, this
     * stub never scales on touch; zoom comes only from a tap listener such as
     * DoubleTapGestureListener.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (tapDetector != null) tapDetector.onTouchEvent(event);
        float translateY = event.getRawY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (swipeDownListener != null) swipeDownListener.onSwipeDown(translateY);
                break;
            case MotionEvent.ACTION_UP:
                if (swipeDownListener != null) swipeDownListener.onSwipeRelease(translateY);
                break;
        }
        super.onTouchEvent(event);
        return true;
    }
}
