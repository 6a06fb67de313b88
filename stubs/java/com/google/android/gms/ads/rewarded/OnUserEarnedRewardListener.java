/*
 * A stand-in for the mobile ads SDK's reward listener, which no registry here serves.
 */
package com.google.android.gms.ads.rewarded;

public interface OnUserEarnedRewardListener {
    /**
     * Takes no argument; the SDK's listener receives the RewardItem earned.
     */
    void onUserEarnedReward();
}
