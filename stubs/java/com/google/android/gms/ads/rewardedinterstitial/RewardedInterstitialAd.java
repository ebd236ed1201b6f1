// Stand-in for Google Mobile Ads: a rewarded interstitial; show() reports shown, the reward, then dismissed.
package com.google.android.gms.ads.rewardedinterstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

import standin.AdPlaceholder;

public final class RewardedInterstitialAd {
    private FullScreenContentCallback callback;

    public static void load(Context context, String adUnitId, AdRequest request, RewardedInterstitialAdLoadCallback loadCallback) {
        AdPlaceholder.post(() -> loadCallback.onAdLoaded(new RewardedInterstitialAd()));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /**
     * Grants the reward at once; the real ad grants it only after the user earns it.
     */
    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        AdPlaceholder.post(() -> {
            if (callback != null) callback.onAdShowedFullScreenContent();
            rewardListener.onUserEarnedReward(new RewardItem());
            if (callback != null) callback.onAdDismissedFullScreenContent();
        });
    }
}
