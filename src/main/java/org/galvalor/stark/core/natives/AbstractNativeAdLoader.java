/*
 * Runs one native ad load for a single ad source. load() reads a placement id from the request's
 * class data, arms a timeout on a Handler, marks the request for reporting and then calls the
 * subclass's onStarkAdLoad. The subclass answers through succeed(content) or fail(code). A success
 * is converted into a BaseStaticNativeAd and reported, then handed to the listener, or stored in
 * AdPoolSecondary if the timeout already fired or there is no listener. Success, failure and
 * timeout paths all remove the pending timeout callback.
 */
package org.galvalor.stark.core.natives;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.registry.AdPoolSecondary;
import org.galvalor.stark.core.bodensee.report.AdFillReport;
import org.galvalor.stark.core.bodensee.EventDispatcher;
import org.galvalor.stark.core.bodensee.NativeAdCache2;
import org.galvalor.stark.core.upload.OfferUploader;
import org.galvalor.stark.core.wrapperads.BaseStaticaAdsWrapper;
import org.galvalor.stark.openapi.StarkAdType;

/**
 * T is the raw content type the subclass passes to succeed and converts in onStarkAdSucceed.
 */
public abstract class AbstractNativeAdLoader<T> implements IAdDataListener {

    public static final String TAG = "Stark.AbstractNativeAdLoader";
    private static final boolean DEBUG = false;

    /**
     * Gives static code read access to the DEBUG flag.
     */
    public static final Companion Companion = new Companion();


    private NativeRequestParameter mLoadAdBase;

    private Context mContext;

    private CustomEventNativeListener mCustomEventNativeListener;

    /**
     * Created with no Looper argument, so it posts to the Looper of the thread that constructs the
     * loader, and the timeout runs on that thread.
     */
    private Handler handler;

    /**
     * Set by load() from the class data and copied onto each successful ad before it is reported
     * or cached.
     */
    private String placementId;

    /**
     * Timeout
     * */
    private boolean timeoutReached;


    public final Context getMContext() {
        return mContext;
    }

    public final NativeRequestParameter getMLoadAdBase() {
        return mLoadAdBase;
    }

    public final void setMContext(Context mContext) {
        this.mContext = mContext;
    }

    public final void setMLoadAdBase(NativeRequestParameter mLoadAdBase) {
        this.mLoadAdBase = mLoadAdBase;
    }

    public final CustomEventNativeListener getMCustomEventNativeListener() {
        return mCustomEventNativeListener;
    }

    public final void setMCustomEventNativeListener(CustomEventNativeListener mCustomEventNativeListener) {
        this.mCustomEventNativeListener = mCustomEventNativeListener;
    }

    public final String getPlacementId() {
        return placementId;
    }

    public final void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public AbstractNativeAdLoader(Context context, NativeRequestParameter mLoadAdBase, CustomEventNativeListener mCustomEventNativeListener) {
        this.mContext = context;
        this.mLoadAdBase = mLoadAdBase;
        this.mCustomEventNativeListener = mCustomEventNativeListener;
        this.handler = new Handler();
    }

    /**
     * Returning null makes the load fail with NATIVE_AD_STATIC_ERROR instead of delivering
     * anything.
     */
    public abstract BaseStaticNativeAd<T> onStarkAdSucceed(T content);

    public abstract void onStarkAdDestroy();

    public abstract void onStarkAdLoad();

    /**
     * Returning true keeps the listener un-notified and still attached; returning false sends
     * onAdFailed and drops it.
     */
    public abstract boolean onStarkAdError(AdErrorCode adErrorCode);

    public abstract StarkAdType onStarkAdStyle();

    @Override
    public String onParseJsonParameter(String classData) throws JSONException{
        return parsePlacementId(classData);
    }

    public final void onCacheNativeAd(BaseStaticNativeAd<T> baseStaticNativeAd) {
        if (DEBUG) Log.d(TAG, "add NativeAd to Cache");
        BaseStaticaAdsWrapper wrapper = new BaseStaticaAdsWrapper();
        wrapper.setStaticNativeAd(baseStaticNativeAd);
        // Keyed by the request's position id plus the ad's own placement id, which handleSucceed
        // has already set.
        AdPoolSecondary.getInstance().putAd(mLoadAdBase.mAdPositionId, baseStaticNativeAd.getPlacementId(), wrapper);
    }

    public void onStarkAdReady() {
        if (DEBUG) Log.d(TAG, "原生广告请求日志：  广告源: " + mLoadAdBase.sampleClassName + " ; " +
                "超时时间 ： " + mLoadAdBase.mTimeout + " ; " +
                "权重： " + mLoadAdBase.mWeight + " ;  " +
                "AdPositionId : " + mLoadAdBase.mAdPositionId + " ; " +
                "PlacementId" + mLoadAdBase.getPlacementId() +
                " ; SessionId : " + mLoadAdBase.mSessionId);
    }

    private void startTimedLoad() throws JSONException{
        this.placementId = onParseJsonParameter(mLoadAdBase.mClassData);
        // Fails before any timeout is armed or request is marked, though fail still sends a
        // failure report.
        if (placementId == null || placementId.length() == 0) {
            fail(AdErrorCode.NETWORK_INVALID_PARAMETER);
            if (DEBUG) Log.d(TAG, "PlacementId 为 NULL");
            return;
        }
        // The timeout is posted before onStarkAdLoad, so a subclass that calls succeed or fail
        // synchronously inside it still cancels that timeout.
        onStarkAdReady();
        startTimeout();
        sendRequestEvent();
        onStarkAdLoad();
    }

    private void sendRequestEvent() {
        logRequest();
    }

    public final void load() throws JSONException{
        startTimedLoad();
    }

    public final void succeed(T t) {
        handleSucceed(t);
    }

    private void onInternalSucceed() {
        // 广告成功就直接移除失败超时callback
        handler.removeCallbacksAndMessages(null);
        if (DEBUG) Log.d(TAG, "internalLoadSucceed");
    }

    /**
     * Unlike the timeout path, an explicit fail also queues a failure report.
     */
    public final void fail(AdErrorCode reason) {
        handleLoadError(reason);
        logFailEvent(reason);
    }

    public final void destroy() {
        release();
    }
    /**
     * Timeout Worker
     * */
    private void onTimeout() {
        // Never reset here, so an ad arriving after this point is cached rather than delivered,
        // and its report uses NETWORK_TIMEOUT.
        timeoutReached = true;
        if (DEBUG) Log.d(TAG, "onTimeout : SessionId : " + mLoadAdBase.mSessionId);
        handleLoadError(AdErrorCode.NETWORK_TIMEOUT);
    }



    private void handleSucceed(T t) {
        onInternalSucceed();
        mLoadAdBase.mTimestamp = System.currentTimeMillis();
        BaseStaticNativeAd<T> baseStaticNativeAd = onStarkAdSucceed(t);
        // A null conversion turns the success into a failure; nothing is cached or reported as
        // filled.
        if (baseStaticNativeAd == null) {
            fail(AdErrorCode.NATIVE_AD_STATIC_ERROR);
            return;
        }

        baseStaticNativeAd.setPlacementId(placementId);
        baseStaticNativeAd.setContentNative(t);

        // Offer upload happens only for ads flagged native that carry a non-empty offer resource
        // id.
        if (baseStaticNativeAd.isNative() && !TextUtils.isEmpty(baseStaticNativeAd.getOfferResourceId())) {
            prepareAd(baseStaticNativeAd);
        }

        // in debug builds, fail loudly if the ad wasn't built properly
        if (!baseStaticNativeAd.isCheckBuild() && DEBUG) {
            throw AbstractNativeAdLoader.<RuntimeException>sneakyThrow(
                    new Exception("\nAd parameter assignment is not Build"));
        }

        int fillCount = 1;
        logSucceedEvent(fillCount, AdErrorCode.RESULT_0K, baseStaticNativeAd);


        // Example: mTimeout is 3000 and no answer comes in time; onTimeout calls handleLoadError,
        // the listener may get onAdFailed and be cleared, and an ad arriving later takes this
        // branch into AdPoolSecondary.
        if (timeoutReached ||  mCustomEventNativeListener == null) {
            onCacheNativeAd(baseStaticNativeAd);
        } else {
            mCustomEventNativeListener.onAdLoaded(baseStaticNativeAd);
        }
        // Cleared after the first success so a repeated succeed call can only reach the cache,
        // never the listener.
        mCustomEventNativeListener = null;

        if (DEBUG) Log.d(TAG, "loadAdSucceed : SessionId : " + mLoadAdBase.mSessionId);
        if (DEBUG) Log.d(TAG, "loadAdSucceed : baseStaticNativeAd.toString : " + baseStaticNativeAd.toString());
    }

    private void prepareAd(BaseStaticNativeAd<T> baseStaticNativeAd) {
        OfferUploader.reportOffer(baseStaticNativeAd);
    }

    private void handleLoadError(AdErrorCode adErrorCode) {
        // logLoadFail also removes the pending timeout, so a timeout cannot follow an explicit
        // failure.
        logLoadFail(adErrorCode);
        boolean result = onStarkAdError(adErrorCode);
        if (!result) {
            if (mCustomEventNativeListener != null) {
                mCustomEventNativeListener.onAdFailed(adErrorCode);
            }
            mCustomEventNativeListener = null;
        }
    }

    private void release() {
        clearCallbacks();
        onStarkAdDestroy();
    }

    private void clearCallbacks() {
        // Passing null removes every callback and message on this handler, not only the timeout.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Starts the timeout runnable; it is removed once the load succeeds or fails.
     * */
    private void startTimeout() {
        if (DEBUG) Log.d(TAG, "start Waiting Timeout: SessionId : " + mLoadAdBase.mSessionId);
        // Clears any earlier timeout so a repeated load() leaves only one pending.
        clearCallbacks();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onTimeout();
            }
        }, mLoadAdBase.mTimeout);
    }


    private void logRequest() {
        AdFillReport.markRequested(mLoadAdBase);
    }

    private void logLoadFail(AdErrorCode code) {
        // 广告失败就直接移除失败超时callback
        handler.removeCallbacksAndMessages(null);
        if (DEBUG) Log.d(TAG, "loadAdFail : SessionId : " + mLoadAdBase.mSessionId +
                " AdErrorCode code: " + code.code + " AdErrorCode message : " + code.message);
    }

    private void logSucceedEvent(int i, AdErrorCode adErrorCode, BaseStaticNativeAd<T> ad) {
        if (DEBUG) Log.d("AnalyzeLog ", "logSourceSucceedEvent");
        String errorCode = null;
        // After a timeout the report carries NETWORK_TIMEOUT as its code and the real outcome in
        // errorCode; a late success becomes NETWORK_TIMEOUT with errorCode set to RESULT_0K's
        // code.
        if (timeoutReached) {
            errorCode = adErrorCode.code;
            adErrorCode = AdErrorCode.NETWORK_TIMEOUT;
        }
        // Only requests of type TYPE_NATIVE also go into NativeAdCache2.
        if (mLoadAdBase.mStarkAdType == StarkAdType.TYPE_NATIVE) {
            NativeAdCache2.put(ad);
        }
        EventDispatcher.enqueue(mContext,
                new AdFillReport(mLoadAdBase.getTrackKey())
                        .withAdFilled(ad, mLoadAdBase, adErrorCode, errorCode)
                        .withFillCount(i)
                        .withStyle(ad.isBanner() ? StarkAdType.TYPE_BANNER_300X250 : StarkAdType.TYPE_NATIVE));
    }

    private void logFailEvent(AdErrorCode adErrorCode) {
        String errorCode = null;
        if (timeoutReached) {
            errorCode = adErrorCode.code;
            adErrorCode = AdErrorCode.NETWORK_TIMEOUT;
        }
        if (DEBUG) Log.d("AnalyzeLog ", "logSourceFailEvent");
        EventDispatcher.enqueue(mContext,
                new AdFillReport(mLoadAdBase.getTrackKey())
                        .withParameterResult(mLoadAdBase, adErrorCode, errorCode)
                        .withFillCount(0)
                        .withStyle(mLoadAdBase.mStarkAdType));
    }

    /**
     * @param jsonString class data JSON holding the "ad_pid" entry
     * @return PlacementID
     */
    private String parsePlacementId(String jsonString) throws JSONException{
        // An empty string or the literal "null" yields "", which startTimedLoad rejects; malformed
        // JSON throws JSONException out of load().
        if (TextUtils.isEmpty(jsonString) || "null".equals(jsonString)) {
            return "";
        } else {
            JSONObject jsonObject = new JSONObject(jsonString);
            // optString yields an empty string when "ad_pid" is absent, so startTimedLoad rejects
            // it as an invalid parameter.
            String placementId = jsonObject.optString("ad_pid");
            return placementId;
        }
    }

    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        throw (E) thrown;
    }

    public static final class Companion {
        private Companion() {
        }

        public final boolean getDEBUG() {
            return DEBUG;
        }
    }
}
