/*
 * Loads a Smaato 300x250 medium-rectangle banner and passes it through the Stark native-ad
 * pipeline. loadAd builds a SmaatoAdLoader. Its onStarkAdLoad writes IAB consent flags, sets the
 * publisher id from manifest metadata and the placement as adspace id on a BannerView, then starts
 * an async load. The SDK listener turns the banner status into fail or succeed, and
 * onStarkAdSucceed wraps the loaded view in a SmaatoStaticBannerAd. That wrapper places the view
 * into the host's ad-choice FrameLayout and reports landing-page opens as clicks, and destroy
 * calls run from adapter to loader to wrapper to BannerView.
 */
package org.galvalor.stark.smaato.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.smaato.soma.AdDimension;
import com.smaato.soma.AdDownloaderInterface;
import com.smaato.soma.AdListenerInterface;
import com.smaato.soma.BannerStateListener;
import com.smaato.soma.BannerView;
import com.smaato.soma.BaseView;
import com.smaato.soma.ReceivedBannerInterface;
import com.smaato.soma.bannerutilities.constant.BannerStatus;

import java.util.List;

import org.json.JSONException;
import org.galvalor.stark.common.AppUtils;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.StarkGlobalParameter;
import org.galvalor.stark.core.natives.AbstractNativeAdLoader;
import org.galvalor.stark.core.natives.BaseStaticNativeAd;
import org.galvalor.stark.core.natives.CustomEventNativeListener;
import org.galvalor.stark.core.natives.NativeRequestParameter;
import org.galvalor.stark.core.natives.NativeStaticViewHolder;
import org.galvalor.stark.core.natives.impression.ImpressionInterface;
import org.galvalor.stark.openapi.StarkAdType;
import org.galvalor.stark.openapi.StarkConsentSupport;
import org.galvalor.stark.openapi.StarkSDK;

@SuppressLint("LongLogTag")
public class SmaatoBanner extends BaseCustomNetWork<NativeRequestParameter, CustomEventNativeListener> {

    private static final boolean DEBUG = false;
    private static final String TAG = "Stark.SmaatoBanner";

    /**
     * Holds only the most recent loader, since each loadAd call replaces it, so destroy reaches
     * that loader alone.
     */
    private SmaatoAdLoader smaatoAdLoader;

    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public void destroy() {
        // The null check covers destroy being called before any loadAd.
        if (smaatoAdLoader != null) {
            smaatoAdLoader.destroy();
        }
    }

    @Override
    public boolean isSupport() {
        // Support is decided by probing for the Smaato banner class; any Throwable from the
        // lookup, such as a missing class, leaves the result false.
        boolean supportSmaato = false;
        try {
            Class<?> aClass = Class.forName("com.smaato.soma.BannerView");
            if (aClass != null) {
                supportSmaato = true;
            }
        } catch (Throwable ignore) {
        }
        return supportSmaato;
    }

    @Override
    public void loadAd(Context context, NativeRequestParameter mRequestParameter,
                          CustomEventNativeListener mCustomEventNativeListener) throws JSONException {
        // The loader is built on the global Stark context rather than the context argument, and
        // the passed context is not used.
        smaatoAdLoader = new SmaatoAdLoader(StarkGlobalParameter.getStarkContext(), mRequestParameter, mCustomEventNativeListener);
        smaatoAdLoader.load();
    }

    @Override
    public String getSourceParseTag() {
        // This parse tag differs from the interstitial adapter's "sm1", while both adapters report
        // the same source tag "sm".
        return "smn";
    }

    @Override
    public String getSourceTag() {
        return "sm";
    }

    /**
     * Drives one banner request and converts the SDK callbacks into the base loader's fail and
     * succeed calls.
     */
    static class SmaatoAdLoader extends AbstractNativeAdLoader<BannerView> {

        private Context mContext;
        private BannerView mBannerView;
        private SmaatoStaticBannerAd smaatoStaticBannerAd;
        /**
         * Manifest meta-data key whose integer value is used as the Smaato publisher id.
         */
        private String publisherKey = "com.smaato.publisherId";

        public SmaatoAdLoader(Context context, NativeRequestParameter nativeParams, CustomEventNativeListener customEventNativeListener) {
            super(context, nativeParams, customEventNativeListener);
            mContext = context;
        }

        @Override
        public StarkAdType onStarkAdStyle() {
            // Fixed style that matches the MEDIUMRECTANGLE dimension set on the view below.
            return StarkAdType.TYPE_BANNER_300X250;
        }

        @Override
        public void onStarkAdLoad() {
            //只有欧洲的用户使用SDK才需要设置
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            // Writes the IAB consent keys into default shared preferences, where IAB-aware SDKs
            // look for them. European users get SubjectToGDPR "1" plus a consent value of "1" or
            // "0" from the personalized-ads switch. Everyone else gets "0", and any consent string
            // stored earlier is left as it was.
            SharedPreferences.Editor edit = sharedPreferences.edit();
            if (StarkSDK.getStarkParameter() != null && StarkSDK.getStarkParameter().isEuropean()) {
                edit.putString("IABConsent_SubjectToGDPR", "1");
                edit.putString("IABConsent_ConsentString", StarkConsentSupport.isPersonalizedAdEnable() ? "1" : "0");
            } else {
                edit.putString("IABConsent_SubjectToGDPR", "0");
            }
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so the values are visible before the banner is created.
            edit.apply();

            // Any exception while configuring fails the load and no banner is requested. For example,
            // a placement id of "abc", or one above 2147483647, makes parseInt throw.
            mBannerView = new BannerView(mContext);
            try {
                // A missing or non-integer meta-data value is expected to throw here and end up in
                // the same NO_APPKEY failure as a bad placement.
                int publisherIdInt = AppUtils.getMetaDataInt(mContext, publisherKey);
                mBannerView.getAdSettings().setPublisherId(publisherIdInt);
                mBannerView.getAdSettings().setAdspaceId(Integer.parseInt(getPlacementId()));
                mBannerView.getAdSettings().setAdDimension(AdDimension.MEDIUMRECTANGLE);
            } catch (Exception e) {
                SmaatoAdLoader.this.fail(AdErrorCode.NO_APPKEY);
                return;
            }

            mBannerView.addAdListener(new AdListenerInterface() {
                @Override
                public void onReceiveAd(AdDownloaderInterface adDownloaderInterface, ReceivedBannerInterface receivedBannerInterface) {
                    // Only the ERROR status is a failure; any other status counts as a loaded
                    // banner, and the loader's own view is passed on.
                    if (receivedBannerInterface.getStatus() == BannerStatus.ERROR) {

                        AdErrorCode adErrorCode;
                        // Three SDK error codes get specific mappings, for example NO_AD_AVAILABLE
                        // becomes NETWORK_NO_FILL, and any other code becomes UNSPECIFIED.
                        switch (receivedBannerInterface.getErrorCode()) {
                            case UNKNOWN_PUBLISHER_OR_ADSPACE_ID:
                                adErrorCode = AdErrorCode.NO_APPKEY;
                                break;
                            case NO_CONNECTION_ERROR:
                                adErrorCode = AdErrorCode.CONNECTION_ERROR;
                                break;
                            case NO_AD_AVAILABLE:
                                adErrorCode = AdErrorCode.NETWORK_NO_FILL;
                                break;
                            default:
                                adErrorCode = AdErrorCode.UNSPECIFIED;
                                break;
                        }
                        SmaatoAdLoader.this.fail(adErrorCode);
                    } else {
                        SmaatoAdLoader.this.succeed(mBannerView);
                    }
                }
            });

            mBannerView.setBannerStateListener(new BannerStateListener() {
                @Override
                public void onWillOpenLandingPage(BaseView baseView) {
                    // A click is reported only once onStarkAdSucceed has created the wrapper; a
                    // landing page opened before that produces no click event.
                    if (smaatoStaticBannerAd != null)
                        smaatoStaticBannerAd.notifyAdClicked();
                }

                @Override
                public void onWillCloseLandingPage(BaseView baseView) {

                }
            });
            // Results arrive through the listeners registered above, so both must be attached
            // before this call starts the request.
            mBannerView.asyncLoadNewBanner();

        }

        @Override
        public BaseStaticNativeAd<BannerView> onStarkAdSucceed(BannerView result) {

            // Kept in a field so the landing-page listener and onStarkAdDestroy can reach the same
            // wrapper.
            smaatoStaticBannerAd = new SmaatoStaticBannerAd(mContext, this, result);
            return smaatoStaticBannerAd;
        }

        @Override
        public void onStarkAdDestroy() {
            if (smaatoStaticBannerAd != null) {
                // Destroying the wrapper destroys the underlying BannerView as well.
                smaatoStaticBannerAd.onDestroy();
            }
        }

        @Override
        public boolean onStarkAdError(AdErrorCode errorCode) {
            return false;
        }
    }

    /**
     * Presents an already loaded BannerView as a static ad, and the host layout decides where it
     * appears.
     */
    static class SmaatoStaticBannerAd extends BaseStaticNativeAd<BannerView> implements ImpressionInterface {

        private BannerView mBannerView;
        private ViewGroup container;

        public SmaatoStaticBannerAd(Context context, AbstractNativeAdLoader<BannerView> loader, BannerView view) {
            super(context, loader, view);
            this.mBannerView = view;
        }

        @Override
        protected void onDestroy() {
            if (mBannerView != null) {
                mBannerView.destroy();
            }
        }

        @Override
        public void setContentNative(BannerView view) {
            // Marks the content as a banner rather than native, so no title, text or image fields
            // are filled.
            BaseStaticNativeAd.NativeContentBuilder.Companion.Builder(this)
                    .setBanner(true)
                    .setNative(false)
                    .build();
        }

        @Override
        protected void onPrepare(NativeStaticViewHolder nativeStaticViewHolder, List<? extends View> clickList) {
            try {
                // The banner is shown only when the view holder supplies a FrameLayout ad-choice
                // container; otherwise nothing is attached, and any exception while attaching is
                // swallowed.
                if (nativeStaticViewHolder.getAdChoiceViewGroup() != null && nativeStaticViewHolder.getAdChoiceViewGroup() instanceof FrameLayout) {
                    // 防止重新被渲染
                    container = nativeStaticViewHolder.getAdChoiceViewGroup();
                    // Emptying the container first keeps repeated prepare calls from stacking
                    // several copies of the banner.
                    container.removeAllViews();
                    if (container.getChildCount() == 0
                            && mBannerView != null) {
                        // Android rejects adding a view that still has a parent, so the banner's
                        // previous parent is emptied first, which also removes any other children
                        // it held.
                        ViewGroup viewGroup = (ViewGroup) mBannerView.getParent();
                        if (viewGroup != null) {
                            viewGroup.removeAllViews();
                        }
                        container.addView(mBannerView);
                    }
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void clear(View view) {
            super.clear(view);
            // A ViewGroup argument is emptied and the stored container is left alone; for null or
            // any non-group view the stored container is emptied instead.
            if (view != null && view instanceof ViewGroup) {
                ((ViewGroup) view).removeAllViews();
                return;
            }
            if (container != null)
                container.removeAllViews();
        }

        @Override
        public int getImpressionMinTimeViewed() {
            return 0;
        }

        @Override
        public int getImpressionMinPercentageViewed() {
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
        public void recordImpression(View view) {

        }
    }
}
