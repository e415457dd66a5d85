/*
 * Loads one ad of any supported type and hands it back through a single wrapper listener. loadAd
 * picks a type-specific callback from the parameter's ad type. It then checks that the SDK is
 * enabled for this unit, position and type, a check skipped in debug mode, and passes the callback
 * to AdapterLoader, which creates and runs the network adapter. On success the callback stores the
 * ad in the one BaseStaticaAdsWrapper created for this call and forwards that wrapper; a failure
 * forwards the error code unchanged.
 */
package org.galvalor.stark.core.adapter;

import android.content.Context;
import android.support.annotation.NonNull;

import org.galvalor.stark.common.StarkControl;
import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.core.BaseAdParameter;
import org.galvalor.stark.core.CustomNetWorkAdListener;
import org.galvalor.stark.core.interstitial.BaseStaticInterstitialAd;
import org.galvalor.stark.core.interstitial.CustomEventInterstitialListener;
import org.galvalor.stark.core.natives.BaseStaticNativeAd;
import org.galvalor.stark.core.natives.CustomEventNativeListener;
import org.galvalor.stark.core.reward.BaseStaticRewardAd;
import org.galvalor.stark.core.reward.CustomEventRewardListener;
import org.galvalor.stark.core.wrapperads.BaseStaticaAdsWrapper;
import org.galvalor.stark.core.wrapperads.CustomEventWrapperAdListener;
import org.galvalor.stark.openapi.StarkAdType;
import org.galvalor.stark.openapi.StarkSDK;

public class AdWrapperLoader {


    /**
     * Results come only through listener. AD_TYPE_NOT_MATCH and STARK_CLOSED are reported
     * synchronously, before any adapter is created; every other outcome is whatever AdapterLoader
     * or the adapter reports.
     */
    public static void loadAd(@NonNull Context context,
                              @NonNull final BaseAdParameter baseAdParameter,
                              @NonNull final CustomEventWrapperAdListener listener) {

        final StarkAdType starkAdType = baseAdParameter.mStarkAdType;
        CustomNetWorkAdListener netWorkAdListener = null;

        // Created before the switch so that each callback branch can capture it. Each callback
        // fills the slot for its own ad type before it forwards the wrapper.
        final BaseStaticaAdsWrapper wrapperAd = new BaseStaticaAdsWrapper();

        // Each ad type gets the listener type its adapter reports to. A missing or unknown type
        // fails at once with AD_TYPE_NOT_MATCH.
        if (starkAdType == null || starkAdType == StarkAdType.TYPE_UNKNOW) {
            listener.onAdFailed(AdErrorCode.AD_TYPE_NOT_MATCH);
            return;
        }
        switch (starkAdType) {
            // The four native and banner layouts share one native callback; the actual type still
            // travels to the adapter inside baseAdParameter.
            case TYPE_NATIVE:
            case TYPE_NATIVE_BANNER:
            case TYPE_BANNER_320X50:
            case TYPE_BANNER_300X250:
                netWorkAdListener = new CustomEventNativeListener() {
                    @Override
                    public void onAdLoaded(BaseStaticNativeAd nativeAd) {
                        wrapperAd.setStaticNativeAd(nativeAd);
                        if (null != listener) {
                            listener.onAdLoaded(wrapperAd);
                        }
                    }

                    @Override
                    public void onAdFailed(AdErrorCode errorCode) {
                        if (null != listener) {
                            listener.onAdFailed(errorCode);
                        }
                    }
                };
                break;
            case TYPE_INTERSTITIAL:
                netWorkAdListener = new CustomEventInterstitialListener() {
                    @Override
                    public void onAdLoaded(BaseStaticInterstitialAd interstitialAd) {
                        wrapperAd.setStaticInterstitialAd(interstitialAd);
                        if (null != listener) {
                            listener.onAdLoaded(wrapperAd);
                        }
                    }

                    @Override
                    public void onAdFailed(AdErrorCode errorCode) {
                        if (null != listener) {
                            listener.onAdFailed(errorCode);
                        }
                    }
                };
                break;
            case TYPE_REWARD:
                netWorkAdListener = new CustomEventRewardListener() {
                    @Override
                    public void onAdLoaded(BaseStaticRewardAd rewardAd) {
                        wrapperAd.setStaticRewardAd(rewardAd);
                        if (null != listener) {
                            listener.onAdLoaded(wrapperAd);
                        }
                    }

                    @Override
                    public void onAdFailed(AdErrorCode errorCode) {
                        if (null != listener) {
                            listener.onAdFailed(errorCode);
                        }
                    }
                };
                break;
        }

        // In debug mode the enable check is skipped, so ads load even where StarkControl would
        // report the SDK closed.
        boolean isStarkDebug = StarkSDK.isStarkDebug();

        // The closed case goes through the type-specific callback rather than to listener
        // directly, so it reaches listener.onAdFailed the same way an adapter failure would.
        if (!isStarkDebug && !StarkControl.isStarkEnable(baseAdParameter.mUnitId, baseAdParameter.mAdPositionId, starkAdType)) {
            if (null != netWorkAdListener) {
                netWorkAdListener.onAdFailed(AdErrorCode.STARK_CLOSED);
            }
            return;
        }

        // The boolean result is not used because every failure has already been reported to the
        // callback.
        AdapterLoader.loadWithAdapter(context, baseAdParameter, netWorkAdListener);
    }
}
