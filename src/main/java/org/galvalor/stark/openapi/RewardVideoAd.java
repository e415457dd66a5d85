/*
 * Public reward video ad that is both its own loader API and the wrapper for the loaded ad.
 * Builder creates a RewardLoader, and the private constructor registers this object with it; load,
 * isLoading and setAdListener forward to that loader. The loaded BaseStaticRewardAd arrives
 * through setBaseStaticRewardAd. Until then, every getter returns a fallback value, and show and
 * setRewardAdEventListener do nothing.
 */
package org.galvalor.stark.openapi;

import android.content.Context;

import org.galvalor.stark.common.Singleton;
import org.galvalor.stark.core.AdBaseLoaderApi;
import org.galvalor.stark.core.BaseWrapperAd;
import org.galvalor.stark.core.loader2.RewardLoader;
import org.galvalor.stark.core.reward.BaseStaticRewardAd;

public class RewardVideoAd extends BaseWrapperAd implements AdBaseLoaderApi<RewardAdListener> {

    private RewardLoader loader;
    private BaseStaticRewardAd rewardAd;

    private RewardVideoAd(Context context, RewardLoader strategy) {
        this.loader = strategy;
        // Registration happens in the constructor, so the loader already knows this wrapper before
        // load can be called.
        this.loader.setRewardVideoAd(this);
    }

    /**
     * For developer event callback
     */
    public void setRewardAdEventListener(RewardVideoEventListener listener) {
        // A listener set before the reward ad arrives is dropped, not stored for later, so this
        // only takes effect after setBaseStaticRewardAd has run.
        if (rewardAd != null) {
            rewardAd.setEventListener(listener);
        }
    }

    @Override
    public void load() {
        loader.load();
    }

    @Override
    public void setAdListener(RewardAdListener listener) {
        loader.setAdListener(listener);
    }

    @Override
    public boolean isLoading() {
        return loader.isLoading();
    }

    @Override
    public void destroy() {
        // Destroys the loader and, when present, the loaded ad; stopLoader destroys only the
        // loader and leaves the loaded ad untouched.
        loader.destroy();
        if (rewardAd != null) {
            rewardAd.destroy();
        }
    }

    public void stopLoader() {
        loader.destroy();
    }

    public boolean isAdLoaded() {
        if (rewardAd != null) {
            return rewardAd.isAdLoaded();
        }
        return false;
    }

    public boolean isAdClicked() {
        if (rewardAd != null) {
            return rewardAd.isClicked();
        }
        return false;
    }

    /**
     * With no ad yet, this reports destroyed. Likewise isDisplayed and isExpired report true,
     * while isAdLoaded and isAdClicked report false.
     */
    public boolean isDestryed() {
        if (rewardAd != null) {
            return rewardAd.isDestroyed();
        }
        return true;
    }

    public boolean isDisplayed() {
        if (rewardAd != null) {
            return rewardAd.isDisplayed();
        }
        return true;
    }

    public void show() {
        if (rewardAd != null) {
            rewardAd.show();
        }
    }

    public String getSourceTag() {
        if (rewardAd != null) {
            return rewardAd.sourceTag;
        }
        return "";
    }

    public String getSampleClassName() {
        if (rewardAd != null) {
            return rewardAd.sampleClassName;
        }
        return "";
    }

    public int getWeight() {
        if (rewardAd != null) {
            return rewardAd.weight;
        }
        // The -1 fallback marks that no ad has been set.
        return -1;
    }

    public String getPlacementId() {
        if (rewardAd != null) {
            return rewardAd.mPlacementId;
        }
        return "";
    }

    public String getUnitId() {
        if (rewardAd != null) {
            return rewardAd.getUnitId();
        }
        return "";
    }

    public Singleton.SingletonType getSingletonType() {
        if (rewardAd != null) {
            return rewardAd.getSingletonType();
        }
        return Singleton.SingletonType.NONE;
    }

    /**
     * Internal
     */
    public void setBaseStaticRewardAd(BaseStaticRewardAd rewardAd) {
        // Overwrites any previous ad reference without destroying that ad.
        this.rewardAd = rewardAd;
    }

    @Override
    public boolean isExpired() {
        if (rewardAd != null) {
            return rewardAd.isExpired();
        }
        return true;
    }

    public static class Builder {
        private Context context;
        private String unitId;
        private String placementId;
        public RewardAdOptions mAdOptions;

        public Builder(Context context, String unitId, String placementId) {
            this.context = context;
            this.unitId = unitId;
            this.placementId = placementId;
            mAdOptions = new RewardAdOptions.Builder().build();
        }

        @Deprecated
        public Builder withNativeOptions(RewardAdOptions mAdOptions) {
            this.mAdOptions = mAdOptions;
            return this;
        }
        public Builder withRewardOptions(RewardAdOptions mAdOptions) {
            this.mAdOptions = mAdOptions;
            return this;
        }

        public RewardVideoAd build() {
            return new RewardVideoAd(context, new RewardLoader(context, unitId, placementId, mAdOptions));
        }
    }
}
