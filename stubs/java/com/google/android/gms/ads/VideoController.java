// Stand-in for Google Mobile Ads: the video controller of a placeholder ad, which has no video.
package com.google.android.gms.ads;

public final class VideoController {
    /**
     * Always false here; the real one reflects the media.
     */
    public boolean hasVideoContent() {
        return false;
    }

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
    }

    public abstract static class VideoLifecycleCallbacks {
        public void onVideoEnd() {
        }
    }
}
