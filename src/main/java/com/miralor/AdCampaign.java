package com.miralor;

/**
 * The image loader the update UI draws its pictures with.
 */
public interface AdCampaign {
}
