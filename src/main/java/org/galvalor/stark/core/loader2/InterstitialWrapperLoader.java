/*
 * Loads InterstitialWrapperAd instances whose wrapped static ad may be native or not. Requests go
 * through InterstitialWrapperRequestCreator and InterstitialWrapperRequest, which use the
 * InterstitialWrapperCacheFactory pool and choose a reward or an interstitial parameter for each
 * offer. A returned wrapper is attached to the ad given through setInterstitialWrapperAd. If its
 * content is native and not tagged "an", the icon and main images are downloaded first and the
 * listener hears only after that; otherwise the base handling runs at once. imageLoading, nativeAd
 * and loadStartTime tie the download to isLoading, destroy and the timing reports.
 */
package org.galvalor.stark.core.loader2;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.ArrayList;

import org.galvalor.stark.config.StarkRemoteConfig;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.AdOptions;
import org.galvalor.stark.core.BaseAdParameter;
import org.galvalor.stark.core.BaseWrapperAd;
import org.galvalor.stark.core.strategy.model.AdOffer;
import org.galvalor.stark.core.bodensee.report.AdErrorEvent;
import org.galvalor.stark.core.bodensee.EventDispatcher;
import org.galvalor.stark.core.interstitial.InterstitialRequestParameter;
import org.galvalor.stark.core.natives.BaseStaticNativeAd;
import org.galvalor.stark.core.natives.NativeRequestParameter;
import org.galvalor.stark.core.registry.AdPool;
import org.galvalor.stark.core.registry.InterstitialWrapperCacheFactory;
import org.galvalor.stark.core.wrapperads.BaseStaticaAdsWrapper;
import org.galvalor.stark.openapi.InterstitialWrapperAd;
import org.galvalor.stark.openapi.InterstitialWrapperAdOptions;
import org.galvalor.stark.openapi.NativeAd;
import org.galvalor.stark.openapi.NativeImage;
import org.galvalor.stark.openapi.NativeImageBridge;
import org.galvalor.stark.openapi.NativeImageHelper;
import org.galvalor.stark.core.reward.RewardRequestParameter;
import org.galvalor.stark.openapi.StarkAdType;

public class InterstitialWrapperLoader extends AbstractAdLoader {

    /**
     * Shared public ad object; it must be set before buildWrapperAd runs, since that method
     * dereferences it.
     */
    private InterstitialWrapperAd interstitialWrapperAd;
    /**
     * True only while a download started by loadNativeImages is pending; it keeps isLoading true
     * and lets destroy report a cancel.
     */
    private boolean imageLoading;
    /**
     * Elapsed-realtime mark taken in loadNativeImages; reportTracking subtracts it to get the
     * download duration.
     */
    private long loadStartTime;
    /**
     * NativeAd built around the static native ad being prepared; destroy needs it to file the
     * cancel event.
     */
    private NativeAd nativeAd;

    @Override
    public BaseWrapperAd wrapAd(BaseStaticaAdsWrapper wrapper) {
        return buildWrapperAd(wrapper);
    }

    @Override
    public GroupAdLoaderWorker createLoader(Context context, AdOptions adOption, AdRequestInfo adRequestInfo) {
        return createLoader(context, (InterstitialWrapperAdOptions) adOption, adRequestInfo);
    }

    @Override
    protected void handleWrapperAd(BaseWrapperAd baseWrapperAd) {
        handleNativeWrapper((InterstitialWrapperAd) baseWrapperAd);
    }

    public InterstitialWrapperLoader(Context context, String unitId, String adPositionId, InterstitialWrapperAdOptions interstitialWrapperAdOptions) {
        super(context, unitId, adPositionId, interstitialWrapperAdOptions);
    }

    /**
     * The wrapper itself reports TYPE_UNKNOW; per-offer ad types are read from each AdOffer in
     * buildParameter.
     */
    @Override
    public StarkAdType getAdType() {
        return StarkAdType.TYPE_UNKNOW;
    }

    public void setInterstitialWrapperAd(InterstitialWrapperAd interstitialWrapperAd) {
        this.interstitialWrapperAd = interstitialWrapperAd;
    }

    public GroupAdLoaderWorker createLoader(Context context, InterstitialWrapperAdOptions option, AdRequestInfo adRequestInfo) {
        return new InterstitialWrapperRequestCreator(context, option, adRequestInfo);
    }

    /**
     * Reuses the single InterstitialWrapperAd and hands it the whole wrapper; handleNativeWrapper
     * reads it back through getBaseStaticaAdsWrapper.
     */
    public InterstitialWrapperAd buildWrapperAd(BaseStaticaAdsWrapper wrapper) {
        interstitialWrapperAd.setStaticInterstitialWrapperAd(wrapper);
        return interstitialWrapperAd;
    }

    @Override
    public void applyLoadConfig(AdRequestInfo adRequestInfo) {
        // Forces both flags on regardless of the options, so parameters built from this
        // AdRequestInfo carry true for both.
        adRequestInfo.shouldPrepareBanner = true;
        adRequestInfo.shouldPrepareIcon = true;
    }

    protected void handleNativeWrapper(InterstitialWrapperAd interstitialWrapperAd) {
        BaseStaticaAdsWrapper ads = interstitialWrapperAd.getBaseStaticaAdsWrapper();
        // Only native content not tagged "an" needs a local image fetch; a null wrapper,
        // non-native content or "an" content goes straight to the base handling.
        if (ads != null && ads.isNative() && !TextUtils.equals(interstitialWrapperAd.getSourceTag(), "an")) {
            loadNativeImages(interstitialWrapperAd);
        } else {
            super.handleWrapperAd(interstitialWrapperAd);
        }
    }

    @Override
    public boolean isLoading() {
        // Adds the image phase: a wrapper whose images are still downloading counts as loading
        // even after the base load is done.
        return super.isLoading() || imageLoading;
    }

    @Override
    public void destroy() {
        // Base teardown runs first. If a download is still pending, a LOADER_CANCEL tracking event
        // and wrapper result are filed with the time spent so far; imageLoading is not cleared
        // here.
        super.destroy();
        if (imageLoading && nativeAd != null) {
            reportTracking(nativeAd, AdErrorCode.LOADER_CANCEL);
            reportWrapperResult(AdErrorCode.LOADER_CANCEL);
        }
    }

    public static class InterstitialWrapperRequestCreator extends GroupAdLoaderWorker<InterstitialWrapperAdOptions> {

        public InterstitialWrapperRequestCreator(Context context, InterstitialWrapperAdOptions option, AdRequestInfo adRequestInfo) {
            super(context, option, adRequestInfo);
        }

        @Override
        public ParallelAdLoaderWorker createRequest(Context context, AdRequestInfo adRequestInfo, InterstitialWrapperAdOptions option) {
            return new InterstitialWrapperRequest(context, option, adRequestInfo);
        }
    }

    public static class InterstitialWrapperRequest extends ParallelAdLoaderWorker<InterstitialWrapperAdOptions> {

        public InterstitialWrapperRequest(Context context, InterstitialWrapperAdOptions o, AdRequestInfo adRequestInfo) {
            super(context, o, adRequestInfo);
        }

        @Override
        public AdPool<BaseStaticaAdsWrapper> getAdCache() {
            // Wrapper requests use their own pool from InterstitialWrapperCacheFactory, separate
            // from the plain interstitial pool.
            return InterstitialWrapperCacheFactory.getInstance();
        }

        /**
         * Returns null, so every parameter built here has a null mStarkAdType.
         */
        public StarkAdType tryLoadFromCache() {
            return null;
        }

        @Override
        public BaseAdParameter buildParameter(AdRequestInfo requestInfo, AdOffer adOffer) {

            // Reward adapters take a RewardRequestParameter, which is an InterstitialRequestParameter.
            InterstitialRequestParameter interstitialRequestParameter = adOffer.getStarkAdType() == StarkAdType.TYPE_REWARD
                    ? new RewardRequestParameter() : new InterstitialRequestParameter();
            interstitialRequestParameter.mAdPositionId = requestInfo.adPositionId;
            interstitialRequestParameter.mUnitId = requestInfo.unitId;
            interstitialRequestParameter.mSessionId = requestInfo.sessionId;
            interstitialRequestParameter.strategyId = requestInfo.strategyId;
            interstitialRequestParameter.mPolarisStrategyId = requestInfo.polarisStrategyId;

            interstitialRequestParameter.requestType = requestInfo.requestType;
            interstitialRequestParameter.shouldPrepareBanner = requestInfo.shouldPrepareBanner;
            interstitialRequestParameter.shouldPrepareIcon = requestInfo.shouldPrepareIcon;
            interstitialRequestParameter.mBestWaitingTime = requestInfo.bestWaitingTime;
            interstitialRequestParameter.mTimeout = requestInfo.timeout;
            interstitialRequestParameter.mRequestCount = requestInfo.requestCount;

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

    /**
     * Files an AdErrorEvent keyed by the native request parameter's track key, carrying the result
     * and the elapsed time; for example, loadStartTime 10000 and now 10450 give takeTime 450 ms.
     * The cast needs the static native ad's mBaseAdParameter to be a NativeRequestParameter, or it
     * throws ClassCastException.
     */
    private void reportTracking(NativeAd nativeAd, AdErrorCode result) {
        long takeTime = SystemClock.elapsedRealtime() - loadStartTime;
        NativeRequestParameter nativeRequestParameter = (NativeRequestParameter) nativeAd.getBaseStaticNativeAd().mBaseAdParameter;
        AdErrorEvent event = new AdErrorEvent(
                nativeRequestParameter.getTrackKey()).
                fillFromNativeAd(nativeAd.getBaseStaticNativeAd(), result).setTakeTime(takeTime);
        EventDispatcher.enqueue(context, event);
    }

    private void loadNativeImages(final InterstitialWrapperAd wrapperAd) {
        ArrayList<String> list = new ArrayList<>();
        final BaseStaticaAdsWrapper ads = wrapperAd.getBaseStaticaAdsWrapper();
        final BaseStaticNativeAd staticNativeAd = ads.mStaticNativeAd;
        // The NativeAd is kept in the field so destroy can report against it; it is assigned even
        // if the URL list later turns out empty.
        final NativeAd loadingNativeAd = nativeAd = new NativeAd(context, staticNativeAd);
        final String iconUrl = staticNativeAd.getIconImageUrl();
        if (!TextUtils.isEmpty(iconUrl)) {
            list.add(iconUrl);
        }

        // Timing starts here, before the URL checks finish, so any reported takeTime covers the
        // whole download.
        loadStartTime = SystemClock.elapsedRealtime();

        final String mainUrl = staticNativeAd.getMainImageUrl();
        if (!TextUtils.isEmpty(mainUrl)) {
            list.add(mainUrl);
        }

        // With no icon or main URL the load fails right away with IMAGE_URL_EMPTY; only the
        // listener is told, and imageLoading stays false.
        if (list.isEmpty()) {
            if (adListener != null) {
                adListener.onAdFail(AdErrorCode.IMAGE_URL_EMPTY);
            }
            return;
        }

        // Set before the async call so that isLoading and destroy see the pending download.
        imageLoading = true;
        NativeImageHelper.preCacheImages(context, list, new NativeImageBridge.ImageBridgeListener() {
            @Override
            public void onImagesCached(ArrayList<NativeImage> imageList) {
                // Cleared first so that isLoading is already false when the listener below runs.
                imageLoading = false;
                // Images are set on the static native ad held by the wrapper, so the wrapper
                // handed to the listener carries them. If the icon and main URLs are equal, the
                // same image is set as both.
                if (imageList != null && !imageList.isEmpty()) {
                    final int size = imageList.size();
                    for (int i = 0; i < size; i++) {
                        final NativeImage image = imageList.get(i);
                        // Null entries are skipped, and an image whose URL matches neither the
                        // icon URL nor the main URL is ignored.
                        if (image == null) {
                            continue;
                        }
                        String url = image.getUrl();
                        if (!TextUtils.isEmpty(url) && url.equals(iconUrl)) {
                            staticNativeAd.setIconImage(image);
                        }
                        if (!TextUtils.isEmpty(url) && url.equals(mainUrl)) {
                            staticNativeAd.setMainImage(image);
                        }
                    }
                    // On success the order is the tracking event, then the wrapper result, then
                    // the listener, which receives the same wrapper object that was passed in.
                    reportTracking(loadingNativeAd, AdErrorCode.RESULT_0K);
                    reportWrapperResult(AdErrorCode.RESULT_0K);
                    if (adListener != null) {
                        adListener.onAdLoaded(wrapperAd);
                    }
                } else {
                    // A null or empty list is handled exactly as a download failure.
                    onImagesFailedToCache();
                }
            }

            @Override
            public void onImagesFailedToCache() {
                // Failure clears the flag, reports IMAGE_DOWNLOAD_FAILURE to tracking and to the
                // wrapper result, then fails the listener.
                imageLoading = false;
                reportTracking(loadingNativeAd, AdErrorCode.IMAGE_DOWNLOAD_FAILURE);
                reportWrapperResult(AdErrorCode.IMAGE_DOWNLOAD_FAILURE);
                if (adListener != null) {
                    adListener.onAdFail(AdErrorCode.IMAGE_DOWNLOAD_FAILURE);
                }
            }
        });
    }
}
