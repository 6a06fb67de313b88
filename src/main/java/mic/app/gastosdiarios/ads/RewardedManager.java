package mic.app.gastosdiarios.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.TextView;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;

import mic.app.gastosdiarios.R;

/**
 * A video with a reward. requestRewardedAd() loads one and enables the "watch video" text once it
 * has loaded; until then the text stays disabled. showRewardedAd() shows it and tells the listener
 * whether the reward was earned; with no video loaded the listener gets false at once.
 */
public class RewardedManager {

    private static final String TAG = "REWARDED_MANAGER";

    private final Context context;
    private final OnRewardListener listener;
    private RewardedAd rewardedAd;
    private boolean isRewarded = false;

    public interface OnRewardListener {
        void onReward(boolean isRewarded);
    }

    public RewardedManager(Context context, OnRewardListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * @param adUnitId String resource of the ad unit
     * @param textWatch Text the user taps to watch the video
     * @param color Colour of textWatch once the video is ready
     */
    public void requestRewardedAd(int adUnitId, TextView textWatch, int color) {
        // Each call starts a new load. On failure textWatch is left as it was, and
        // showRewardedAd() reports false.
        RewardedAd.load(context, context.getString(adUnitId), new AdRequest.Builder().build(),
                new AdLoadCallback<RewardedAd>() {
                    @Override
                    public void onAdLoaded(RewardedAd ad) {
                        rewardedAd = ad;
                        textWatch.setText(R.string.rewarded_watch_video);
                        textWatch.setTextColor(color);
                        textWatch.setEnabled(true);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        rewardedAd = null;
                        Log.i(TAG, "Rewarded video not loaded: " + error.getMessage());
                    }
                });
    }

    public void showRewardedAd() {
        if (rewardedAd == null || !(context instanceof Activity)) {
            Log.i(TAG, "No rewarded video to show");
            // There is no video, or no Activity to show it in: the listener hears false at once
            // and nothing plays.
            listener.onReward(false);
            return;
        }
        // Reset for each showing. The reward callback sets it and the dismiss callback reports it,
        // so closing the video before the reward reports false.
        isRewarded = false;
        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                listener.onReward(isRewarded);
            }
        });
        rewardedAd.show((Activity) context, () -> isRewarded = true);
        rewardedAd = null; // a video is shown once
    }
}
