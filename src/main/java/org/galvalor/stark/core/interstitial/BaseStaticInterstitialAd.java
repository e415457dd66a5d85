/*
 * Drives one load of a statically served interstitial. load parses the placement id from the
 * request's class data, arms a main-thread timeout and hands off to the subclass's onStarkAdLoad,
 * which later reports back through succeed or fail. The first outcome to reach the load listener
 * is delivered and the listener is dropped, so a success arriving after the timeout or after that
 * listener was used goes into the shared ad pool instead. Load results, clicks and impressions are
 * each queued as report events, and the timestamp and expiry copied from the request decide
 * whether the ad can still be shown.
 */
package org.galvalor.stark.core.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONObject;
import org.galvalor.stark.common.Singleton;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.registry.AdPoolPrimary;
import org.galvalor.stark.core.bodensee.EventDispatcher;
import org.galvalor.stark.core.bodensee.report.AdClickEvent;
import org.galvalor.stark.core.bodensee.report.AdFillReport;
import org.galvalor.stark.core.bodensee.report.AdImpressionEvent;
import org.galvalor.stark.core.natives.IAdDataListener;
import org.galvalor.stark.core.task.TrackingSender;
import org.galvalor.stark.core.wrapperads.BaseStaticaAdsWrapper;
import org.galvalor.stark.openapi.InterstitialEventListener;
import org.galvalor.stark.openapi.StarkAdType;

public abstract class BaseStaticInterstitialAd<T> extends BaseInterstitialAd<InterstitialEventListener, InterstitialRequestParameter> implements
        IAdDataListener {
    /**
     * Bound to the main looper, so the timeout runnable runs on the main thread. It is the only
     * thing posted to this handler, which is why every clear call can drop all callbacks at once.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    public Context mContext;
    public String mPlacementId;
    private boolean destroyed;
    public CustomEventInterstitialListener mEventInterstitialListener;
    /**
     * Set once the timeout fires. After that, succeed no longer hands the ad to the listener, and
     * the fill reports are filed as timeouts.
     */
    private boolean timedOut;

    /**
     * The parameter must be non-null, because its expiry, timestamp, weight, class name, source
     * tag and session id are copied into the base fields at once.
     */
    public BaseStaticInterstitialAd(Context context, InterstitialRequestParameter baseAdParameter, CustomEventInterstitialListener eventListener) {
        this.mContext = context;
        this.mBaseAdParameter = baseAdParameter;
        this.mEventInterstitialListener = eventListener;
        mExpireTime = baseAdParameter.mEexpireTime;
        mTimestamp = baseAdParameter.mTimestamp;
        weight = baseAdParameter.mWeight;
        sampleClassName = baseAdParameter.sampleClassName;
        sourceTag = baseAdParameter.sourceTag;
        SessionId = baseAdParameter.mSessionId;
    }

    public String getAdPositionId() {
        return mBaseAdParameter != null ? mBaseAdParameter.mAdPositionId : "";
    }

    public String getOfferClass() {
        return mBaseAdParameter != null ? mBaseAdParameter.mClassName : "";
    }

    public String getUnitId() {
        return mBaseAdParameter != null ? mBaseAdParameter.mUnitId : "";
    }

    /**
     * Expired when the clock reads earlier than the load time, or when more than mExpireTime ms
     * have passed. With mTimestamp 1000 and mExpireTime 500, now 1600 gives 600 > 500, so the ad
     * is expired. Now 900 is before the timestamp, so it is also expired.
     */
    @Override
    public boolean isExpired() {
        long currentTimeMillis = System.currentTimeMillis();
        return currentTimeMillis < mTimestamp
                || currentTimeMillis - mTimestamp > mExpireTime;

    }

    @Override
    public boolean isDestroyed() {
        return destroyed;
    }

    @Override
    public boolean isValidAd() {
        return isAdLoaded() && !destroyed && !isExpired();
    }

    public void load() {
        startTimedLoad();
    }

    /**
     * The timeout is armed before prepareAd and onStarkAdLoad so that it covers the whole request.
     * An empty placement id stops here with NETWORK_INVALID_PARAMETER, and no timer is started.
     */
    private void startTimedLoad() {
        mPlacementId = onParseJsonParameter(mBaseAdParameter.mClassData);
        if (TextUtils.isEmpty(mPlacementId)) {
            fail(AdErrorCode.NETWORK_INVALID_PARAMETER);
            return;
        }
        onStarkAdReady();
        startTimeout();

        prepareAd();

        onStarkAdLoad();
    }

    /**
     * Restamps the ad with the success time, so expiry counts from the fill rather than from the
     * request. The subclass builds the ad to hand out; if the timeout already fired or the
     * listener is gone, that ad goes to the pool instead.
     */
    public void succeed(T staticAdObject) {
        cancelTimeout();
        mBaseAdParameter.mTimestamp = System.currentTimeMillis();
        mTimestamp = mBaseAdParameter.mTimestamp;
        BaseStaticInterstitialAd<T> staticInterstitialAd = onStarkAdSucceed(staticAdObject);
        reportLoadSuccess(AdErrorCode.RESULT_0K);
        if (!timedOut && mEventInterstitialListener != null) {
            if (mEventInterstitialListener != null) {
                mEventInterstitialListener.onAdLoaded(staticInterstitialAd);
                mEventInterstitialListener = null;
            }
            return;
        }
        // Late or unclaimed ads are kept in the pool for later use
        cacheAd(staticInterstitialAd);
    }

    /**
     * Pool entries are keyed by the ad position id and the returned ad's placement id.
     */
    private void cacheAd(BaseStaticInterstitialAd<T> staticInterstitialAd) {
        BaseStaticaAdsWrapper baseStaticaAdsWrapper = new BaseStaticaAdsWrapper();
        baseStaticaAdsWrapper.setStaticInterstitialAd(staticInterstitialAd);
        AdPoolPrimary.getInstance().putAd(mBaseAdParameter.mAdPositionId, staticInterstitialAd.getPlacementID(),
                baseStaticaAdsWrapper);
    }

    /**
     * Notifies first, then reports. After a timeout, the report is filed as NETWORK_TIMEOUT with
     * this error's code as its message.
     */
    public void fail(AdErrorCode error) {
        handleFailure(error);
        reportLoadFailure(error);
    }

    public void onStarkAdReady() {

    }

    /**
     * If onStarkAdError returns true, the listener is neither called nor cleared. Otherwise it
     * gets the error once and is dropped, so no later outcome reaches it.
     */
    private void handleFailure(AdErrorCode error) {
        clearCallbacksOnError(error);
        if (!onStarkAdError(error) && mEventInterstitialListener != null) {
            mEventInterstitialListener.onAdFailed(error);
            mEventInterstitialListener = null;
        }
    }

    /**
     * Removes any pending timeout before the subclass releases its resources, so a destroyed ad
     * cannot later time out.
     */
    @Override
    public void destroy() {
        destroyed = true;
        releaseResources();
    }

    public abstract StarkAdType onStarkAdStyle();

    public abstract void setContentAd(T contentAd);
    public abstract BaseStaticInterstitialAd<T> onStarkAdSucceed(T staticAdObject);
    public abstract void onStarkAdLoad();
    public abstract void onStarkAdDestroy();
    public abstract boolean onStarkAdError(AdErrorCode error);

    private void prepareAd() {
        cacheParameter();
    }

    private void cancelTimeout() {
        handler.removeCallbacksAndMessages(null);
    }

    private void clearCallbacksOnError(AdErrorCode error) {
        handler.removeCallbacksAndMessages(null);
    }

    private void clearCallbacks() {
        handler.removeCallbacksAndMessages(null);
    }

    private void releaseResources() {
        clearCallbacks();
        onStarkAdDestroy();
    }

    /**
     * Only notifies. The fill report for a timed-out request is filed by a later succeed or fail
     * call, if one arrives.
     */
    private void onTimeout() {
        timedOut = true;
        handleFailure(AdErrorCode.NETWORK_TIMEOUT);
    }

    /**
     * Clears any earlier timer so that a repeated load keeps only one. mTimeout is the postDelayed
     * delay in milliseconds.
     */
    private void startTimeout() {
        long timeout = mBaseAdParameter.mTimeout;
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onTimeout();
            }
        }, timeout);
    }

    @Override
    public String onParseJsonParameter(String paraString) {
        return parsePlacementId(paraString);
    }

    public String getPlacementID() {
        return mPlacementId;
    }

    /**
     * Null or malformed JSON, or a missing ad_pid key, gives "", which startTimedLoad treats as an
     * invalid parameter.
     */
    private String parsePlacementId(String paraString) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(paraString);
        } catch (Exception ignore) {
        }
        return jsonObject == null ? "" : jsonObject.optString("ad_pid");
    }

    private void cacheParameter() {
        AdFillReport.markRequested(mBaseAdParameter);
    }

    /**
     * A success after the timeout is reported as NETWORK_TIMEOUT, with the success code as its
     * message. An on-time success carries RESULT_0K and no message; both use fill count 1.
     */
    private void reportLoadSuccess(AdErrorCode code) {
        String errorMessage = null;
        if (timedOut) {
            errorMessage = code.code;
            code = AdErrorCode.NETWORK_TIMEOUT;
        }
        EventDispatcher.enqueue(mContext, new AdFillReport(mBaseAdParameter.getTrackKey())
                .withParameterResult(mBaseAdParameter, code, errorMessage)
                .withFillCount(1)
                .withStyle(StarkAdType.TYPE_INTERSTITIAL));
    }

    private void reportLoadFailure(AdErrorCode code) {
        String errorMessage = null;
        if (timedOut) {
            errorMessage = code.code;
            code = AdErrorCode.NETWORK_TIMEOUT;
        }
        EventDispatcher.enqueue(mContext, new AdFillReport(mBaseAdParameter.getTrackKey())
                .withParameterResult(mBaseAdParameter, code, errorMessage)
                .withFillCount(0)
                .withStyle(StarkAdType.TYPE_INTERSTITIAL));
    }

    /**
     * A null or empty ad id is reported as an empty string.
     */
    @Override
    public void recordClick() {
        trackClicks();
        EventDispatcher.enqueue(mContext, new AdClickEvent(mBaseAdParameter.getTrackKey())
                .fillFromParameter(mBaseAdParameter, !TextUtils.isEmpty(mAdId) ? mAdId : "")
                .setAdType(StarkAdType.TYPE_INTERSTITIAL));
    }


    /**
     * Unlike recordClick, this passes the ad id as it is, null included.
     */
    @Override
    public void recordImp() {
        trackImpressions();
        EventDispatcher.enqueue(mContext, new AdImpressionEvent(mBaseAdParameter.getTrackKey())
                .fillFromParameter(mBaseAdParameter, mAdId)
                .setAdType(StarkAdType.TYPE_INTERSTITIAL));
    }


    @Override
    public String toString() {
        return mBaseAdParameter.toString() + "\n"
                + " getOfferClass = " + getOfferClass() + "\n"
                + " getAdPositionId = " + getAdPositionId() + "\n"
                + " getUnitId = " + getUnitId() + "\n"
                + " isExpired = " + isExpired() + "\n"
                + " getPlacementID = " + getPlacementID() + "\n"
                + " isDisplayed = " + isDisplayed() + "\n"
                + " isAdLoaded = " + isAdLoaded();
    }

    /**
     * The tracking list is cast to ArrayList, so the parameter must hold that type. An empty list
     * sends nothing.
     */
    private void trackImpressions() {
        if (mBaseAdParameter.impressionTacking != null) {
            ArrayList<String> tracks = (ArrayList<String>) mBaseAdParameter.impressionTacking;
            if (tracks != null && !tracks.isEmpty()) {
                TrackingSender.sendTrackingUrl(tracks, mContext, null,
                        TrackingSender.impressionType());
            }
        }
    }

    private void trackClicks() {
        if (mBaseAdParameter.clickTracking != null) {
            ArrayList<String> tracks = (ArrayList<String>) mBaseAdParameter.clickTracking;
            if (tracks != null && !tracks.isEmpty()) {
                TrackingSender.sendTrackingUrl(tracks, mContext, null,
                        TrackingSender.clickType());
            }
        }
    }

    /**
     * Resolved from the class name copied from the request parameter.
     */
    public Singleton.SingletonType getSingletonType() {
        return Singleton.getSingletonType(sampleClassName);
    }
}
