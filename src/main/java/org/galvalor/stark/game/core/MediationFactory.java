/*
 * Maps the cloud strategy code to a new adapter for each ad format: rewarded, interstitial and
 * banner. Each call reads StarkAdCloudProp again and builds a new instance, so callers keep the
 * result themselves. A code outside 1 to 3 gives null from every method, and code 3 also gives
 * null for banners; the dispatchers' null checks turn these cases into no-ops.
 */
package org.galvalor.stark.game.core;

import org.galvalor.stark.game.adapter.IronSourceInterstitial;
import org.galvalor.stark.game.adapter.IronSourceRewardedAd;
import org.galvalor.stark.game.adapter.IronsourceBannerAd;
import org.galvalor.stark.game.adapter.MopubInterstitial;
import org.galvalor.stark.game.adapter.MopubRewardAd;
import org.galvalor.stark.game.adapter.StarkBannerAd;
import org.galvalor.stark.game.adapter.StarkInterstitialAd;
import org.galvalor.stark.game.adapter.StarkRewardedAd;
import org.galvalor.stark.game.ads.config.StarkAdCloudProp;
import org.galvalor.stark.game.base.BaseBannerMediation;
import org.galvalor.stark.game.base.BaseInterstitialMediation;
import org.galvalor.stark.game.base.BaseRewardedMediation;

public class MediationFactory {

    public static final boolean DEBUG = false;
    private static final String TAG = "Stark.Game.MediationFactory";


    /**
     * Values 1 and 2 equal StarkGameConfig's AD_TYPE_STARK and AD_TYPE_IS.
     */
    public static final int MEDIATION_TYPE_STARK = 1; // stark中介sdk
    public static final int MEDIATION_TYPE_IS = 2; // ironsource sdk
    public static final int MEDIATION_TYPE_MP = 3; // mopub sdk


    public static BaseRewardedMediation getRewardedMediation() {
        BaseRewardedMediation rewardedMediation = null;
        // The switch has no default, so an unknown code leaves the variable null and the method
        // returns null.
        switch (StarkAdCloudProp.getInstance().getSelectSDKStratergy()) {
            case MEDIATION_TYPE_STARK:
                rewardedMediation = new StarkRewardedAd();
                break;
            case MEDIATION_TYPE_IS:
                rewardedMediation = new IronSourceRewardedAd();
                break;
            case MEDIATION_TYPE_MP:
                rewardedMediation = new MopubRewardAd();
                break;
        }
        return rewardedMediation;
    }

    public static BaseInterstitialMediation getInterstitialMediation() {
        BaseInterstitialMediation baseInterstitialMediation = null;
        // The strategy is read on each call, so the rebuild in
        // InterstitialDispatcher.resetMediation picks up a changed code.
        switch (StarkAdCloudProp.getInstance().getSelectSDKStratergy()) {
            case MEDIATION_TYPE_STARK:
                baseInterstitialMediation = new StarkInterstitialAd();
                break;
            case MEDIATION_TYPE_IS:
                baseInterstitialMediation = new IronSourceInterstitial();
                break;
            case MEDIATION_TYPE_MP:
                baseInterstitialMediation = new MopubInterstitial();
                break;
        }

        return baseInterstitialMediation;
    }


    public static BaseBannerMediation getBannerMediation() {
        BaseBannerMediation bannerMediation = null;
        switch (StarkAdCloudProp.getInstance().getSelectSDKStratergy()) {
            case MEDIATION_TYPE_STARK:
                bannerMediation = new StarkBannerAd();
                break;
            case MEDIATION_TYPE_IS:
                bannerMediation = new IronsourceBannerAd();
                break;
            // Code 3 breaks with nothing assigned, so banners under that strategy get null and
            // BannerDispatcher skips every call.
            case MEDIATION_TYPE_MP:
                break;
        }
        return bannerMediation;
    }

}
