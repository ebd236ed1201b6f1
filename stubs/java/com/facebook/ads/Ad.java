// Stand-in for Meta Audience Network: an ad (the source passed to listeners).
package com.facebook.ads;

public interface Ad {
}
