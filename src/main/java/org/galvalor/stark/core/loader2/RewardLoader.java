/*
 * Loads rewarded video ads through the same loader pipeline as the other ad types. createLoader
 * returns a RewardRequestCreator, whose RewardRequest uses the AdPoolTertiary cache and turns each
 * AdOffer, plus the shared AdRequestInfo, into a RewardRequestParameter. A loaded wrapper's static
 * reward ad is attached to the single RewardVideoAd given through setRewardVideoAd, so that setter
 * must be called before any wrap.
 */
package org.galvalor.stark.core.loader2;

import android.content.Context;

import org.galvalor.stark.config.StarkRemoteConfig;
import org.galvalor.stark.core.AdOptions;
import org.galvalor.stark.core.BaseAdParameter;
import org.galvalor.stark.core.BaseWrapperAd;
import org.galvalor.stark.core.strategy.model.AdOffer;
import org.galvalor.stark.core.registry.AdPool;
import org.galvalor.stark.core.registry.AdPoolTertiary;
import org.galvalor.stark.core.reward.RewardRequestParameter;
import org.galvalor.stark.core.wrapperads.BaseStaticaAdsWrapper;
import org.galvalor.stark.openapi.RewardAdOptions;
import org.galvalor.stark.openapi.RewardVideoAd;
import org.galvalor.stark.openapi.StarkAdType;

public class RewardLoader extends AbstractAdLoader {

    /**
     * Shared public ad object; it is null until setRewardVideoAd runs, and buildRewardAd
     * dereferences it.
     */
    private RewardVideoAd rewardVideoAd;

    @Override
    public BaseWrapperAd wrapAd(BaseStaticaAdsWrapper wrapper) {
        return buildRewardAd(wrapper);
    }

    @Override
    public GroupAdLoaderWorker createLoader(Context context, AdOptions adOption, AdRequestInfo adRequestInfo) {
        return createLoader(context, (RewardAdOptions) adOption, adRequestInfo);
    }

    public RewardLoader(Context context, String unitId, String adPositionId, RewardAdOptions options) {
        super(context, unitId, adPositionId, options);
    }

    public GroupAdLoaderWorker createLoader(Context context, RewardAdOptions rewardAdOptions, AdRequestInfo adRequestInfo) {
        return new RewardRequestCreator(context, rewardAdOptions, adRequestInfo);
    }

    @Override
    public StarkAdType getAdType() {
        return StarkAdType.TYPE_REWARD;
    }

    /**
     * Returns the same instance every time, so a later wrap replaces the static reward ad under
     * any earlier reference.
     */
    public RewardVideoAd buildRewardAd(BaseStaticaAdsWrapper wrapper) {
        rewardVideoAd.setBaseStaticRewardAd(wrapper.mStaticRewardVideoAd);

        return rewardVideoAd;
    }

    public void setRewardVideoAd(RewardVideoAd rewardVideoAd) {
        this.rewardVideoAd = rewardVideoAd;
    }

    /**
     * Reward requests add no settings, so the banner and icon flags keep whatever AdRequestInfo
     * already holds.
     */
    @Override
    public void applyLoadConfig(AdRequestInfo adRequestInfo) {
    }

    static class RewardRequestCreator extends GroupAdLoaderWorker<RewardAdOptions> {

        public RewardRequestCreator(Context context, RewardAdOptions option, AdRequestInfo adRequestInfo) {
            super(context, option, adRequestInfo);
        }

        @Override
        public ParallelAdLoaderWorker createRequest(Context context, AdRequestInfo adRequestInfo, RewardAdOptions option) {
            return new RewardRequest(context, option, adRequestInfo);
        }
    }

    static class RewardRequest extends ParallelAdLoaderWorker<RewardAdOptions> {

        public RewardRequest(Context context, RewardAdOptions rewardAdOptions, AdRequestInfo adRequestInfo) {
            super(context, rewardAdOptions, adRequestInfo);
        }

        @Override
        public AdPool<BaseStaticaAdsWrapper> getAdCache() {
            // Rewarded requests use the tertiary pool, apart from the interstitial and native
            // pools.
            return AdPoolTertiary.getInstance();
        }

        /**
         * Its value is written into mStarkAdType, tagging each parameter as a reward request.
         */
        public StarkAdType tryLoadFromCache() {
            return StarkAdType.TYPE_REWARD;
        }

        @Override
        public BaseAdParameter buildParameter(AdRequestInfo requestInfo, AdOffer adOffer) {

            // InterstitialWrapperRequest also builds this type for reward-type offers, so both
            // paths fill the same fields.
            RewardRequestParameter msRewardRequestParameter = new RewardRequestParameter();
            msRewardRequestParameter.mAdPositionId = requestInfo.adPositionId;
            msRewardRequestParameter.mUnitId = requestInfo.unitId;
            msRewardRequestParameter.mSessionId = requestInfo.sessionId;
            msRewardRequestParameter.strategyId = requestInfo.strategyId;
            msRewardRequestParameter.mPolarisStrategyId = requestInfo.polarisStrategyId;

            msRewardRequestParameter.requestType = requestInfo.requestType;
            msRewardRequestParameter.shouldPrepareBanner = requestInfo.shouldPrepareBanner;
            msRewardRequestParameter.shouldPrepareIcon = requestInfo.shouldPrepareIcon;
            msRewardRequestParameter.mBestWaitingTime = requestInfo.bestWaitingTime;
            msRewardRequestParameter.mTimeout = requestInfo.timeout;
            // requestCount defaults to 1 in AdRequestInfo.
            msRewardRequestParameter.mRequestCount = requestInfo.requestCount;

            msRewardRequestParameter.mClassData = adOffer.getClassData();
            msRewardRequestParameter.mClassName = adOffer.getClassName();
            msRewardRequestParameter.echelonLevel = adOffer.getEchelonLevel();
            msRewardRequestParameter.indexInEchelon = adOffer.getIndexInEchelon();
            msRewardRequestParameter.mWeight = adOffer.getWeight();
            msRewardRequestParameter.sampleClassName = adOffer.getSampleClassName();

            msRewardRequestParameter.mStarkAdType = tryLoadFromCache();

            msRewardRequestParameter.clickTracking = adOffer.getClickTracking();
            msRewardRequestParameter.impressionTacking = adOffer.getImpressionTracking();
            msRewardRequestParameter.noFillingTacking = adOffer.getNoFillingTracking();

            /* cache time config */
            msRewardRequestParameter.mEexpireTime = StarkRemoteConfig.getSourceExpriedTime(adOffer.getSampleClassName());
            return msRewardRequestParameter;
        }
    }
}
