// Stand-in for ironSource mediation: banner sizes (height in dp; 0 fills the container).
package com.ironsource.mediationsdk;

public enum ISBannerSize {
    BANNER(50), SMART(0);

    final int height;

    ISBannerSize(int height) {
        this.height = height;
    }
}
