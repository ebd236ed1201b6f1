// Stand-in for Meta Audience Network: what to pre-cache (ignored).
package com.facebook.ads;

public enum CacheFlag {
    VIDEO
}
