/*
 * Defines the reward-ad step shared by subclasses: reporting that the user earned a reward, both
 * to the event queue and to the app's listener.
 */
package org.galvalor.stark.core.reward;

import org.galvalor.stark.core.StarkGlobalParameter;
import org.galvalor.stark.core.bodensee.EventDispatcher;
import org.galvalor.stark.core.bodensee.report.AdRewardEvent;
import org.galvalor.stark.core.interstitial.BaseInterstitialAd;
import org.galvalor.stark.openapi.RewardTerm;
import org.galvalor.stark.openapi.RewardVideoEventListener;
import org.galvalor.stark.openapi.StarkAdType;

abstract class BaseRewardAd extends BaseInterstitialAd<RewardVideoEventListener, RewardRequestParameter> {

    public void notifyRewarded(RewardTerm term) {
        // The reward event is queued only when a global context exists, but the listener below is
        // still told either way.
        if (StarkGlobalParameter.getStarkContext() != null) {
            EventDispatcher.enqueue(StarkGlobalParameter.getStarkContext(), new AdRewardEvent(mBaseAdParameter.getTrackKey())
                    .fillFromParameter(mBaseAdParameter, mAdId)
                    .setAdType(StarkAdType.TYPE_REWARD));
        }
        if (mEventListener != null) {
            // The term goes to the listener unchanged; the reward event above does not record it.
            mEventListener.onRewarded(term);
        }
    }

}
