/*
 * Runs one load attempt for a reward ad whose network-specific work lives in subclasses. load
 * reads the placement id from the request's class data, arms a main-thread timeout, marks the
 * request and calls onStarkAdLoad; the subclass then answers through succeed or fail. The load
 * listener gets at most one result and is dropped after it. The shared timedOut flag decides how
 * fill reports are coded and whether a late success goes into the ad pool instead. Impression,
 * click and close calls send tracking URLs and queue events, and destroy stops the timer and hands
 * teardown to the subclass.
 */
package org.galvalor.stark.core.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONObject;
import org.galvalor.stark.common.Singleton;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.bodensee.EventDispatcher;
import org.galvalor.stark.core.bodensee.report.AdCloseEvent;
import org.galvalor.stark.core.bodensee.report.AdClickEvent;
import org.galvalor.stark.core.bodensee.report.AdFillReport;
import org.galvalor.stark.core.bodensee.report.AdImpressionEvent;
import org.galvalor.stark.core.natives.IAdDataListener;
import org.galvalor.stark.core.registry.AdPoolTertiary;
import org.galvalor.stark.core.task.TrackingSender;
import org.galvalor.stark.core.wrapperads.BaseStaticaAdsWrapper;
import org.galvalor.stark.openapi.StarkAdType;
import org.galvalor.stark.openapi.StarkLifecycleManager;

public abstract class BaseStaticRewardAd<T> extends BaseRewardAd implements IAdDataListener {
    public Context mContext;
    /**
     * Set only by destroy and never cleared; isValidAd and isDestroyed read it.
     */
    private boolean destroyed;
    /**
     * Set once the timeout fires and never reset, so every later fill report from this object is
     * coded as a timeout.
     */
    private boolean timedOut;

    /**
     * Bound to the main looper, so the timeout runnable runs on the UI thread; all three cancel
     * methods clear every pending message on it.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Hides the inherited field of the same name, so code in this class uses this load-result
     * listener, while notifyRewarded in BaseRewardAd still reaches the inherited one.
     */
    public CustomEventRewardListener mEventListener;

    public String mPlacementId;

    @Override
    public boolean isDestroyed() {
        return destroyed;
    }

    @Override
    public boolean isValidAd() {
        return isAdLoaded() && !destroyed && !isExpired();
    }

    public void onStarkAdReady() {
    }

    public abstract void onStarkAdDestroy();

    public abstract void onStarkAdLoad();

    public abstract void setContentAd(T rewardAd);

    public abstract BaseStaticRewardAd<T> onStarkAdSucceed(T rewardAd);

    public abstract Boolean onStarkAdError(AdErrorCode errorCode);

    public abstract StarkAdType onStarkAdStyle();

    public void pause(Context context) {
    }

    public void resume(Context context) {
    }

    /**
     * Copies expiry, timestamp, weight, class name, source tag and session id from the request, so
     * isExpired and the wrapper getters have values before any load.
     */
    public BaseStaticRewardAd(Context context, RewardRequestParameter requestParameters, CustomEventRewardListener listener) {
        this.mContext = context;

        this.mBaseAdParameter = requestParameters;

        this.mEventListener = listener;

        this.mExpireTime = requestParameters.mEexpireTime;
        this.mTimestamp = requestParameters.mTimestamp;

        this.weight = requestParameters.mWeight;
        this.sampleClassName = requestParameters.sampleClassName;
        this.sourceTag = requestParameters.sourceTag;

        this.SessionId = requestParameters.mSessionId;
    }

    private void startTimedLoad() {
        // Placement id comes from the ad_pid key of the request's class data; it also keys the
        // lifecycle listener removed in destroy and the pool entry in registerAd.
        mPlacementId = onParseJsonParameter(mBaseAdParameter.mClassData);

        if (TextUtils.isEmpty(mPlacementId)) {
            // No timer is armed and no request is marked on this path; the listener hears
            // onAdFailed unless the subclass consumes the error, and a failed fill is still
            // reported.
            fail(AdErrorCode.NETWORK_INVALID_PARAMETER);
            return;
        }

        this.onStarkAdReady();

        // The timer is armed before onStarkAdLoad, so a subclass that answers synchronously inside
        // it still finds a timer to cancel.
        scheduleTimeout();
        reportLoad();
        this.onStarkAdLoad();
    }

    public String getPlacementId() {
        return mPlacementId;
    }

    public void load() {
        startTimedLoad();
    }

    public void succeed(T rewardAd) {
        handleSuccess(rewardAd);
    }

    public void fail(AdErrorCode errorCode) {
        handleFailure(errorCode);

        // Reported after the listener is told; if the timeout already fired, the report is coded
        // as a timeout with this code as the reason.
        trackLoadFailure(errorCode);
    }

    @Override
    public void destroy() {
        // Flag first, so isValidAd turns false before the subclass tears down its ad.
        destroyed = true;
        releaseResources();
        StarkLifecycleManager.getInstance(mContext).removeLifecycleListener(getPlacementId());
    }

    @Override
    public String onParseJsonParameter(String jsonStr) {
        return parsePlacementId(jsonStr);
    }

    private String parsePlacementId(String jsonStr) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonStr);
        } catch (Exception ignored) {
        }
        // Null or malformed JSON gives an empty string, and optString also gives one when ad_pid
        // is missing, so both end in the invalid-parameter branch of startTimedLoad.
        return jsonObject == null ? "" : jsonObject.optString("ad_pid");
    }


    // Handlers
    private void handleFailure(AdErrorCode errorCode) {
        cancelTimeoutOnError(errorCode);

        // A true result means the subclass handled the error itself; the listener is then kept and
        // not notified.
        if (!onStarkAdError(errorCode)) {
            if (mEventListener != null) {
                mEventListener.onAdFailed(errorCode);
                // Dropped after one callback so a later success or timeout cannot deliver a second
                // result.
                mEventListener = null;
            }

        }
    }

    private void handleSuccess(T rewardAd) {
        // Expiry counts from the fill, not from the request; with mExpireTime 3600000, a fill at
        // time 1000 expires after 3601000.
        mBaseAdParameter.mTimestamp = System.currentTimeMillis();
        mTimestamp = mBaseAdParameter.mTimestamp;

        cancelTimeout();

        // The subclass builds the object passed on; this object may or may not be the one it
        // returns.
        BaseStaticRewardAd<T> staticRewardAd = onStarkAdSucceed(rewardAd);

        // always send the success log
        trackLoadSuccess(AdErrorCode.RESULT_0K);

        // Two cases skip the listener: the timeout already fired, or the listener was used up by
        // an earlier failure. For example, a 5000 ms timeout followed by a success at 7000 ms puts
        // the ad in the pool.
        if (!timedOut && mEventListener != null) {
            if (mEventListener != null) {
                mEventListener.onAdLoaded(staticRewardAd);
                mEventListener = null;
            }
            return;
        }
        // No listener is waiting for this ad any more, so keep it for later use.
        registerAd(staticRewardAd);
    }

    private void registerAd(BaseStaticRewardAd<T> staticRewardAd) {
        BaseStaticaAdsWrapper staticaAdsWrapper = new BaseStaticaAdsWrapper();
        staticaAdsWrapper.setStaticRewardAd(staticRewardAd);
        // The pool is keyed by position id and placement id, and the wrapper lets it hold reward
        // ads next to native and interstitial ones.
        AdPoolTertiary.getInstance().putAd(mBaseAdParameter.mAdPositionId, mPlacementId, staticaAdsWrapper);
    }

    private void releaseResources() {
        cancelTimeoutOnDestroy();
        onStarkAdDestroy();
    }

    // This cancels any pending timeouts.
    // Call whenever the ad request has finished or been cancelled prematurely.
    private void cancelTimeout() {
        mHandler.removeCallbacksAndMessages(null);
    }

    // This cancels any pending timeouts.
    // Call whenever the ad request has finished or been cancelled prematurely.
    private void cancelTimeoutOnError(AdErrorCode errorCode) {
        mHandler.removeCallbacksAndMessages(null);
    }

    // This cancels any pending timeouts.
    // Call only when the ad is being destroyed.
    private void cancelTimeoutOnDestroy() {
        mHandler.removeCallbacksAndMessages(null);
    }

    private void onLoadTimeout() {
        // Set before handleFailure so later reports see it. No fill report is sent here; a later
        // succeed or fail sends one coded NETWORK_TIMEOUT.
        timedOut = true;
        handleFailure(AdErrorCode.NETWORK_TIMEOUT);
    }

    // This is called when the Handler runs out of time.
    // We give the load a certain amount of time to complete. If it doesn't, it fails with a timeout.

    private void scheduleTimeout() {
        long timeout = mBaseAdParameter.mTimeout;
        // Clears any earlier timer first, so calling load again leaves one pending timeout;
        // postDelayed reads mTimeout in milliseconds.
        mHandler.removeCallbacksAndMessages(null);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onLoadTimeout();
            }
        }, timeout);
    }

    private void reportLoad() {
        sendLoadTrack();
    }

    private void sendLoadTrack() {
        // Marks the request as sent before the subclass starts loading.
        AdFillReport.markRequested(mBaseAdParameter);
    }

    private void trackLoadSuccess(AdErrorCode resultCode) {


        AdErrorCode errorCode = resultCode;
        String failReason = null;
        // For example, after a timeout a late success is reported with code NETWORK_TIMEOUT, the
        // code of RESULT_0K as the fail reason, and a fill count of 1.
        if (timedOut) {
            failReason = errorCode.code;
            errorCode = AdErrorCode.NETWORK_TIMEOUT;
        }

        EventDispatcher.enqueue(mContext, new AdFillReport(mBaseAdParameter.getTrackKey())
                .withParameterResult(mBaseAdParameter, errorCode, failReason)
                .withFillCount(1).withStyle(StarkAdType.TYPE_REWARD));
    }

    private void trackLoadFailure(AdErrorCode resultCode) {
        AdErrorCode errorCode = resultCode;
        String failReason = null;
        if (timedOut) {
            failReason = errorCode.code;
            errorCode = AdErrorCode.NETWORK_TIMEOUT;
        }
        EventDispatcher.enqueue(mContext, new AdFillReport(mBaseAdParameter.getTrackKey())
                .withParameterResult(mBaseAdParameter, errorCode, failReason)
                .withFillCount(0).withStyle(StarkAdType.TYPE_REWARD));
    }

    @Override
    public boolean isExpired() {
        //Check if the ad has expired
        final long now = System.currentTimeMillis();
        // now < mTimestamp treats a clock set backwards as expired; with mTimestamp 1000 and
        // mExpireTime 3600000, now 3601001 is expired and now 3601000 is not.
        return now < mTimestamp || (now - mTimestamp > mExpireTime);
    }

    public String getUnitId() {
        // These getters fall back to an empty string when no request parameter is set.
        return mBaseAdParameter != null ? mBaseAdParameter.mUnitId : "";
    }

    public String getAdPositionId() {
        return mBaseAdParameter != null ? mBaseAdParameter.mAdPositionId : "";
    }

    public String getOfferClass() {
        return mBaseAdParameter != null ? mBaseAdParameter.mClassName : "";
    }

    @Override
    public void recordImp() {
        // Tracking URLs go out before the impression event is queued.
        trackImpressionUrls();
        EventDispatcher.enqueue(mContext, new AdImpressionEvent(mBaseAdParameter.getTrackKey())
                .fillFromParameter(mBaseAdParameter, mAdId)
                .setAdType(StarkAdType.TYPE_REWARD));
    }

    @Override
    public void recordClick() {
        trackClickUrls();
        EventDispatcher.enqueue(mContext, new AdClickEvent(mBaseAdParameter.getTrackKey())
                .fillFromParameter(mBaseAdParameter, TextUtils.isEmpty(mAdId) ? "" : mAdId)
                .setAdType(StarkAdType.TYPE_REWARD));
    }

    /**
     * Sends the impression tracking URLs.
     */
    private void trackImpressionUrls() {
        // URLs are sent only when the list is non-empty, each list under its own tracking type.
        if (mBaseAdParameter.impressionTacking != null) {
            ArrayList<String> impUrls = (ArrayList<String>) mBaseAdParameter.impressionTacking;

            if (impUrls != null && !impUrls.isEmpty()) {
                TrackingSender.sendTrackingUrl(impUrls, mContext, null, TrackingSender.impressionType());
            }
        }
    }

    private void trackClickUrls() {
        if (mBaseAdParameter.clickTracking != null) {
            ArrayList<String> clickUrls = (ArrayList<String>) mBaseAdParameter.clickTracking;

            if (clickUrls != null && !clickUrls.isEmpty()) {
                TrackingSender.sendTrackingUrl(clickUrls, mContext, null, TrackingSender.clickType());
            }
        }
    }

    public Singleton.SingletonType getSingletonType() {
        // The singleton type is looked up from the sample class name copied from the request in
        // the constructor.
        return Singleton.getSingletonType(sampleClassName);
    }

    @Override
    public void notifyAdDismissed() {
        // Base dismissal runs first, then the close event is queued and the lifecycle listener is
        // removed, as destroy also does.
        super.notifyAdDismissed();


        EventDispatcher.enqueue(mContext, new AdCloseEvent(mBaseAdParameter.getTrackKey())
                .fillFromParameter(mBaseAdParameter, mAdId)
                .setAdType(StarkAdType.TYPE_REWARD));

        StarkLifecycleManager.getInstance(mContext).removeLifecycleListener(getPlacementId());
    }

}
