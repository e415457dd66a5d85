/*
 * Loads and shows MoPub interstitials for the Stark core. MopubInterstitial builds a new
 * MopubStaticInterstitialAd on every loadAd, and that object both runs the request and is itself
 * the ad returned on success. Without an initialized SDK it starts init with the main activity and
 * waits for the MoPubStarkInit notification, which calls update() and then startLoad(). Show,
 * click and dismiss callbacks are routed through the static MopubStatic.mopubInterstitial, which
 * show() sets to the ad being displayed.
 */
package org.galvalor.stark.mopub.adapter;

import android.app.Activity;
import android.content.Context;

import com.mopub.common.MoPub;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import java.util.Observable;
import java.util.Observer;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.interstitial.BaseStaticInterstitialAd;
import org.galvalor.stark.core.interstitial.CustomEventInterstitialListener;
import org.galvalor.stark.core.interstitial.InterstitialRequestParameter;
import org.galvalor.stark.mopub.adapter.init.MoPubStarkInit;
import org.galvalor.stark.openapi.StarkAdType;
import org.galvalor.stark.openapi.StarkConsentSupport;
import org.galvalor.stark.openapi.StarkLifecycleManager;

public class MopubInterstitial extends BaseCustomNetWork<InterstitialRequestParameter, CustomEventInterstitialListener> {
    private static final String TAG = "MopubInterstitial";
    public static final boolean DEBUG = false;
    /**
     * Replaced on each loadAd, so destroy() reaches only the most recent ad.
     */
    private MopubStaticInterstitialAd mopubStaticInterstitialAd;
    
    public MopubInterstitial() {
    }
    
    @Override
    public void destroy() {
        if (mopubStaticInterstitialAd != null) {
            mopubStaticInterstitialAd.destroy();
        }
    }
    
    @Override
    public boolean isSupport() {
        try {
            // forName throws instead of returning null; catching Throwable also covers errors such
            // as NoClassDefFoundError, not just exceptions.
            if (Class.forName("com.mopub.mobileads.MoPubInterstitial") != null) {
                return true;
            }
        } catch (Throwable ignored) {
        }
        return false;
    }
    
    @Override
    public void loadAd(Context context, InterstitialRequestParameter adRequestParameter, CustomEventInterstitialListener customEventInterstitialListener) {
        mopubStaticInterstitialAd = new MopubStaticInterstitialAd(context, adRequestParameter, customEventInterstitialListener);
        mopubStaticInterstitialAd.load();
    }
    
    @Override
    public String getSourceParseTag() {
        return "mp1";
    }
    
    @Override
    public String getSourceTag() {
        return "mp";
    }
    
    static class MopubStaticInterstitialAd extends BaseStaticInterstitialAd<MoPubInterstitial> implements Observer {
        private MoPubInterstitial moPubInterstitial;
        
        /**
         * True while a request is in flight, so onStarkAdLoad does not start a second one.
         */
        private boolean isLoading;
        private boolean retryLoad;
        
        public MopubStaticInterstitialAd(Context mContext, InterstitialRequestParameter adRequestParameter, CustomEventInterstitialListener customEventInterstitialListener) {
            super(mContext, adRequestParameter, customEventInterstitialListener);
            // Registers for init notifications; undone in onStarkAdDestroy.
            MoPubStarkInit.getInstance().addObservers(this);
        }
        
        
        
        @Override
        public StarkAdType onStarkAdStyle() {
            return StarkAdType.TYPE_INTERSTITIAL;
        }
    
        @Override
        public void onStarkAdLoad() {
            // The next init notification restarts the load and clears it.
            this.retryLoad = true;
    
            // Init needs an Activity, so a missing main activity fails the load with
            // CONTEXT_ERROR.
            if (!MoPub.isSdkInitialized()){
                Activity activity = StarkLifecycleManager.getInstance(mContext).getMainActivity();
                if (activity == null){
                    fail(AdErrorCode.CONTEXT_ERROR);
                    return;
                }
                MoPubStarkInit.getInstance().init(activity, mPlacementId);
            }else if (!isLoading && MoPubStarkInit.isInitAfterOneMinute){
                startLoad();
            }
        }
    
        public void startLoad() {
            PersonalInfoManager personalInfoManager = MoPub.getPersonalInformationManager();
            
            
            boolean consent = personalInfoManager.canCollectPersonalInformation();
            boolean personalizedAdEnable = StarkConsentSupport.isPersonalizedAdEnable();
            
            // Grant or revoke runs only when MoPub's state differs from the Stark setting; for
            // example, Stark on (true) and MoPub off (false) calls grantConsent.
            if (consent != personalizedAdEnable) {
                if (personalizedAdEnable) {
                    personalInfoManager.grantConsent();
                } else {
                    personalInfoManager.revokeConsent();
                }
            }
            
            // MoPubInterstitial is built from an Activity, so the main activity is needed here as
            // well as for init.
            Activity activity = StarkLifecycleManager.getInstance(mContext).getMainActivity();
            if (activity == null) {
                fail(AdErrorCode.CONTEXT_ERROR);
                return;
            }
            moPubInterstitial = new MoPubInterstitial(activity, mPlacementId);
    
            moPubInterstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
    
                @Override
                public void onInterstitialLoaded(MoPubInterstitial moPubInterstitial) {
                    isLoading = false;
                    succeed(moPubInterstitial);
                }
    
                @Override
                public void onInterstitialFailed(MoPubInterstitial moPubInterstitial, MoPubErrorCode moPubErrorCode) {
                    isLoading = false;
                    
                    AdErrorCode adErrorCode;
                    if (MoPubErrorCode.NO_CONNECTION.equals(moPubErrorCode)) {
                        adErrorCode = AdErrorCode.CONNECTION_ERROR;
                    } else if (MoPubErrorCode.NO_FILL.equals(moPubErrorCode)) {
                        adErrorCode = AdErrorCode.NETWORK_NO_FILL;
                    } else if (MoPubErrorCode.INTERNAL_ERROR.equals(moPubErrorCode)) {
                        adErrorCode = AdErrorCode.INTERNAL_ERROR;
                    }else if (MoPubErrorCode.SERVER_ERROR.equals(moPubErrorCode)) {
                        adErrorCode = AdErrorCode.SERVER_ERROR;
                    }
                    else {
                        adErrorCode = AdErrorCode.UNSPECIFIED;
                    }
    
                    fail(adErrorCode);
                }
    
                @Override
                public void onInterstitialShown(MoPubInterstitial moPubInterstitial) {
                    // Events go to whichever ad last called show(), which need not be this one;
                    // nothing is notified before any show.
                    if (MopubStatic.mopubInterstitial != null) {
                        MopubStatic.mopubInterstitial.notifyAdDisplayed();
                    }
                }
    
                @Override
                public void onInterstitialClicked(MoPubInterstitial moPubInterstitial) {
                    if (MopubStatic.mopubInterstitial != null) {
                        MopubStatic.mopubInterstitial.notifyAdClicked();
                    }
                }
    
                @Override
                public void onInterstitialDismissed(MoPubInterstitial moPubInterstitial) {
                    if (MopubStatic.mopubInterstitial != null) {
                        MopubStatic.mopubInterstitial.notifyAdDismissed();
                    }
                }
            });
            
            isLoading = true;
            moPubInterstitial.load();
        }
        
        @Override
        public void onStarkAdDestroy() {
            retryLoad = false;
            MoPubStarkInit.getInstance().deleteObserver(this);
            // Frees the MoPub interstitial of the latest request.
            if (moPubInterstitial != null) {
                moPubInterstitial.destroy();
            }
        }
        
        @Override
        public boolean onStarkAdError(AdErrorCode code) {
            return false;
        }
        
        @Override
        public BaseStaticInterstitialAd<MoPubInterstitial> onStarkAdSucceed(MoPubInterstitial mopubInterstitial) {
            // The ad object is its own delivered result; the MoPubInterstitial stays in the field
            // and is displayed by show().
            return this;
        }
    
        @Override
        public void setContentAd(MoPubInterstitial mopubAd) {
    
        }
    
        @Override
        public boolean isAdLoaded() {
            // Ready only after a request has created the interstitial and MoPub reports it loaded.
            return moPubInterstitial != null && moPubInterstitial.isReady();
        }
    
        @Override
        public void show() {
            // Calling show before the ad is ready does nothing.
            if (isAdLoaded()) {
                // Set before showing so the shown, clicked and dismissed callbacks find this ad.
                MopubStatic.mopubInterstitial = this;
                moPubInterstitial.show();
            }
        }
    
        @Override
        public void update(Observable o, Object arg) {
            Activity activity = StarkLifecycleManager.getInstance(mContext).getMainActivity();
            // Unlike the banner loader, the pending flag is kept when there is no main activity,
            // so a later notification can still start the load.
            if (activity == null) {
                return;
            }
            if (retryLoad){
                retryLoad = false;
                startLoad();
            }
        }
    }
}
