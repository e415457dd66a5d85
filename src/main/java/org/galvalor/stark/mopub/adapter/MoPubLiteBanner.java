/*
 * Loads MoPub banners and hands them to the Stark core as static native ads, so a banner can be
 * placed inside a view holder the host supplies. MoPubLiteBanner keeps one MoPubAdLoader for its
 * lifetime. Depending on SDK state, that loader either starts SDK initialization or builds a
 * MoPubView and requests an ad. The loader observes MoPubStarkInit, so an init notification runs
 * the pending load recorded in retryLoad. A loaded view is wrapped in MoPubStaticBanner, whose
 * onPrepare puts it into the holder's ad-choice container, and the loader forwards click and
 * expand callbacks to that wrapper.
 */
package org.galvalor.stark.mopub.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mopub.common.MoPub;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseCustomNetWork;
import org.galvalor.stark.core.natives.AbstractNativeAdLoader;
import org.galvalor.stark.core.natives.BaseStaticNativeAd;
import org.galvalor.stark.core.natives.CustomEventNativeListener;
import org.galvalor.stark.core.natives.NativeRequestParameter;
import org.galvalor.stark.core.natives.NativeStaticViewHolder;
import org.galvalor.stark.mopub.adapter.init.MoPubStarkInit;
import org.galvalor.stark.openapi.StarkAdType;
import org.galvalor.stark.openapi.StarkConsentSupport;
import org.galvalor.stark.openapi.StarkLifecycleManager;

public class MoPubLiteBanner extends BaseCustomNetWork<NativeRequestParameter, CustomEventNativeListener> {
   public static final boolean DEBUG = false;
   public static final String TAG = "Stark.MoPubLiteBanner";
   /**
    * Created on the first loadAd and reused afterwards; it is null until then, which is why
    * destroy() checks it.
    */
   private MoPubAdLoader moPubAdLoader;
   
   
    @Override
    public void destroy() {
        if (moPubAdLoader != null){
            moPubAdLoader.destroy();
        }
    }

    @Override
    public boolean isSupport() {
        try {
            // Class.forName throws rather than returning null when the class is missing, so
            // reaching the return means the MoPub banner class is on the classpath; the exception
            // is swallowed and false returned.
            if (Class.forName("com.mopub.mobileads.MoPubView")
                != null){
                return true;
            }
        } catch (Exception e) {
            //can't find the class com.mopub.mobileads.MoPubView
        }
        return false;
    }

    @Override
    public void loadAd(Context context, NativeRequestParameter adRequestParameter, CustomEventNativeListener customEventNativeListener) throws JSONException {
        // Only the first call's context, parameters and listener reach the loader; later calls
        // reload with those same values.
        if (moPubAdLoader == null){
            moPubAdLoader = new MoPubAdLoader(context,adRequestParameter,customEventNativeListener);
        }
        
        moPubAdLoader.load();
    }

    @Override
    public String getSourceParseTag() {
        return "mpln";
    }

    @Override
    public String getSourceTag() {
        // Both MoPub adapters report this same source tag, while their parse tags differ.
        return "mp";
    }
    
    
    
    /**
     * Wraps one loaded MoPubView as a Stark static ad; it owns that view and destroys it in
     * onDestroy.
     */
    static class MoPubStaticBanner extends BaseStaticNativeAd<MoPubView>{
        public static final boolean DEBUG = false;
        public static final String TAG = "Stark.MoPubLiteBanner";
        private MoPubView moPubView;
        private ViewGroup viewGroup;
        public MoPubStaticBanner(Context mContext, AbstractNativeAdLoader<MoPubView> abstractNativeAdLoader,MoPubView moPubView) {
            super(mContext, abstractNativeAdLoader,moPubView);
            this.moPubView = moPubView;
        }
        
        
        
        
        
        @Override
        protected void onPrepare(NativeStaticViewHolder nativeStaticViewHolder, List<? extends View> list) {
                
            try {
                // The banner goes into the ad-choice container only when it is a FrameLayout; any
                // other holder shows no banner.
                if (nativeStaticViewHolder.getAdChoiceViewGroup() != null && nativeStaticViewHolder.getAdChoiceViewGroup() instanceof FrameLayout) {
                    viewGroup =  nativeStaticViewHolder.getAdChoiceViewGroup();
                    // Cleared first so a repeated prepare leaves just one child; addView throws
                    // IllegalStateException if the view still has another parent, and the empty
                    // catch then leaves the container empty.
                    viewGroup.removeAllViews();
                    if (moPubView != null) {
                        viewGroup.addView(moPubView);
                    }
                }
            }catch (Exception e){}
        }
    
        @Override
        protected void onDestroy() {
            if (moPubView != null){
                moPubView.destroy();
            }
        }
    
        @Override
        public void setContentNative(MoPubView moPubView) {
            // The wrapper is built with native content off and banner on; the view argument is not
            // read because the constructor already stored it.
            BaseStaticNativeAd.NativeContentBuilder.Companion.Builder(MoPubStaticBanner.this).setNative(false).setBanner(true).build();
           
        }
        
        
    }
    
    static class MoPubAdLoader extends AbstractNativeAdLoader<MoPubView> implements Observer{
        public static final boolean DEBUG = false;
        public static final String TAG = "Stark.MoPubLiteBanner";
        /**
         * View of the most recent request, replaced on every startLoad.
         */
        private MoPubView moPubView;
        /**
         * Last wrapper handed to the core; target of the click and expand callbacks.
         */
        private MoPubStaticBanner moPubStaticBanner;
        /**
         * True from loadAd until the listener reports success or failure; keeps onStarkAdLoad from
         * starting a second request.
         */
        private boolean isLoading;
        private boolean retryLoad;
        private Context mContext;
    
        public MoPubAdLoader(Context context, NativeRequestParameter requestParameter, CustomEventNativeListener customEventNativeListener) {
            super(context, requestParameter, customEventNativeListener);
            mContext = context;
            // Registered so update() runs when MoPubStarkInit notifies; removed again in
            // onStarkAdDestroy.
            MoPubStarkInit.getInstance().addObservers(this);
        }
    
        @Override
        public void onStarkAdLoad() {
            // The next init notification starts a fresh load through update() and clears it.
            retryLoad = true;
    
            // Without an initialized SDK the load waits for the init notification; init needs an
            // Activity, so a missing main activity fails at once with CONTEXT_ERROR.
            if (!MoPub.isSdkInitialized()) {
                Activity activity = StarkLifecycleManager.getInstance(mContext).getMainActivity();
                if (activity == null){
                    fail(AdErrorCode.CONTEXT_ERROR);
                    return;
                }
                MoPubStarkInit.getInstance().init(activity, getPlacementId());
        } else if (!isLoading && MoPubStarkInit.isInitAfterOneMinute){
            // Loads directly only when the SDK is ready, no request is in flight and the init flag
            // is set; otherwise nothing starts here.
            startLoad();
        }
        }
        
        public void startLoad(){
            // Each load builds a new MoPubView. The previous view is destroyed here unless it is
            // the one wrapped by the delivered banner.
            if (moPubView != null && (moPubStaticBanner == null || moPubStaticBanner.moPubView != moPubView)) {
                moPubView.destroy();
            }
            moPubView = new MoPubView(mContext);
            moPubView.setAdUnitId(getPlacementId());
    
            // Runs before the request so MoPub's consent state matches the Stark setting when the
            // ad is fetched.
            handleConsent();
            moPubView.setBannerAdListener(new MoPubView.BannerAdListener() {
                @Override
                public void onBannerLoaded(MoPubView moPubView) {
                    isLoading = false;
                    if (moPubView != null){
                        // The parameter shadows the field; the view from the callback is the one
                        // passed on to the core.
                        succeed(moPubView);
                    }
                }
    
                @Override
                public void onBannerFailed(MoPubView moPubView, MoPubErrorCode moPubErrorCode) {
                    isLoading = false;
                    AdErrorCode adErrorCode;
                    // Maps MoPub errors to Stark codes; for example NO_FILL becomes
                    // NETWORK_NO_FILL, and any code not listed becomes UNSPECIFIED.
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
                public void onBannerClicked(MoPubView moPubView) {
                    if (moPubStaticBanner != null){
                        moPubStaticBanner.notifyAdClicked();
                    }
                }
    
                @Override
                public void onBannerExpanded(MoPubView moPubView) {
                    if (moPubStaticBanner != null){
                        // An expanded banner is reported as an impression; collapse is ignored.
                        moPubStaticBanner.notifyAdImpressed();
                    }
                }
    
                @Override
                public void onBannerCollapsed(MoPubView moPubView) {
                }
            });
    
            isLoading = true;
            moPubView.loadAd();
        }
        
        
    
        private void handleConsent() {
    
            PersonalInfoManager personalInfoManager = MoPub.getPersonalInformationManager();
    
    
            // Grant or revoke runs only when the two flags differ: if MoPub can collect personal
            // data (true) but Stark has personalized ads off (false), consent is revoked; if both
            // agree, nothing is called.
            boolean consent = personalInfoManager.canCollectPersonalInformation();
            boolean personalizedAdEnable = StarkConsentSupport.isPersonalizedAdEnable();
    
            if (consent != personalizedAdEnable){
                if (personalizedAdEnable) {
                    personalInfoManager.grantConsent();
                }else {
                    personalInfoManager.revokeConsent();
                }
            }
    
        }
    
    
    
        @Override
        public BaseStaticNativeAd<MoPubView> onStarkAdSucceed(MoPubView moPubView) {
            // Stored so the banner callbacks and the destroy check in startLoad refer to this
            // wrapper.
            moPubStaticBanner =  new MoPubStaticBanner(mContext,this,moPubView);
            return moPubStaticBanner;
        }
    
        @Override
        public void onStarkAdDestroy() {
            // Clearing the flag and unregistering stop a later init notification from reloading a
            // destroyed ad.
            retryLoad = false;
            MoPubStarkInit.getInstance().deleteObserver(this);
            if (moPubStaticBanner != null){
                moPubStaticBanner.onDestroy();
            }
        }
    
        @Override
        public boolean onStarkAdError(AdErrorCode code) {
            return false;
        }
    
        @Override
        public StarkAdType onStarkAdStyle() {
            return StarkAdType.TYPE_BANNER_320X50;
        }
    
        @Override
        public void update(Observable o, Object arg) {
            // Consumes the pending flag so one notification starts at most one load.
            if (retryLoad){
                retryLoad = false;
                startLoad();
            }
        }
       
    
        
    }
    
    
}
