/*
 * Loads native ads, optionally downloading their icon and main images before reporting success.
 * applyLoadConfig copies the banner, icon, container type and style choices from NativeAdOptions
 * into AdRequestInfo. NativeRequest then builds a NativeRequestParameter per AdOffer and uses the
 * AdPoolSecondary cache. Each loaded wrapper becomes a new NativeAd, and handleNativeAd decides
 * whether images are fetched first; imageLoading, nativeAd and loadStartTime link that download to
 * isLoading, destroy and the timing reports.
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
import org.galvalor.stark.core.natives.NativeRequestParameter;
import org.galvalor.stark.core.registry.AdPool;
import org.galvalor.stark.core.registry.AdPoolSecondary;
import org.galvalor.stark.core.wrapperads.BaseStaticaAdsWrapper;
import org.galvalor.stark.openapi.NativeAd;
import org.galvalor.stark.openapi.NativeAdOptions;
import org.galvalor.stark.openapi.NativeImage;
import org.galvalor.stark.openapi.NativeImageBridge;
import org.galvalor.stark.openapi.NativeImageHelper;
import org.galvalor.stark.openapi.StarkAdType;

public class NativeLoader extends AbstractAdLoader {

    /**
     * True only while the download started by preCacheImages is pending; isLoading and destroy
     * read it.
     */
    private boolean imageLoading;
    /**
     * Ad whose images are being fetched; it is kept so destroy can file a cancel event.
     */
    private NativeAd nativeAd;
    /**
     * Elapsed-realtime start of the image phase; reportTracking uses it to compute takeTime.
     */
    private long loadStartTime;

    @Override
    public BaseWrapperAd wrapAd(BaseStaticaAdsWrapper wrapper) {
        return buildNativeAd(wrapper);
    }

    @Override
    public GroupAdLoaderWorker createLoader(Context context, AdOptions adOption, AdRequestInfo adRequestInfo) {
        return createLoader(context, (NativeAdOptions) adOption, adRequestInfo);
    }

    @Override
    protected void handleWrapperAd(BaseWrapperAd baseWrapperAd) {
        handleNativeAd((NativeAd) baseWrapperAd);
    }

    public NativeLoader(Context context, String unitId, String adPositionId, NativeAdOptions nativeAdOptions) {
        super(context, unitId, adPositionId, nativeAdOptions);
    }

    @Override
    public StarkAdType getAdType() {
        return StarkAdType.TYPE_NATIVE;
    }

    protected void handleNativeAd(NativeAd nativeAd) {
        // Images are fetched only for native content not tagged "an", and only when the options
        // ask for a banner or an icon; everything else goes straight to the base handling.
        if (nativeAd.isNative() && !TextUtils.equals(nativeAd.getSourceTag(), "an")) {
            // Either flag triggers a fetch of every available URL; preCacheImages does not look at
            // which flag was set.
            if (((NativeAdOptions)adOptions).shouldPrepareBanner()
                    || ((NativeAdOptions)adOptions).shouldPrepareIcon()) {
                preCacheImages(nativeAd);
                return;
            }
        }
        super.handleWrapperAd(nativeAd);
    }

    @Override
    public void applyLoadConfig(AdRequestInfo adRequestInfo) {
        // Copies the caller's image and layout choices so buildParameter can pass them to
        // adapters; a null container type from the options is later replaced with UN_KNOW.
        final NativeAdOptions nativeAdOptions = (NativeAdOptions) adOptions;
        adRequestInfo.shouldPrepareBanner = nativeAdOptions.shouldPrepareBanner();
        adRequestInfo.shouldPrepareIcon = nativeAdOptions.shouldPrepareIcon();
        adRequestInfo.nativeAdContainerType = nativeAdOptions.getNativeAdContainerType();
        adRequestInfo.nativeAdStyle = nativeAdOptions.getNativeAdStyle();
    }

    @Override
    public boolean isLoading() {
        // Counts the image phase as loading even once the base load has finished.
        return super.isLoading() || imageLoading;
    }

    @Override
    public void destroy() {
        // After base teardown, a pending download is reported as LOADER_CANCEL to both tracking
        // and the wrapper result, with the elapsed time; imageLoading itself is not reset.
        super.destroy();
        if (imageLoading && nativeAd != null) {
            reportTracking(nativeAd, AdErrorCode.LOADER_CANCEL);
            reportWrapperResult(AdErrorCode.LOADER_CANCEL);
        }
    }

    public GroupAdLoaderWorker createLoader(Context context, NativeAdOptions nativeAdOptions, AdRequestInfo adRequestInfo) {
        return new NativeRequestCreator(context, nativeAdOptions, adRequestInfo);
    }

    /**
     * Unlike the interstitial and reward loaders, each call builds a fresh NativeAd around the
     * wrapper's static native ad.
     */
    public NativeAd buildNativeAd(BaseStaticaAdsWrapper wrapper) {
        return new NativeAd(context, wrapper.mStaticNativeAd);
    }

    private void preCacheImages(final NativeAd nativeAd) {
        // Stored before any checks so destroy can report against this ad.
        this.nativeAd = nativeAd;
        ArrayList<String> list = new ArrayList<>();
        final String iconUrl = nativeAd.getIconImageUrl();
        if (!TextUtils.isEmpty(iconUrl)) {
            list.add(iconUrl);
        }
        final String mainUrl = nativeAd.getMainImageUrl();
        if (!TextUtils.isEmpty(mainUrl)) {
            list.add(mainUrl);
        }

        // The timer starts before the empty check, so an IMAGE_URL_EMPTY report carries a
        // near-zero takeTime.
        loadStartTime = SystemClock.elapsedRealtime();

        // Having no URLs at all is a failure: tracking, the wrapper result and the listener all
        // get IMAGE_URL_EMPTY, and no download starts.
        if (list.isEmpty()) {
            reportTracking(nativeAd, AdErrorCode.IMAGE_URL_EMPTY);
            reportWrapperResult(AdErrorCode.IMAGE_URL_EMPTY);
            if (adListener != null) {
                adListener.onAdFail(AdErrorCode.IMAGE_URL_EMPTY);
            }
            return;
        }

        // Set just before the async call so isLoading and destroy see the pending download.
        imageLoading = true;
        NativeImageHelper.preCacheImages(context, list, new NativeImageBridge.ImageBridgeListener() {
            @Override
            public void onImagesCached(ArrayList<NativeImage> imageList) {
                // Cleared before the listener runs so that it sees isLoading as false.
                imageLoading = false;
                // A null or empty list counts as a download failure. Images are matched by URL,
                // and one matching neither URL is ignored. If the icon and main URLs are equal,
                // the same image is set as both.
                if (imageList != null && !imageList.isEmpty()) {
                    final int size = imageList.size();
                    for (int i = 0; i < size; i++) {
                        final NativeImage image = imageList.get(i);
                        if (image == null) {
                            continue;
                        }
                        String url = image.getUrl();
                        if (!TextUtils.isEmpty(url) && url.equals(iconUrl)) {
                            // Images go onto the base static native ad, which the NativeAd passed
                            // to onAdLoaded wraps.
                            nativeAd.getBaseStaticNativeAd().setIconImage(image);
                        }
                        if (!TextUtils.isEmpty(url) && url.equals(mainUrl)) {
                            nativeAd.getBaseStaticNativeAd().setMainImage(image);
                        }
                    }
                    // Success reports RESULT_0K to tracking and then to the wrapper result before
                    // notifying the listener.
                    reportTracking(nativeAd, AdErrorCode.RESULT_0K);
                    reportWrapperResult(AdErrorCode.RESULT_0K);
                    if (adListener != null) {
                        adListener.onAdLoaded(nativeAd);
                    }
                } else {
                    onImagesFailedToCache();
                }
            }

            @Override
            public void onImagesFailedToCache() {
                // Here the flag is cleared only after both reports, but still before the listener
                // is told.
                reportTracking(nativeAd, AdErrorCode.IMAGE_DOWNLOAD_FAILURE);
                reportWrapperResult(AdErrorCode.IMAGE_DOWNLOAD_FAILURE);
                imageLoading = false;
                if (adListener != null) {
                    adListener.onAdFail(AdErrorCode.IMAGE_DOWNLOAD_FAILURE);
                }
            }
        });
    }

    /**
     * Files an AdErrorEvent under the NativeRequestParameter's track key with the result and the
     * time since loadStartTime; for example, a start of 5000 ms and now 5300 ms give takeTime 300
     * ms.
     */
    private void reportTracking(NativeAd nativeAd, AdErrorCode result) {
        long takeTime = SystemClock.elapsedRealtime() - loadStartTime;
        NativeRequestParameter nativeRequestParameter = (NativeRequestParameter) nativeAd.getBaseStaticNativeAd().mBaseAdParameter;
        AdErrorEvent event = new AdErrorEvent(
                nativeRequestParameter.getTrackKey()).
                fillFromNativeAd(nativeAd.getBaseStaticNativeAd(), result).setTakeTime(takeTime);
        EventDispatcher.enqueue(context, event);
    }

    static class NativeRequestCreator extends GroupAdLoaderWorker<NativeAdOptions> {

        public NativeRequestCreator(Context context, NativeAdOptions option, AdRequestInfo adRequestInfo) {
            super(context, option, adRequestInfo);
        }

        @Override
        public ParallelAdLoaderWorker createRequest(Context context, AdRequestInfo adRequestInfo, NativeAdOptions option) {
            return new NativeRequest(context, option, adRequestInfo);
        }
    }

    static class NativeRequest extends ParallelAdLoaderWorker<NativeAdOptions> {

        public NativeRequest(Context context, NativeAdOptions adOptions, AdRequestInfo adRequestInfo) {
            super(context, adOptions, adRequestInfo);
        }

        @Override
        public AdPool<BaseStaticaAdsWrapper> getAdCache() {
            // Native requests use the secondary pool, separate from the primary interstitial pool
            // and the tertiary reward pool.
            return AdPoolSecondary.getInstance();
        }

        /**
         * Its result becomes mStarkAdType in each native parameter.
         */
        public StarkAdType tryLoadFromCache() {
            return StarkAdType.TYPE_NATIVE;
        }

        @Override
        public BaseAdParameter buildParameter(AdRequestInfo adRequestInfo, AdOffer adOffer) {
            // Besides the fields common to all loaders, this carries the container type, style and
            // mute flag from AdRequestInfo, and isOfferObj set to the inverse of
            // adOffer.isOffer().
            NativeRequestParameter nativeRequestParameter = new NativeRequestParameter();
            nativeRequestParameter.mAdPositionId = adRequestInfo.adPositionId;
            nativeRequestParameter.mUnitId = adRequestInfo.unitId;
            nativeRequestParameter.mSessionId = adRequestInfo.sessionId;
            nativeRequestParameter.strategyId = adRequestInfo.strategyId;
            nativeRequestParameter.mPolarisStrategyId = adRequestInfo.polarisStrategyId;
            nativeRequestParameter.requestType = adRequestInfo.requestType;
            nativeRequestParameter.shouldPrepareBanner = adRequestInfo.shouldPrepareBanner;
            nativeRequestParameter.shouldPrepareIcon = adRequestInfo.shouldPrepareIcon;
            nativeRequestParameter.mBestWaitingTime = adRequestInfo.bestWaitingTime;
            nativeRequestParameter.mTimeout = adRequestInfo.timeout;
            nativeRequestParameter.mRequestCount = adRequestInfo.requestCount;
            nativeRequestParameter.mNativeAdContainerType = adRequestInfo.nativeAdContainerType;
            nativeRequestParameter.mClassData = adOffer.getClassData();
            nativeRequestParameter.mClassName = adOffer.getClassName();
            nativeRequestParameter.echelonLevel = adOffer.getEchelonLevel();
            nativeRequestParameter.indexInEchelon = adOffer.getIndexInEchelon();
            nativeRequestParameter.mWeight = adOffer.getWeight();
            nativeRequestParameter.sampleClassName = adOffer.getSampleClassName();
            nativeRequestParameter.mStarkAdType = tryLoadFromCache();
            nativeRequestParameter.isOfferObj = !adOffer.isOffer();
            nativeRequestParameter.clickTracking = adOffer.getClickTracking();
            nativeRequestParameter.impressionTacking = adOffer.getImpressionTracking();
            nativeRequestParameter.noFillingTacking = adOffer.getNoFillingTracking();
            nativeRequestParameter.isMuted = adRequestInfo.isMuted;
            nativeRequestParameter.mNativeAdStyle = adRequestInfo.nativeAdStyle;
            // AdRequestInfo leaves the container type null unless applyLoadConfig set it, so null
            // is replaced with UN_KNOW and a parameter leaving here never holds null for it.
            if (nativeRequestParameter.mNativeAdContainerType == null) {
                nativeRequestParameter.mNativeAdContainerType = NativeAdOptions.NativeAdContainerType.UN_KNOW;
            }
            /* cache time config */
            nativeRequestParameter.mEexpireTime = StarkRemoteConfig.getSourceExpriedTime(adOffer.getSampleClassName());
            return nativeRequestParameter;
        }
    }
}
