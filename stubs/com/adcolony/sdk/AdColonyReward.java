/* Stand-in for AdColony's reward (ad service, not rebuilt). */
package com.adcolony.sdk;

public class AdColonyReward {
}
