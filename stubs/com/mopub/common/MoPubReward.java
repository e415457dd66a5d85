/* Stand-in for MoPub's reward (ad service, not rebuilt). */
package com.mopub.common;

public class MoPubReward {
}
