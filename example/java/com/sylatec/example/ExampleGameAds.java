/*
 * Connects the host activity to the game-ad layer's static ad classes. The constructor registers a
 * load-status listener and an event listener on each of the reward, interstitial, banner and
 * native classes. All of these listeners write through note into the host's events list. The load
 * and show methods call straight into those static classes. showReward and showInterstitial check
 * readiness first and return false instead of showing.
 */
package com.sylatec.example;

import org.galvalor.stark.game.ads.listener.AdLoadListener;
import org.galvalor.stark.game.ads.listener.GameBannerEventAdListener;
import org.galvalor.stark.game.ads.listener.GameInterstitialAdListener;
import org.galvalor.stark.game.ads.listener.GameRewardAdListener;
import org.galvalor.stark.game.openapi.BannerAd;
import org.galvalor.stark.game.openapi.InterstitialAd;
import org.galvalor.stark.game.openapi.NativeAd;
import org.galvalor.stark.game.openapi.RewardVideoAd;

/**
 * The host game's calls to the game-ad layer (StarkGameAdSDK, started by ExampleApplication): the
 * launcher sets the game's listeners when it is made, so they also hear the layer's preloads; each
 * outcome is noted in the launcher's events as "game &lt;kind&gt; &lt;what&gt;" (loaded, failed, shown,
 * clicked, rewarded, closed).
 */
public final class ExampleGameAds {
    /**
     * Events go to host.events, the same list that ExampleActivity.note fills, so both sources
     * appear there in one order.
     */
    private final ExampleActivity host;

    /**
     * Runs from ExampleActivity's field initialiser, before its onCreate, so the listeners are
     * registered before the activity can start any ad.
     */
    ExampleGameAds(ExampleActivity host) {
        this.host = host;
        RewardVideoAd.setAdLoadStatusListener(loadListener("reward"));
        RewardVideoAd.setAdListener(new GameRewardAdListener() {
            @Override
            public void onAdImpressed() {
                note("game reward shown");
            }

            @Override
            public void onAdClicked() {
                note("game reward clicked");
            }

            @Override
            public void onAdClosed() {
                note("game reward closed");
            }

            @Override
            public void onRewarded() {
                note("game reward rewarded");
            }
        });
        InterstitialAd.setAdLoadStatusListener(loadListener("interstitial"));
        InterstitialAd.setAdListener(new GameInterstitialAdListener() {
            @Override
            public void onAdImpressed() {
                note("game interstitial shown");
            }

            @Override
            public void onAdClicked() {
                note("game interstitial clicked");
            }

            @Override
            public void onAdClosed() {
                note("game interstitial closed");
            }
        });
        BannerAd.setAdLoadStatusListener(loadListener("banner"));
        BannerAd.setAdListener(viewListener("banner"));
        NativeAd.setAdLoadStatusListener(loadListener("native"));
        NativeAd.setAdListener(viewListener("native"));
    }

    private void note(String event) {
        host.events.add(event);
        ExampleApplication.say(event);
    }

    /**
     * One load listener per kind. With kind "banner" it notes "game banner loaded" or "game banner
     * failed". The failure message is only printed, never added to events, so the stored strings
     * stay fixed for callers that wait on them.
     */
    private AdLoadListener loadListener(final String kind) {
        return new AdLoadListener() {
            @Override
            public void onAdLoadSuccess() {
                note("game " + kind + " loaded");
            }

            @Override
            public void onAdFail(String msg) {
                note("game " + kind + " failed");
                ExampleApplication.say("game " + kind + " load failed: " + msg);
            }
        };
    }

    /**
     * Shared by banner and native: only impressions and clicks are noted, because this listener
     * has no closed callback.
     */
    private GameBannerEventAdListener viewListener(final String kind) {
        return new GameBannerEventAdListener() {
            @Override
            public void onAdImpressed() {
                note("game " + kind + " shown");
            }

            @Override
            public void onAdClicked() {
                note("game " + kind + " clicked");
            }
        };
    }

    public void loadReward() {
        RewardVideoAd.loadAd();
    }

    /** Plays the rewarded video if one is ready; false if none is. */
    public boolean showReward() {
        // Readiness is checked first, so a video that is not ready is never shown; the caller gets
        // false and may load again.
        if (!RewardVideoAd.isAdReady()) {
            return false;
        }
        RewardVideoAd.showAd();
        return true;
    }

    public void loadInterstitial() {
        InterstitialAd.loadAd();
    }

    public boolean showInterstitial() {
        if (!InterstitialAd.isAdReady()) {
            return false;
        }
        InterstitialAd.showAd();
        return true;
    }

    public void loadBanner() {
        BannerAd.loadAd();
    }

    /** Shows the banner at the top ("t") or the bottom ("b"). */
    public void showBanner(String position) {
        // The position string is passed through without any check.
        BannerAd.showAd(position);
    }

    public void hideBanner() {
        BannerAd.hideBannerAd();
    }

    public void loadNative() {
        NativeAd.loadAd();
    }

    public void showNative() {
        NativeAd.showAd();
    }

    public void hideNative() {
        NativeAd.hideAd();
    }
}
