/*
 * Loads interstitial ads by plugging interstitial-specific pieces into AbstractAdLoader.
 * createLoader yields an InterstitialRequestCreator, whose createRequest makes an
 * InterstitialRequest. That request draws from the AdPoolPrimary cache and turns each AdOffer,
 * plus the shared AdRequestInfo, into an InterstitialRequestParameter. When a loaded wrapper comes
 * back, wrapAd attaches its static interstitial to the one InterstitialAd supplied through
 * setInterstitialAd, so that setter has to run before any wrap.
 */
package org.galvalor.stark.core.loader2;

import android.content.Context;

import org.galvalor.stark.config.StarkRemoteConfig;
import org.galvalor.stark.core.AdOptions;
import org.galvalor.stark.core.BaseAdParameter;
import org.galvalor.stark.core.BaseWrapperAd;
import org.galvalor.stark.core.strategy.model.AdOffer;
import org.galvalor.stark.core.interstitial.InterstitialRequestParameter;
import org.galvalor.stark.core.registry.AdPool;
import org.galvalor.stark.core.registry.AdPoolPrimary;
import org.galvalor.stark.core.wrapperads.BaseStaticaAdsWrapper;
import org.galvalor.stark.openapi.InterstitialAd;
import org.galvalor.stark.openapi.InterstitialAdOptions;
import org.galvalor.stark.openapi.StarkAdType;

public class InterstitialLoader extends AbstractAdLoader {

    /**
     * Single public ad object shared by every wrap; it is null until setInterstitialAd is called,
     * and buildAd dereferences it.
     */
    private InterstitialAd interstitialAd;

    @Override
    public BaseWrapperAd wrapAd(BaseStaticaAdsWrapper wrapper) {
        return buildAd(wrapper);
    }

    /**
     * Bridges the generic signature to the typed overload; an AdOptions that is not
     * InterstitialAdOptions fails the cast with ClassCastException.
     */
    @Override
    public GroupAdLoaderWorker createLoader(Context context, AdOptions adOption, AdRequestInfo adRequestInfo) {
        return createLoader(context, (InterstitialAdOptions) adOption, adRequestInfo);
    }

    public InterstitialLoader(Context context, String unitId, String adPositionId, InterstitialAdOptions interstitialAdOptions) {
        super(context, unitId, adPositionId, interstitialAdOptions);
    }

    public GroupAdLoaderWorker createLoader(Context context, InterstitialAdOptions interstitialAdOptions, AdRequestInfo adRequestInfo) {
        return new InterstitialRequestCreator(context, interstitialAdOptions, adRequestInfo);
    }

    @Override
    public StarkAdType getAdType() {
        return StarkAdType.TYPE_INTERSTITIAL;
    }

    public void setInterstitialAd(InterstitialAd interstitialAd) {
        this.interstitialAd = interstitialAd;
    }

    /**
     * Mutates and returns the same instance each time, so a second wrap replaces the static ad
     * that any earlier reference points to.
     */
    public InterstitialAd buildAd(BaseStaticaAdsWrapper wrapper) {
        interstitialAd.setStaticInterstitialAd(wrapper.mStaticInterstitialAd);
        return interstitialAd;
    }

    /**
     * Interstitials add nothing to the request, so shouldPrepareBanner and shouldPrepareIcon keep
     * whatever AdRequestInfo already holds.
     */
    @Override
    public void applyLoadConfig(AdRequestInfo adRequestInfo) {
    }

    static class InterstitialRequestCreator extends GroupAdLoaderWorker<InterstitialAdOptions> {

        public InterstitialRequestCreator(Context context, InterstitialAdOptions option, AdRequestInfo adRequestInfo) {
            super(context, option, adRequestInfo);
        }

        @Override
        public ParallelAdLoaderWorker createRequest(Context context, AdRequestInfo adRequestInfo, InterstitialAdOptions option) {
            return new InterstitialRequest(context, option, adRequestInfo);
        }
    }

    static class InterstitialRequest extends ParallelAdLoaderWorker<InterstitialAdOptions> {

        public InterstitialRequest(Context context, InterstitialAdOptions interstitialAdOptions, AdRequestInfo adRequestInfo) {
            super(context, interstitialAdOptions, adRequestInfo);
        }

        /**
         * Interstitial requests use the primary pool, apart from the secondary pool used for
         * native ads and the tertiary pool used for reward ads.
         */
        @Override
        public AdPool<BaseStaticaAdsWrapper> getAdCache() {
            return AdPoolPrimary.getInstance();
        }

        /**
         * Its result is stamped into mStarkAdType by buildParameter, marking each parameter as an
         * interstitial.
         */
        public StarkAdType tryLoadFromCache() {
            return StarkAdType.TYPE_INTERSTITIAL;
        }

        /**
         * Copies request-wide fields from AdRequestInfo and per-source fields (class name and
         * data, echelon position, weight, tracking lists) from the offer into a fresh parameter;
         * nothing is shared between calls.
         */
        @Override
        public BaseAdParameter buildParameter(AdRequestInfo adRequestInfo, AdOffer adOffer) {
            InterstitialRequestParameter interstitialRequestParameter = new InterstitialRequestParameter();
            interstitialRequestParameter.mAdPositionId = adRequestInfo.adPositionId;
            interstitialRequestParameter.mUnitId = adRequestInfo.unitId;
            interstitialRequestParameter.mSessionId = adRequestInfo.sessionId;
            interstitialRequestParameter.strategyId = adRequestInfo.strategyId;
            interstitialRequestParameter.mPolarisStrategyId = adRequestInfo.polarisStrategyId;
            interstitialRequestParameter.requestType = adRequestInfo.requestType;
            interstitialRequestParameter.shouldPrepareBanner = adRequestInfo.shouldPrepareBanner;
            interstitialRequestParameter.shouldPrepareIcon = adRequestInfo.shouldPrepareIcon;
            interstitialRequestParameter.mBestWaitingTime = adRequestInfo.bestWaitingTime;
            interstitialRequestParameter.mTimeout = adRequestInfo.timeout;
            interstitialRequestParameter.mRequestCount = adRequestInfo.requestCount;
            interstitialRequestParameter.mClassData = adOffer.getClassData();
            interstitialRequestParameter.mClassName = adOffer.getClassName();
            interstitialRequestParameter.echelonLevel = adOffer.getEchelonLevel();
            interstitialRequestParameter.indexInEchelon = adOffer.getIndexInEchelon();
            interstitialRequestParameter.mWeight = adOffer.getWeight();
            interstitialRequestParameter.sampleClassName = adOffer.getSampleClassName();
            interstitialRequestParameter.mStarkAdType = tryLoadFromCache();
            interstitialRequestParameter.clickTracking = adOffer.getClickTracking();
            interstitialRequestParameter.impressionTacking = adOffer.getImpressionTracking();
            interstitialRequestParameter.noFillingTacking = adOffer.getNoFillingTracking();
            /* cache time config */
            interstitialRequestParameter.mEexpireTime = StarkRemoteConfig.getSourceExpriedTime(adOffer.getSampleClassName());
            return interstitialRequestParameter;
        }
    }
}
