// Stand-in for FrescoZoomableLib: the zoom controller's listener types.
package com.bosong.frescozoomablelib.zoomable;

public interface ZoomableController {
    interface OnSwipeDownListener {
        void onSwipeDown(float translateY);

        void onSwipeRelease(float translateY);
    }
}
