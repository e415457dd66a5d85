/* Stand-in for AdColony's reward listener (ad service, not rebuilt). */
package com.adcolony.sdk;

public interface AdColonyRewardListener {
    void onReward(AdColonyReward reward);
}
