// Stand-in for FrescoZoomableLib: a double tap toggles between 1x and 2x zoom around the tap.
package com.bosong.frescozoomablelib.zoomable;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class DoubleTapGestureListener extends GestureDetector.SimpleOnGestureListener {
    private final ZoomableDraweeView view;

    public DoubleTapGestureListener(ZoomableDraweeView view) {
        this.view = view;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        float scale = view.getScaleX() > 1f ? 1f : 2f;
        view.setPivotX(e.getX());
        view.setPivotY(e.getY());
        view.setScaleX(scale);
        view.setScaleY(scale);
        return true;
    }
}
