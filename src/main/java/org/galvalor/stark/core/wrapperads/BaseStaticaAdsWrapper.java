/*
 * Holds one loaded native, interstitial or reward ad so that pools and callers can handle all
 * three through one type. Most getters check the native ad first, then the interstitial, then the
 * reward ad, and answer from the first one that is set. When none is set they fall back to an
 * empty string, false or -1. Showing a native ad goes through WrapperAdsBridge and
 * InterstitialAdActivity, which looks the wrapper up by position id; the other kinds show
 * themselves.
 */
package org.galvalor.stark.core.wrapperads;

import org.galvalor.stark.common.Singleton;
import org.galvalor.stark.core.BaseAd;
import org.galvalor.stark.core.StarkGlobalParameter;
import org.galvalor.stark.core.interstitial.BaseStaticInterstitialAd;
import org.galvalor.stark.core.natives.BaseStaticNativeAd;
import org.galvalor.stark.core.reward.BaseStaticRewardAd;
import org.galvalor.stark.openapi.InterstitialWrapperEventListener;

public class BaseStaticaAdsWrapper extends BaseAd {

    /**
     * The setters never clear the other two fields; if more than one is set, the native ad wins in
     * every getter that checks it.
     */
    public BaseStaticNativeAd mStaticNativeAd;
    public BaseStaticInterstitialAd mStaticInterstitialAd;
    public BaseStaticRewardAd mStaticRewardVideoAd;

    /**
     * Kept so InterstitialAdActivity can call onAdClosed for native ads shown through it.
     */
    private InterstitialWrapperEventListener eventListener;


    public void setStaticNativeAd(BaseStaticNativeAd staticNativeAd) {
        this.mStaticNativeAd = staticNativeAd;
    }

    public void setStaticInterstitialAd(BaseStaticInterstitialAd staticInterstitialAd){
        this.mStaticInterstitialAd = staticInterstitialAd;
    }
    public void setStaticRewardAd(BaseStaticRewardAd staticRewardAd){
        this.mStaticRewardVideoAd = staticRewardAd;
    }



    public String getPlacementId() {
        if (mStaticNativeAd != null) {
            return mStaticNativeAd.getPlacementId();
        }
        if(mStaticInterstitialAd != null) {
            return mStaticInterstitialAd.getPlacementID();
        }
        if(mStaticRewardVideoAd != null){
            return mStaticRewardVideoAd.getPlacementId();
        }
        return "";
    }

    public void setEventListener(InterstitialWrapperEventListener eventListener) {
        // Stored here and forwarded only to the first ad that is set, in native, interstitial,
        // reward order.
        this.eventListener = eventListener;
        if(mStaticNativeAd != null){
            mStaticNativeAd.setNativeEventListener(eventListener);
        } else if(mStaticInterstitialAd != null){
            mStaticInterstitialAd.setEventListener(eventListener);
        } else if(mStaticRewardVideoAd != null){
            mStaticRewardVideoAd.setEventListener(eventListener);
        }
    }

    public InterstitialWrapperEventListener getWrapperEventListener() {
        return this.eventListener;
    }

    public boolean isNative() {
        return mStaticNativeAd != null;
    }

    @Override
    public boolean isExpired() {
        if (mStaticNativeAd != null) {
            return mStaticNativeAd.isExpired();
        }
        if(mStaticInterstitialAd != null){
            return mStaticInterstitialAd.isExpired();
        }
        if(mStaticRewardVideoAd != null){
            return mStaticRewardVideoAd.isExpired();
        }
        // An empty wrapper counts as not expired, but isValidAd is still false for it because
        // isAdLoaded is false.
        return false;
    }

    @Override
    public boolean isValidAd() {
        return isAdLoaded() && !isExpired() && !isDestroyed();
    }

    public boolean isDestroyed() {
        if (mStaticNativeAd != null) {
            return mStaticNativeAd.isDestroyed();
        }
        if(mStaticInterstitialAd != null){
            return mStaticInterstitialAd.isDestroyed();
        }
        if(mStaticRewardVideoAd != null){
            return mStaticRewardVideoAd.isDestroyed();
        }
        return false;
    }

    public void destroy() {
        if (mStaticNativeAd != null) {
            // The bridge entry is dropped first so an activity started later cannot pick up the
            // destroyed native ad.
            WrapperAdsBridge.clear(mStaticNativeAd.getAdPositionId());
            mStaticNativeAd.destroy();
        } else if(mStaticInterstitialAd != null) {
            mStaticInterstitialAd.destroy();
        } else if(mStaticRewardVideoAd != null) {
            mStaticRewardVideoAd.destroy();
        }
        eventListener = null;
    }

    public Singleton.SingletonType getSingletonType() {
        // The native ad is not checked here, so a native-only wrapper gets NONE.
        if(mStaticInterstitialAd != null){
            return mStaticInterstitialAd.getSingletonType();
        } else if(mStaticRewardVideoAd != null){
            return mStaticRewardVideoAd.getSingletonType();
        }
        return Singleton.SingletonType.NONE;
    }

    @Override
    public int getWeight() {
        if (mStaticNativeAd != null) {
            return mStaticNativeAd.getWeight();
        }
        if(mStaticInterstitialAd != null){
            return mStaticInterstitialAd.getWeight();
        }
        if(mStaticRewardVideoAd != null){
            return mStaticRewardVideoAd.getWeight();
        }
        // -1 marks a wrapper with no ad.
        return -1;
    }

    public boolean isAdLoaded() {
        if (mStaticNativeAd != null) {
            // A native ad counts as loaded whenever it is set, with no call to the ad.
            return true;
        }
        if (mStaticInterstitialAd != null){
            return mStaticInterstitialAd.isAdLoaded();
        }
        if (mStaticRewardVideoAd != null){
            return mStaticRewardVideoAd.isAdLoaded();
        }
        return false;
    }

    public boolean isDisplayed() {
        if (mStaticNativeAd != null) {
            // Native ads report their recorded impression and, below, their recorded click state.
            return mStaticNativeAd.isRecordedImpression();
        }
        if (mStaticInterstitialAd != null){
            return mStaticInterstitialAd.isDisplayed();
        }
        if (mStaticRewardVideoAd != null){
            return mStaticRewardVideoAd.isDisplayed();
        }
        return false;
    }

    public boolean isClicked() {
        if (mStaticNativeAd != null) {
            return mStaticNativeAd.isRecordedClicked();
        }
        if (mStaticInterstitialAd != null){
            return mStaticInterstitialAd.isClicked();
        }
        if (mStaticRewardVideoAd != null){
            return mStaticRewardVideoAd.isClicked();
        }
        return false;
    }

    public void show() {
        if (mStaticNativeAd != null) {
            try {
                // The wrapper is registered before the activity starts so that its onCreate can
                // find it. Any exception while launching is dropped, and show then does nothing
                // visible.
                WrapperAdsBridge.put(mStaticNativeAd.getAdPositionId(), this);
                InterstitialAdActivity.startAdActivity(StarkGlobalParameter.getStarkContext(), mStaticNativeAd.getAdPositionId());
            } catch (Exception ignored) {
            }
        } else if(mStaticInterstitialAd != null){
            mStaticInterstitialAd.show();
        } else if(mStaticRewardVideoAd != null){
            mStaticRewardVideoAd.show();
        }
    }

    public String getSourceTag() {
        if(mStaticNativeAd != null){
            return mStaticNativeAd.sourceTag;
        }
        if(mStaticInterstitialAd != null){
            return mStaticInterstitialAd.sourceTag;
        }
        if(mStaticRewardVideoAd != null){
            return mStaticRewardVideoAd.sourceTag;
        }
        return "";
    }

    public String getSampleClassName() {
        if(mStaticNativeAd != null){
            return mStaticNativeAd.sampleClassName;
        }
        if(mStaticInterstitialAd != null){
            return mStaticInterstitialAd.sampleClassName;
        }
        if(mStaticRewardVideoAd != null){
            return mStaticRewardVideoAd.sampleClassName;
        }
        return "";
    }

    public String getUnitId() {
        if(mStaticNativeAd != null){
            return mStaticNativeAd.getUnitId();
        }
        if(mStaticInterstitialAd != null){
            return mStaticInterstitialAd.getUnitId();
        }
        if(mStaticRewardVideoAd != null){
            return mStaticRewardVideoAd.getUnitId();
        }
        return "";
    }
}
