// Stand-in for Meta Audience Network: reward data of an ad (ignored).
package com.facebook.ads;

public final class RewardData {
    public RewardData(String userId, String currency, int amount) {
    }
}
