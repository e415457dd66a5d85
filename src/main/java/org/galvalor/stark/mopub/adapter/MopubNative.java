/*
 * Plugs MoPub static native ads into the Stark ad framework. Each loadAd call builds a
 * SingleNativeLoader, which registers with MoPubStarkInit. If the MoPub SDK is not yet
 * initialized, a load starts SDK initialization and the real request is issued later from the
 * observer's update(). Otherwise the request is made at once. A loaded NativeAd is wrapped in
 * MopubStaticNativeAd, which copies its text, image and rating fields into the framework's content
 * builder and turns MoPub impression and click events into framework notifications. MoPub failure
 * codes are translated into AdErrorCode values before the loader fails.
 */
package org.galvalor.stark.mopub.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.mopub.common.MoPub;
import com.mopub.nativeads.BaseNativeAd;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.StaticNativeAd;

import java.util.EnumSet;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.StarkGlobalParameter;
import org.galvalor.stark.core.natives.AbstractNativeAdLoader;
import org.galvalor.stark.core.natives.BaseStaticNativeAd;
import org.galvalor.stark.core.natives.CustomEventNativeListener;
import org.galvalor.stark.core.natives.NativeRequestParameter;
import org.galvalor.stark.core.natives.NativeStaticViewHolder;
import org.galvalor.stark.core.natives.impression.ImpressionInterface;
import org.galvalor.stark.core.natives.impression.ImpressionTracker;
import org.galvalor.stark.mopub.adapter.init.MoPubStarkInit;
import org.galvalor.stark.mopub.adapter.opt.MpOptHelper;
import org.galvalor.stark.mopub.adapter.opt.MpPost;
import org.galvalor.stark.openapi.StarkAdType;
import org.galvalor.stark.openapi.StarkLifecycleManager;

public class MopubNative extends BaseCustomNetWork<NativeRequestParameter, CustomEventNativeListener> {
    public static final String ADMOB_TYPE_BANNER = "2";
    public static final String MOPUB_TYPE = "Mopub_type";
    public static final String MOPUB_TYPE_BANNER = "1";
    public static final String MOPUB_TYPE_NATIVE = "0";
    protected static final String TAG = "Stark.MopubNative";
    private static final boolean DEBUG = false;

    @Override
    public boolean isSupport() {
        // Probes the classpath for the MoPub native SDK. Catching Throwable also turns linkage
        // errors into false, so the adapter reports itself unsupported instead of throwing when
        // the SDK is absent.
        try {
            if (Class.forName("com.mopub.nativeads.NativeAd") != null) {
                return true;
            }
        } catch (Throwable e) {
        }
        return false;
    }

    @Override
    public void destroy() {
    }

    @Override
    public void init(Context context) {
        super.init(context);
        // Registration uses the application object from StarkGlobalParameter, not the context
        // passed in.
        MpOptHelper.register(StarkGlobalParameter.getApplication());
    }

    @Override
    public void loadAd(Context context, NativeRequestParameter nativeRequestParameter, CustomEventNativeListener customEventNativeListener) throws JSONException {
        // A fresh loader is built per request, so its loading and retry flags are never shared
        // between requests.
        new SingleNativeLoader(context, nativeRequestParameter, customEventNativeListener).load();
    }

    @Override
    public String getSourceParseTag() {
        return "mp";
    }

    @Override
    public String getSourceTag() {
        return "mp";
    }

    /**
     * Framework-facing wrapper around one MoPub NativeAd. setContentNative fills the content
     * fields and hooks MoPub events, onPrepare binds the main view, and a click or onDestroy
     * clears the MpPost helper.
     */
    private static class MopubStaticNativeAd extends BaseStaticNativeAd<NativeAd> implements ImpressionInterface {
        private boolean isCheckView;
        private boolean isValidClick;

        private Context context;
        private MpPost mMpPost;
        private NativeAd mNativeAd;
        private ImpressionTracker mImpressionTracker;

        public MopubStaticNativeAd(Context context, AbstractNativeAdLoader<NativeAd> abstractNativeAdLoader, NativeAd nativeAd) {
            super(context, abstractNativeAdLoader, nativeAd);
            this.isCheckView = false;
            this.context = context;
            mNativeAd = nativeAd;
            mMpPost = new MpPost();
        }

        @Override
        public void clear(View view) {
            super.clear(view);
            if (mImpressionTracker != null) {
                mImpressionTracker.clear();
            }
        }

        @Override
        protected void onPrepare(@NonNull NativeStaticViewHolder nativeStaticViewHolder, @NonNull List<? extends View> list) {
            // Without an ad or a main view there is nothing for MoPub to track, so no binding
            // happens.
            if (mNativeAd == null || nativeStaticViewHolder.getMainView() == null) {
                return;
            }
            // AdChoicesBinder receives the main and icon image URLs before MoPub prepares the
            // view, so both binder steps and the prepare call work on the same holder.
            AdChoicesBinder adChoicesBinder = new AdChoicesBinder(getContext(), nativeStaticViewHolder, mNativeAd);
            adChoicesBinder.mopubNativePrepare(getMainImageUrl(), getIconImageUrl());
            adChoicesBinder.nativeAdPrepare(getMainImageUrl(), getIconImageUrl());
            // Registers the main view with MoPub, so the impression and click listener installed
            // in wrapNativeAd fires for this view.
            mNativeAd.prepare(nativeStaticViewHolder.getMainView());
        }

        @Override
        public void onSupplementImpressionTracker(NativeStaticViewHolder nativeStaticViewHolder, List<? extends View> list) {
            super.onSupplementImpressionTracker(nativeStaticViewHolder, list);
            if (nativeStaticViewHolder.getMainView() == null) {
                return;
            }
        }

        @Override
        protected void onDestroy() {
            mMpPost.clearIfNeed();
        }

        @Override
        public int getImpressionMinPercentageViewed() {
            return 0;
        }

        @Override
        public int getImpressionMinTimeViewed() {
            return 0;
        }

        @Override
        public boolean isImpressionRecorded() {
            return false;
        }

        @Override
        public void setImpressionRecorded() {

        }

        @Override
        public void recordImpression(final View rootView) {
            // Impressions reach the framework through this method and also through MoPub's
            // onImpression callback in wrapNativeAd.
            notifyAdImpressed();
        }

        @Override
        public void setContentNative(NativeAd nativeAd) {
            mNativeAd = nativeAd;
            BaseNativeAd baseNativeAd = mNativeAd.getBaseNativeAd();
            // The cast depends on startLoad registering only a MoPubStaticNativeAdRenderer, whose
            // loaded ads carry StaticNativeAd data.
            StaticNativeAd staticNativeAd = (StaticNativeAd) baseNativeAd;
            String callToAction = staticNativeAd.getCallToAction();
            String text = staticNativeAd.getText();
            String title = staticNativeAd.getTitle();
            String iconImageUrl = staticNativeAd.getIconImageUrl();
            String mainImageUrl = staticNativeAd.getMainImageUrl();
            Double starRating = staticNativeAd.getStarRating();
            // Copies into the framework content the fields that match the desired assets requested
            // in startLoad.
            BaseStaticNativeAd.NativeContentBuilder.Companion.Builder(this)
                    .setText(text)
                    .setCallToAction(callToAction)
                    .setTitle(title)
                    .setIconImageUrl(iconImageUrl)
                    .setMainImageUrl(mainImageUrl)
                    .setStarRating(starRating)
                    .setDelay()
                    .build();
            wrapNativeAd(baseNativeAd, staticNativeAd);
        }

        private void wrapNativeAd(BaseNativeAd baseNativeAd, StaticNativeAd staticNativeAd) {
            // Replaces any earlier listener on this NativeAd, so each setContentNative call points
            // MoPub events at this wrapper.
            mNativeAd.setMoPubNativeEventListener(new NativeAd.MoPubNativeEventListener() {
                @Override
                public void onImpression(View view) {
                    notifyAdImpressed();
                }

                @Override
                public void onClick(View view) {
                    notifyAdClicked();
                    // A click also clears the MpPost helper, just as onDestroy does.
                    mMpPost.clearIfNeed();
                }
            });
            setRealPlacementId(getPlacementId());
            // Tags the load with class name mpn, marks it as not a mob-ads native, and marks it as
            // banner type.
            correctData("mpn", false,
                    true);
        }

        private void correctData(String realClassName, boolean isMobAds, boolean isBannerType) {
            // Writes the class name into the loader's shared load record as well as into this ad,
            // so both report the same source.
            getAbstractNativeAdLoader().getMLoadAdBase().realClassName = realClassName;
            setRealNativeType(realClassName);
            setNative(isMobAds);
            setBanner(isBannerType);
        }

        private boolean isViewListEmpty(List<View> list) {
            return list != null && list.size() > 0;
        }

        private boolean isResponseClick(View clickView, List<View> list) {
            if (clickView != null) {
                for (View listItem : list) {
                    if (!(listItem instanceof ViewGroup)) {
                        int targetId = clickView.getId();
                        int itemId = listItem.getId();
                        if (targetId == itemId) {
                            if (!this.isValidClick) {
                                this.isValidClick = true;
                            }
                            return true;
                        }
                    }
                }
            }
            return false;
        }

        private boolean isResponseMediaViewClick(View clickView, List<View> list) {
            if (clickView != null) {
                for (View video : list) {
                    int targetId = clickView.getId();
                    int itemId = video.getId();
                    if (targetId == itemId) {
                        if (!this.isValidClick) {
                            this.isValidClick = true;
                        }
                        return true;
                    }
                }
            }
            return false;
        }

    }


    /**
     * Registers itself as an observer of MoPubStarkInit in the constructor, and leaves at destroy.
     * A load requested before the SDK is initialized is then started from update().
     */
    private static class SingleNativeLoader extends AbstractNativeAdLoader<NativeAd> implements MoPubNative.MoPubNativeNetworkListener, Observer {
        private Context mContext;
        private MoPubNative moPubNative;
        /**
         * Set when a load is requested. Cleared once a request starts, a result arrives or the
         * loader is destroyed. update() starts a load only while it is set.
         */
        private boolean retryLoad;

        /**
         * True from makeRequest until onNativeLoad or onNativeFail, which keeps onStarkAdLoad from
         * issuing a second request.
         */
        private boolean isLoading;


        public SingleNativeLoader(Context context, NativeRequestParameter nativeRequestParameter, CustomEventNativeListener customEventNativeListener) {
            super(context, nativeRequestParameter, customEventNativeListener);
            this.mContext = context;
            // From here on the loader hears every MoPubStarkInit notification until
            // onStarkAdDestroy removes it.
            MoPubStarkInit.getInstance().addObservers(this);
        }

        @Override
        public void onStarkAdReady() {
            super.onStarkAdReady();
            // startLoad dereferences this MoPubNative, so onStarkAdReady must run before any load
            // starts.
            moPubNative = new MoPubNative(getMContext(), getPlacementId(), this);
        }

        @Override
        public StarkAdType onStarkAdStyle() {
            return StarkAdType.TYPE_NATIVE;
        }

        @Override
        public void onStarkAdLoad() {
            // Marks the load as pending, so an init notification that arrives later starts it.
            this.retryLoad = true;
            if (!MoPub.isSdkInitialized()) {
                final Activity mainActivity = StarkLifecycleManager.getInstance(mContext).getMainActivity();
                if (mainActivity == null) {
                    // Without an activity MoPub cannot be initialized. The pending flag is dropped
                    // before failing, so a later update() does not load anyway.
                    this.retryLoad = false;
                    fail(AdErrorCode.CONTEXT_ERROR);
                    return;
                }
                // Initialization finishes asynchronously. The request is made from update() once
                // MoPubStarkInit notifies its observers.
                MoPubStarkInit.getInstance().init(mainActivity, getPlacementId());
            } else {
                // If a request is in flight or the init flag is not yet set, the call returns with
                // retryLoad still true, leaving the load to the next update().
                if (isLoading || !MoPubStarkInit.isInitAfterOneMinute) {
                    return;
                }
                startLoad();
            }
        }

        public void startLoad() {
            // The renderer is built with a null view binder. It is registered so that MoPubNative
            // can deliver StaticNativeAd results.
            MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer = new MoPubStaticNativeAdRenderer(
                    null
            );
            moPubNative.registerAdRenderer(moPubStaticNativeAdRenderer);
            // Requests exactly the assets that setContentNative reads back: title, text, call to
            // action, main image, icon and star rating.
            EnumSet<RequestParameters.NativeAdAsset> desiredAssets = EnumSet
                    .of(RequestParameters.NativeAdAsset.TITLE,
                            RequestParameters.NativeAdAsset.TEXT,
                            RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT,
                            RequestParameters.NativeAdAsset.MAIN_IMAGE,
                            RequestParameters.NativeAdAsset.ICON_IMAGE,
                            RequestParameters.NativeAdAsset.STAR_RATING
                    );
            RequestParameters requestParameters = new RequestParameters.Builder()
                    .desiredAssets(desiredAssets)
                    .build();
            // Set before the request is issued, so any onStarkAdLoad from this point returns
            // early.
            isLoading = true;
            moPubNative.makeRequest(requestParameters);
        }

        @Override
        public BaseStaticNativeAd<NativeAd> onStarkAdSucceed(NativeAd nativeAd) {
            // Each successful NativeAd becomes a new wrapper tied to this loader, which
            // correctData later reaches through getMLoadAdBase.
            return new MopubStaticNativeAd(getMContext(), this, nativeAd);
        }

        @Override
        public void onStarkAdDestroy() {
            // Clearing retryLoad and leaving the observer list keep a late init notification from
            // starting a request after destruction.
            retryLoad = false;
            MoPubStarkInit.getInstance().deleteObserver(this);
            if (moPubNative != null) {
                moPubNative.destroy();
            }
        }

        @Override
        public void onNativeLoad(NativeAd nativeAd) {
            isLoading = false;
            retryLoad = false;
            // Results are dropped when onStarkAdReady never created a MoPubNative.
            if (moPubNative == null) {
                return;
            }
            // A null ad is reported as no fill, not as success.
            if (nativeAd != null) {
                succeed(nativeAd);
            } else {
                fail(AdErrorCode.NETWORK_NO_FILL);
            }

        }

        @Override
        public void onNativeFail(NativeErrorCode nativeErrorCode) {
            isLoading = false;
            retryLoad = false;
            if (moPubNative == null) {
                return;
            }
            AdErrorCode targetCode;
            // Translates MoPub codes into framework codes and folds several into one. For example,
            // INVALID_RESPONSE, NETWORK_INVALID_STATE, UNEXPECTED_RESPONSE_CODE and
            // SERVER_ERROR_RESPONSE_CODE all become SERVER_ERROR, while a null or unlisted code
            // becomes UNSPECIFIED.
            if (nativeErrorCode == null) {
                targetCode = AdErrorCode.UNSPECIFIED;
            } else if (nativeErrorCode == NativeErrorCode.EMPTY_AD_RESPONSE) {
                targetCode = AdErrorCode.NETWORK_RETURN_NULL_RESULT;
            } else if (nativeErrorCode == NativeErrorCode.IMAGE_DOWNLOAD_FAILURE) {
                targetCode = AdErrorCode.IMAGE_DOWNLOAD_FAILURE;
            } else if (nativeErrorCode == NativeErrorCode.CONNECTION_ERROR) {
                targetCode = AdErrorCode.CONNECTION_ERROR;
            } else if ((nativeErrorCode == NativeErrorCode.INVALID_REQUEST_URL)
                    || (nativeErrorCode == NativeErrorCode.NETWORK_INVALID_REQUEST)) {
                targetCode = AdErrorCode.NETWORK_INVALID_REQUEST;
            } else if (nativeErrorCode == NativeErrorCode.NETWORK_TIMEOUT) {
                targetCode = AdErrorCode.NETWORK_TIMEOUT;
            } else if (nativeErrorCode == NativeErrorCode.NETWORK_NO_FILL) {
                targetCode = AdErrorCode.NETWORK_NO_FILL;
            } else if ((nativeErrorCode == NativeErrorCode.NETWORK_INVALID_STATE)
                    || (nativeErrorCode == NativeErrorCode.INVALID_RESPONSE)
                    || (nativeErrorCode == NativeErrorCode.UNEXPECTED_RESPONSE_CODE)) {
                targetCode = AdErrorCode.SERVER_ERROR;
            } else if (nativeErrorCode == NativeErrorCode.NATIVE_RENDERER_CONFIGURATION_ERROR) {
                targetCode = AdErrorCode.NATIVE_RENDERER_CONFIGURATION_ERROR;
            } else if ((nativeErrorCode == NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR)
                    || (nativeErrorCode == NativeErrorCode.NATIVE_ADAPTER_NOT_FOUND)) {
                // Adapter configuration errors and a missing adapter both map to
                // NATIVE_ADAPTER_NOT_FOUND.
                targetCode = AdErrorCode.NATIVE_ADAPTER_NOT_FOUND;
            } else if (nativeErrorCode == NativeErrorCode.SERVER_ERROR_RESPONSE_CODE) {
                targetCode = AdErrorCode.SERVER_ERROR;
            } else {
                targetCode = AdErrorCode.UNSPECIFIED;
            }
            fail(targetCode);

        }

        @Override
        public void update(Observable o, Object arg) {
            // Every MoPubStarkInit notification lands here. The flag is consumed, so one pending
            // load starts at most one request, and a notification with nothing pending is ignored.
            if (retryLoad) {
                retryLoad = false;
                startLoad();
            }
        }

        @Override
        public boolean onStarkAdError(AdErrorCode adErrorCode) {
            return false;
        }
    }

}
