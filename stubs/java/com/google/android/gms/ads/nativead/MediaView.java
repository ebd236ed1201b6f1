// Stand-in for Google Mobile Ads: the media view of a native ad; shows the placeholder ad.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.MediaContent;

import standin.AdPlaceholder;

public final class MediaView extends FrameLayout {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMediaContent(MediaContent mediaContent) {
        AdPlaceholder.show(this, AdPlaceholder.ADMOB, 0);
    }
}
