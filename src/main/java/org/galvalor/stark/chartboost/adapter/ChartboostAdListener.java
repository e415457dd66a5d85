/*
 * Acts as the single Chartboost delegate for both ad kinds and fans its callbacks out to one
 * reward listener and one interstitial listener. Adapters fetch it with getInstance, pass it to
 * Chartboost.setDelegate and install their own listener before caching, which replaces the
 * previous listener of that kind. Each SDK callback first calls a super method and then forwards
 * the location, plus the error on load failures, to the matching listener. With no listener set,
 * the event goes nowhere.
 */
package org.galvalor.stark.chartboost.adapter;

import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;

public class ChartboostAdListener extends ChartboostDelegate {

    private static final String TAG = "Stark.ChartboostAdListener";
    public static final boolean DEBUG = false;

    /**
     * One listener is held per ad kind, and the latest set call wins.
     */
    private ChartboostRewardAdListener mRewardAdListener;
    private ChartboostInterAdListener mInterAdListener;

    /**
     * Created lazily by getInstance with double-checked locking; volatile makes the fully built
     * object visible to other threads once assigned.
     */
    public static volatile ChartboostAdListener INSTANCE;


    public static ChartboostAdListener getInstance() {
        if (INSTANCE == null) {
            synchronized (ChartboostAdListener.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ChartboostAdListener();
                }
            }
        }
        return INSTANCE;
    }

    public void setInterAdListener(ChartboostInterAdListener interAdListener) {
        mInterAdListener = interAdListener;
    }

    public void setRewardAdListener(ChartboostRewardAdListener rewardAdListener) {
        mRewardAdListener = rewardAdListener;
    }

    public void releaseInterAdListener() {
        mInterAdListener = null;
    }

    public void releaseRewardAdListener() {
        mRewardAdListener = null;
    }


    /**
     * Rewarded-video callbacks feed mRewardAdListener: cache goes to onAdLoadSuccess and load
     * failure to onAdFail, display to onAdOpen, and click, dismiss and completion to onAdsClick,
     * onAdsClose and onAdsReward.
     */
    @Override public void didCacheRewardedVideo(String location) {
        super.didCacheRewardedVideo(location);
        if(mRewardAdListener != null){
            mRewardAdListener.onAdLoadSuccess(location);
        }
    }

    @Override public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
        super.didFailToLoadRewardedVideo(location, error);
        if(mRewardAdListener != null){
            mRewardAdListener.onAdFail(location, error);
        }
    }

    @Override public void didDisplayRewardedVideo(String location) {
        super.didDisplayRewardedVideo(location);
        if(mRewardAdListener != null){
            mRewardAdListener.onAdOpen(location);
        }
    }

    @Override public void didClickRewardedVideo(String location) {
        super.didDisplayRewardedVideo(location);
        if(mRewardAdListener != null){
            mRewardAdListener.onAdsClick(location);
        }
    }

    @Override public void didDismissRewardedVideo(String location) {
        super.didDismissRewardedVideo(location);
        if(mRewardAdListener != null){
            mRewardAdListener.onAdsClose(location);
        }
    }

    /**
     * The reward amount from the SDK is not forwarded; listeners get only the location.
     */
    @Override public void didCompleteRewardedVideo(String location, int reward) {
        super.didCloseRewardedVideo(location);
        if(mRewardAdListener != null){
            mRewardAdListener.onAdsReward(location);
        }
    }

    /**
     * Interstitial callbacks feed mInterAdListener the same way, without any reward event.
     */
    @Override public void didCacheInterstitial(String location) {
        super.didCacheRewardedVideo(location);
        if(mInterAdListener != null){
            mInterAdListener.onAdLoadSuccess(location);
        }
    }

    @Override public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
        super.didFailToLoadRewardedVideo(location, error);
        if(mInterAdListener != null){
            mInterAdListener.onAdFail(location, error);
        }
    }

    @Override public void didDisplayInterstitial(String location) {
        super.didDisplayRewardedVideo(location);
        if(mInterAdListener != null){
            mInterAdListener.onAdOpen(location);
        }
    }

    @Override public void didClickInterstitial(String location) {
        super.didDisplayRewardedVideo(location);
        if(mInterAdListener != null){
            mInterAdListener.onAdsClick(location);
        }
    }

    @Override public void didDismissInterstitial(String location) {
        super.didDismissRewardedVideo(location);
        if(mInterAdListener != null){
            mInterAdListener.onAdsClose(location);
        }
    }


    public void setAdListener() {

    }
}
