/*
 * Loads and shows a Smaato interstitial built on MultiFormatInterstitial. loadAd creates a
 * SmaatoStaticInterstitialAd, which acts as both the loader and the resulting ad object. Its
 * onStarkAdLoad writes IAB consent flags, sets publisher and adspace ids, attaches a listener and
 * starts the load. The listener maps readiness to succeed, load failure to fail, and show,
 * landing-page and close events to display, click and dismiss notifications. show and isAdLoaded
 * both depend on the SDK's ready state.
 */
package org.galvalor.stark.smaato.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.smaato.soma.interstitial.InterstitialAdListener;
import com.smaato.soma.multiadformat.MultiFormatInterstitial;

import org.galvalor.stark.common.AppUtils;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.interstitial.BaseStaticInterstitialAd;
import org.galvalor.stark.core.interstitial.CustomEventInterstitialListener;
import org.galvalor.stark.core.interstitial.InterstitialRequestParameter;
import org.galvalor.stark.openapi.StarkAdType;
import org.galvalor.stark.openapi.StarkConsentSupport;
import org.galvalor.stark.openapi.StarkSDK;

@SuppressLint("LongLogTag")
public class SmaatoInterstitial extends BaseCustomNetWork<InterstitialRequestParameter, CustomEventInterstitialListener> {

    public static final boolean DEBUG = false;
    private static final String TAG = "Stark.SmaatoInterstitial";

    /**
     * Replaced on every loadAd call, so destroy reaches only the latest ad.
     */
    private SmaatoStaticInterstitialAd mSmaatoInterstitialAd;

    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public void destroy() {
        if (mSmaatoInterstitialAd != null) {
            mSmaatoInterstitialAd.destroy();
        }
    }

    @Override
    public boolean isSupport() {
        boolean supportSmaato = false;
        try {
            // Support means the Smaato multi-format interstitial class can be loaded, and any
            // Throwable from the lookup gives false.
            Class<?> aClass = Class.forName("com.smaato.soma.multiadformat.MultiFormatInterstitial");
            if (aClass != null) {
                supportSmaato = true;
            }
        } catch (Throwable ignore) {
        }
        return supportSmaato;
    }

    @Override
    public void loadAd(Context context, InterstitialRequestParameter mRequestParameter,
                          CustomEventInterstitialListener mCustomEventInterstitialListener) {
        mSmaatoInterstitialAd = new SmaatoStaticInterstitialAd(context, mRequestParameter, mCustomEventInterstitialListener);
        mSmaatoInterstitialAd.load();
    }

    @Override
    public String getSourceParseTag() {
        return "sm1";
    }

    @Override
    public String getSourceTag() {
        return "sm";
    }

    /**
     * Loader and ad in one object: onStarkAdSucceed returns this instance instead of building a
     * separate wrapper.
     */
    static class SmaatoStaticInterstitialAd extends BaseStaticInterstitialAd<MultiFormatInterstitial> {

        private MultiFormatInterstitial mInterstitialAd;
        private String publisherKey = "com.smaato.publisherId";

        public SmaatoStaticInterstitialAd(Context context, InterstitialRequestParameter parameter, CustomEventInterstitialListener listener) {
            super(context, parameter, listener);
        }

        @Override
        public boolean isAdLoaded() {
            // Returns false before a load, after a failed configuration and while the SDK is not
            // yet ready.
            return mInterstitialAd != null && mInterstitialAd.isReadyToShow();
        }

        /**
         * SDK的类型：TYPE_BANNER or TYPE_INTERSTITIAL
         */
        @Override
        public StarkAdType onStarkAdStyle() {
            return StarkAdType.TYPE_INTERSTITIAL;
        }

        /**
         * 进行对应SDK的展示
         */
        @Override
        public void show() {
            // When the ad is not ready, show does nothing, and exceptions thrown by the SDK's show
            // are discarded.
            if (mInterstitialAd != null && mInterstitialAd.isReadyToShow()) {
                try {
                    mInterstitialAd.show();
                } catch (Exception e) {
                }
            }
        }

        @Override
        public void destroy() {
            if (mInterstitialAd != null) {
                mInterstitialAd.destroy();
            }
        }

        /**
         * 加载第三方SDK数据
         */
        @Override
        public void onStarkAdLoad() {
            //只有欧洲的用户使用SDK才需要设置
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            SharedPreferences.Editor edit = sharedPreferences.edit();
            // Same consent handling as the banner adapter: "1" plus a consent value for European
            // users, "0" for everyone else.
            if (StarkSDK.getStarkParameter() != null && StarkSDK.getStarkParameter().isEuropean()) {
                edit.putString("IABConsent_SubjectToGDPR", "1");
                edit.putString("IABConsent_ConsentString", StarkConsentSupport.isPersonalizedAdEnable() ? "1" : "0");
            } else {
                edit.putString("IABConsent_SubjectToGDPR", "0");
            }
            edit.apply();

            // The instance is created before the ids are checked, so after a configuration failure
            // it exists but is never loaded and isAdLoaded stays false.
            mInterstitialAd = new MultiFormatInterstitial(mContext);
            // A missing or non-numeric id fails the request before any load starts. For example,
            // placement "12ab" cannot be used as the adspace id.
            try {
                // Publisher id comes from the manifest meta-data key above, and any exception
                // there or in parsing the placement leads to NO_APPKEY.
                int publisherIdInt = AppUtils.getMetaDataInt(mContext, publisherKey);
                mInterstitialAd.getAdSettings().setPublisherId(publisherIdInt);
                mInterstitialAd.getAdSettings().setAdspaceId(Integer.parseInt(getPlacementID()));
            } catch (Exception e) {
                SmaatoStaticInterstitialAd.this.fail(AdErrorCode.NO_APPKEY);
                return;
            }
            mInterstitialAd.setInterstitialAdListener(new InterstitialAdListener() {
                @Override
                public void onReadyToShow() {
                    // Readiness to show is what counts as a successful load, and the same instance
                    // is handed to succeed.
                    SmaatoStaticInterstitialAd.this.succeed(mInterstitialAd);
                }

                @Override
                public void onWillShow() {
                    // Display, click and dismiss are reported from the SDK's "will" callbacks,
                    // that is, just before each event happens.
                    notifyAdDisplayed();
                }

                @Override
                public void onWillOpenLandingPage() {
                    notifyAdClicked();
                }

                @Override
                public void onWillClose() {
                    notifyAdDismissed();
                }

                @Override
                public void onFailedToLoadAd() {
                    // Every load failure is reported as NETWORK_NO_FILL, because this callback
                    // carries no error detail to map.
                    SmaatoStaticInterstitialAd.this.fail(AdErrorCode.NETWORK_NO_FILL);
                }
            });
            // The listener is attached before this call so that the ready and failure callbacks
            // are not missed.
            mInterstitialAd.asyncLoadNewBanner();
        }

        /**
         * SDK加载数据销毁
         */
        @Override
        public void onStarkAdDestroy() {
            if (mInterstitialAd != null) {
                mInterstitialAd.destroy();
            }
        }

        /**
         * SDK 加载数据失败
         */
        @Override
        public boolean onStarkAdError(AdErrorCode errorCode) {
            return false;
        }

        @Override
        public void setContentAd(MultiFormatInterstitial view) {

        }

        @Override
        public BaseStaticInterstitialAd<MultiFormatInterstitial> onStarkAdSucceed(MultiFormatInterstitial result) {
            // The same object that loaded the ad is returned as the ad, so show and destroy act on
            // this instance's interstitial.
            return this;
        }

    }
}
