/*
 * Holds the reward ad most recently shown; the show callbacks of AdmobRewardAd notify it.
 */
package org.galvalor.stark.admob.adapter;

import org.galvalor.stark.core.reward.BaseStaticRewardAd;

public class AdmobStatic {
public static BaseStaticRewardAd admobReward;
}
