/*
 * Adapts the Facebook ads SDK's native ads to the Stark custom network base. loadAd builds a
 * FaceBookNativeLoader. The loader creates a NativeAd in onStarkAdReady, then checks the
 * FbSourceHelper throttles and starts the SDK load in onStarkAdLoad. SDK results become
 * AdErrorCode failures or a success, and on success the NativeAd is wrapped in FbStaticNativeAd;
 * the loader forwards later SDK click and impression callbacks to that wrapper. When a view holder
 * is prepared, the wrapper fills in media, AdChoices and icon views and registers the click views
 * with the SDK. It can also lay a transparent view over the ad for a configured number of
 * milliseconds, so taps in that window are swallowed.
 */
package org.galvalor.stark.facebook.adapter;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;

import java.util.List;

import org.json.JSONException;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.bodensee.BaseAnalyze;
import org.galvalor.stark.core.natives.AbstractNativeAdLoader;
import org.galvalor.stark.core.natives.BaseStaticNativeAd;
import org.galvalor.stark.core.natives.CustomEventNativeListener;
import org.galvalor.stark.core.natives.NativeRequestParameter;
import org.galvalor.stark.core.natives.NativeStaticViewHolder;
import org.galvalor.stark.facebook.analyze.FacebookAnalyzeImpl;
import org.galvalor.stark.facebook.opt.FCROptConfig;
import org.galvalor.stark.facebook.opt.FbSourceHelper;
import org.galvalor.stark.openapi.StarkAdType;

/**
 * Holds only the loader from the latest loadAd call; destroy acts on that one alone.
 */
public class FacebookNative extends BaseCustomNetWork<NativeRequestParameter, CustomEventNativeListener> {

    private static final String TAG = "Stark.FacebookNative";
    private static final boolean DEBUG = false;
    private FaceBookNativeLoader mFaceBookNativeLoader;

    @Override
    public void init(final Context context) {
        super.init(context);
        // Registers FacebookAnalyzeImpl under the key "FacebookNative" in the shared BaseAnalyze
        // cache each time the network is initialised.
        BaseAnalyze.canAnalyzeCache.put("FacebookNative", FacebookAnalyzeImpl.class);
    }

    @Override
    public String getSourceParseTag() {
        return "an";
    }

    @Override
    public String getSourceTag() {
        return "an";
    }

    @Override
    public void destroy() {
        if (null != mFaceBookNativeLoader) {
            mFaceBookNativeLoader.destroy();
        }
    }

    @Override
    public void loadAd(final Context context, final NativeRequestParameter adBase, final CustomEventNativeListener
            customEventNativeListener) throws JSONException {
        mFaceBookNativeLoader = new FaceBookNativeLoader(context, adBase, customEventNativeListener);
        mFaceBookNativeLoader.load();
    }

    @Override
    public boolean isSupport() {
        try {
            // Class.forName never returns null, so this is true whenever the SDK class can be
            // loaded; a missing class or a linkage error is caught and gives false.
            return Class.forName("com.facebook.ads.NativeAd") != null;
        } catch (Throwable e) {
            // continue regardless of exception
        }
        return false;
    }

    static class FbStaticNativeAd extends BaseStaticNativeAd<NativeAd> {
        private static final String TAG = "Stark.FbStaticNativeAd";

        private Context mContext;
        private MediaView mediaView;
        private AdIconView adIconView;
        private NativeAd mNativeAd;

        /**
         * Length of the tap-blocking window in ms. The constructor replaces the 1000 default with
         * FCROptConfig's value for this unit, and a value of zero or less turns the barrier off.
         */
        private long mClickDelayTime = 1000;
        /**
         * The overlay that swallows taps; it is rebuilt on each prepare and nulled in onDestroy.
         */
        private View barrierView = null;
        /**
         * Set to the current time whenever a barrier is set up.
         */
        private long barrierTime = 0L;
        /**
         * The pending task that attaches the barrier to the ad view; it is kept so a later prepare
         * or the removal timer can cancel it before it runs.
         */
        private Runnable mCoverRunnable = null;
        /**
         * In this class the handler only carries the delayed barrier removal, so clearing all its
         * messages cancels exactly that timer.
         */
        private Handler mMainHandler = new Handler(Looper.getMainLooper());

        public FbStaticNativeAd(Context context, AbstractNativeAdLoader<NativeAd> loader, NativeAd ad) {
            super(context, loader, ad);
            mNativeAd = ad;
            mContext = context;
            mClickDelayTime = FCROptConfig.getInstance(mContext).getFCDMS(getUnitId());
        }

        @Override
        public boolean isExpired() {
            // The SDK's invalidation flag decides expiry; the base rule applies only when there is
            // no NativeAd.
            if (mNativeAd != null) {
                return mNativeAd.isAdInvalidated();
            }
            return super.isExpired();
        }

        @Override
        public void setContentNative(NativeAd ad) {
            // Copies the call-to-action, body text and headline from the SDK ad into this wrapper,
            // flagged as native rather than banner.
            NativeContentBuilder.Companion.Builder(this)
                    .setCallToAction(ad.getAdCallToAction())
                    .setText(ad.getAdBodyText())
                    .setTitle(ad.getAdHeadline())
                    .setBanner(false)
                    .setNative(true)
                    .build();
        }

        @Override
        protected void onPrepare(NativeStaticViewHolder staticViewHolder, List<? extends View> clickViews) {
            // Any exception ends preparation quietly: views added before it stay in place, but SDK
            // registration or the barrier may be skipped.
            try {
                if (staticViewHolder.getMediaView() != null) {
                    // A fresh MediaView is made on each prepare. When the holder has no media
                    // container the field keeps its earlier value, null on a first prepare, and
                    // that is what the SDK receives.
                    mediaView = new MediaView(mContext);
                    staticViewHolder.getMediaView().addMediaView(mediaView, staticViewHolder, null);
                }

                // Add the AdChoices icon
                if (null != staticViewHolder.getAdChoiceViewGroup() && staticViewHolder.getAdChoiceViewGroup() instanceof
                        ViewGroup) {
                    staticViewHolder.getAdChoiceViewGroup().removeAllViews();
                    AdChoicesView adChoicesView = new AdChoicesView(mContext, mNativeAd, true);
                    addAdChoiceView(staticViewHolder, adChoicesView);
                }

                if (null != staticViewHolder.getAdIconView()) {
                    // The icon view follows the same pattern as the media view: it is created only
                    // when the holder has a place for it.
                    adIconView = new AdIconView(mContext);
                    staticViewHolder.getAdIconView().addAIconView(adIconView, staticViewHolder, null);
                }
                // clickViews decides what the SDK makes clickable. Null uses the holder's own view
                // list, an empty list uses the overload without a list, and a non-empty list
                // registers just those views.
                if (clickViews == null) {
                    List viewList = staticViewHolder.getViews();
                    mNativeAd.registerViewForInteraction(staticViewHolder.getMainView(), mediaView, adIconView,
                            viewList);
                } else {
                    if (clickViews.isEmpty()) {
                        mNativeAd.registerViewForInteraction(staticViewHolder.getMainView(), mediaView, adIconView);
                    } else {
                        mNativeAd.registerViewForInteraction(staticViewHolder.getMainView(), mediaView, adIconView,
                                (List) clickViews);
                    }
                }
                // The barrier is set up last, after the SDK has registered the views; each prepare
                // restarts its timer.
                addCoverViewIfNeed(staticViewHolder.getMainView());
            } catch (Exception e) {
                return;
            }
        }

        private void addAdChoiceView(NativeStaticViewHolder nativeViewHolder, View adChoicesView) {
            if (adChoicesView == null || nativeViewHolder.getAdChoiceViewGroup() == null) {
                return;
            }
            // The container is cleared before adding, so repeated prepares leave one AdChoices
            // view.
            final ViewGroup viewGroup = nativeViewHolder.getAdChoiceViewGroup();
            viewGroup.removeAllViews();
            viewGroup.addView(adChoicesView);
            if (viewGroup instanceof FrameLayout) {
                // addView without params gives the child the FrameLayout's default params, so this
                // cast holds; gravity END pins the icon to the trailing edge.
                final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) adChoicesView
                        .getLayoutParams();
                layoutParams.gravity = Gravity.END;
                nativeViewHolder.getAdChoiceViewGroup().requestLayout();
            }
        }

        /**
         * Returns the highest child elevation, starting from 0 so negative elevations never win.
         * Below Lollipop, with no children, or on any exception it returns 0. For example,
         * children at 2, 8 and 4 give 8.
         */
        private float getMaxElevation(final ViewGroup viewGroup) {
            float max = 0;
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (viewGroup == null || viewGroup.getChildCount() <= 0) {
                        return max;
                    }
                    int n = viewGroup.getChildCount();
                    for (int i = 0; i < n; i++) {
                        View child = viewGroup.getChildAt(i);
                        float cha = child.getElevation();
                        if (cha > max) {
                            max = cha;
                        }
                    }
                    return max;
                }
            } catch (Exception e) {

            }
            return max;
        }

        /**
         * Covers the ad's main view with a clickable empty view for mClickDelayTime ms. Attachment
         * is posted to the view, and removal is posted to the main handler.
         */
        private void addCoverViewIfNeed(final View adMainView) {
            if (adMainView == null) {
                return;
            }
            if (mClickDelayTime <= 0) { // 如果mClickDelayTime小于等于0时什么也不做
                return;
            }
            barrierTime = System.currentTimeMillis();
            // The main view itself serves as the container. If it is not a ViewGroup this cast
            // throws before the try, and onPrepare's catch absorbs the exception.
            final ViewGroup adMainViewParent = (ViewGroup) adMainView;
            try {
                float elevation = 0;
                // On a repeat prepare the old barrier is detached and its elevation kept, so the
                // new barrier starts at the same height.
                if (null != barrierView) {
                    // 记录原有的elevation，塞到barrierView里面
                    barrierView.setClickable(false);
                    adMainViewParent.removeView(barrierView);
                    if (barrierView.getParent() != null) {
                        ((ViewGroup) barrierView.getParent()).removeView(barrierView);
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        elevation = barrierView.getElevation();
                    }
                }

                barrierView = new View(mContext);

                // With no earlier elevation, the barrier takes the highest child elevation so it
                // is not drawn under raised children; being added last also places it on top among
                // equal elevations.
                if (elevation == 0) {
                    elevation = getMaxElevation(adMainViewParent);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    barrierView.setElevation(elevation);
                }
                // The empty listener makes the view clickable, so it consumes taps that would
                // otherwise reach the ad views beneath it.
                barrierView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });

                if (null != barrierView) {
                    // Cancels an attach task from an earlier prepare that has not run yet.
                    if (mCoverRunnable != null) {
                        adMainViewParent.removeCallbacks(mCoverRunnable);
                    }
                    // Posting to the view defers the attach to the main thread, by when the view's
                    // size is usually known. The barrier is sized to the view, and a 0 width or
                    // height falls back to the layout params the main view itself carries.
                    mCoverRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if (barrierView != null) {
                                adMainViewParent.removeView(barrierView);
                                if (barrierView.getParent() == null) {
                                    try {
                                        // 设置覆盖在上面
                                        if (adMainViewParent.getWidth() != 0
                                                && adMainViewParent.getHeight() != 0) {
                                            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                                                    adMainViewParent.getWidth(), adMainViewParent
                                                    .getHeight());
                                            adMainViewParent.addView(barrierView, lp);
                                        } else {
                                            adMainViewParent.addView(barrierView, adMainView.getLayoutParams());
                                        }
                                    } catch (Throwable e) {

                                    }
                                }
                            }
                        }
                    };
                    adMainViewParent.post(mCoverRunnable); // 将被覆盖view放入主线程中
                }

                // Remove the click barrier once the delay has passed
                mMainHandler.removeCallbacksAndMessages(null);
                // Drops any earlier removal timer, then removes the barrier and cancels any unrun
                // attach task mClickDelayTime ms from now. For example, with 1000, taps in the
                // first second after prepare hit the barrier.
                mMainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (adMainViewParent != null && null!=barrierView) {
                            adMainViewParent.removeCallbacks(mCoverRunnable);
                            adMainViewParent.removeView(barrierView);
                        }
                    }
                }, mClickDelayTime);

            } catch (Exception e) {
                // On failure, undoes whatever part of the setup ran: the pending timer, the
                // attached barrier and the queued attach task.
                if (mMainHandler != null) {
                    mMainHandler.removeCallbacksAndMessages(null);
                }
                if (adMainViewParent != null) {
                    if (barrierView != null) {
                        adMainViewParent.removeView(barrierView);
                    }
                    if (mCoverRunnable != null) {
                        adMainViewParent.removeCallbacks(mCoverRunnable);
                    }
                }
                return;
            }
        }

        @Override
        protected void onDestroy() {
            // The wrapper owns the SDK ad's teardown; the loader's own destroy hook is empty.
            if (mNativeAd != null) {
                mNativeAd.setAdListener(null);
                mNativeAd.destroy();
            }
            // Cancels a pending barrier removal. An attach task still queued on the view then
            // finds barrierView null and does nothing.
            mMainHandler.removeCallbacksAndMessages(null);

            if (barrierView != null) {
                barrierView = null;
            }
        }
    }

    /**
     * One loader serves one loadAd call. It owns the SDK NativeAd until success hands it to the
     * wrapper, and it routes SDK events to the wrapper.
     */
    static class FaceBookNativeLoader extends AbstractNativeAdLoader<NativeAd> {
        private static final String TAG = "Stark.FaceBookNativeLoader";
        private NativeAd mFbNativeAd;
        /**
         * Set when the load succeeds; until then the listener drops click and impression events.
         */
        private FbStaticNativeAd mFbStaticNativeAd;
        private NativeRequestParameter mLoadAdBase;
        private Context mContext;

        public FaceBookNativeLoader(Context context, NativeRequestParameter adBase, CustomEventNativeListener
                customEventNativeListener) {
            super(context, adBase, customEventNativeListener);
            this.mLoadAdBase = adBase;
            this.mContext = context;
        }

        @Override
        public void onStarkAdReady() {
            super.onStarkAdReady();
            // The SDK ad object exists from here on. onStarkAdLoad uses it without a null check,
            // so this step must run first.
            mFbNativeAd = new NativeAd(mContext, mLoadAdBase.getPlacementId());
        }

        @Override
        public void onStarkAdLoad() {
            // FbSourceHelper's static state is shared with the rewarded adapter, so a throttle
            // tripped by either format blocks both; a false result fails at once without calling
            // the SDK.
            if (!FbSourceHelper.isOverTooFrequentProtection()) {
                fail(AdErrorCode.SOURCE_IN_TOO_FREQUENT_PROTECTION);
                return;
            }
            if (!FbSourceHelper.isOverLoadIntervalLimit()) {
                fail(AdErrorCode.SOURCE_IN_INTERVAL_LIMIT);
                return;
            }
            mFbNativeAd.setAdListener(new NativeAdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    // SDK codes not listed stay UNSPECIFIED. The internal and server cases fail
                    // and return directly, which gives the same single fail call as the cases that
                    // break.
                    AdErrorCode adErrorCode = AdErrorCode.UNSPECIFIED;

                    switch (adError.getErrorCode()) {
                        case AdError.NO_FILL_ERROR_CODE:
                            adErrorCode = AdErrorCode.NETWORK_NO_FILL;
                            break;
                        case AdError.CONNECTION_FAILURE_ERROR_CODE:
                            adErrorCode = AdErrorCode.CONNECTION_ERROR;
                            break;
                        case AdError.LOAD_TOO_FREQUENTLY_ERROR_CODE:
                            adErrorCode = AdErrorCode.LOAD_TOO_FREQUENTLY;
                            // Records the SDK's rate-limit reply so FbSourceHelper's frequency
                            // guard can hold back later loads.
                            FbSourceHelper.setLoadedTooFrequently();
                            break;
                        case AdError.INTERNAL_ERROR_CODE:
                            adErrorCode = AdErrorCode.INTERNAL_ERROR;
                            fail(adErrorCode);
                            return;
                        case AdError.SERVER_ERROR_CODE:
                            adErrorCode = AdErrorCode.SERVER_ERROR;
                            fail(adErrorCode);
                            return;
                        default:
                            break;
                    }
                    fail(adErrorCode);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    if (ad == null) {
                        fail(AdErrorCode.UNSPECIFIED);
                    } else {
                        // Passes the loader's own NativeAd, not the callback argument.
                        succeed(mFbNativeAd);
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {
                    if (null != mFbStaticNativeAd) {
                        mFbStaticNativeAd.notifyAdClicked();
                    }
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    if (null != mFbStaticNativeAd) {
                        mFbStaticNativeAd.notifyAdImpressed();
                    }
                }

                @Override
                public void onMediaDownloaded(Ad ad) {

                }

            });
            mFbNativeAd.loadAd();
            // The load time is stamped once the request has started, and the interval check on the
            // next load reads it.
            FbSourceHelper.setSourceLoadTime();
        }

        @Override
        public BaseStaticNativeAd<NativeAd> onStarkAdSucceed(NativeAd ad) {
            // Kept so the SDK listener can forward clicks and impressions to the wrapper handed
            // out for this load.
            mFbStaticNativeAd = new FbStaticNativeAd(mContext, this, ad);
            return mFbStaticNativeAd;
        }

        @Override
        public boolean onStarkAdError(AdErrorCode error) {
            return false;
        }

        @Override
        public StarkAdType onStarkAdStyle() {
            return StarkAdType.TYPE_NATIVE;
        }

        @Override
        public void onStarkAdDestroy() {

        }

    }

}
