/*
 * Stand-in for the AppLovin SDK (not served by any registry): a rewarded ad of a zone: preloaded
 * on the main looper; a show plays displayed, the video, the verified reward and hidden.
 */
package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdService;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;

import standin.AdNetworks;

public class AppLovinIncentivizedInterstitial {
    private final String zoneId;

    private AppLovinIncentivizedInterstitial(String zoneId) {
        this.zoneId = zoneId;
    }

    public static AppLovinIncentivizedInterstitial create(String zoneId, AppLovinSdk sdk) {
        return new AppLovinIncentivizedInterstitial(zoneId);
    }

    public static AppLovinIncentivizedInterstitial create(Context context) {
        return new AppLovinIncentivizedInterstitial("");
    }

    public void preload(AppLovinAdLoadListener listener) {
        AdNetworks.called("applovin", "load reward", zoneId);
        AppLovinAdService.answer(zoneId, listener);
    }

    public boolean isAdReadyToDisplay() {
        return AdNetworks.isFilled("applovin", zoneId);
    }

    public void dismiss() {
    }

    /**
     * Unlike AppLovin, which plays a real video and calls back as the user watches, this stub
     * posts displayed, a full 100 percent view, a verified reward and hidden at once, and never
     * uses the click listener.
     */
    public void show(Context context, final AppLovinAdRewardListener rewardListener,
                     final AppLovinAdVideoPlaybackListener playbackListener,
                     final AppLovinAdDisplayListener displayListener, AppLovinAdClickListener clickListener) {
        if (!AdNetworks.take("applovin", zoneId)) {
            return;
        }
        final AppLovinAd shown = () -> zoneId;
        AdNetworks.called("applovin", "show reward", zoneId);
        AdNetworks.post(() -> {
            displayListener.adDisplayed(shown);
            playbackListener.videoPlaybackBegan(shown);
            playbackListener.videoPlaybackEnded(shown, 100, true);
            rewardListener.userRewardVerified(shown, new HashMap<>());
            displayListener.adHidden(shown);
        });
    }
}
