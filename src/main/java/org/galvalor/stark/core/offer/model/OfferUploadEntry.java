/*
 * One offer record to upload; OfferUploadBody writes each of its fields as a FlatBuffer string.
 */
package org.galvalor.stark.core.offer.model;

import android.text.TextUtils;

public class OfferUploadEntry {

  public String logId;
  public String offerId = "";
  public String appId = "";
  public String adId = "";
  public String placementId = "";
  public String resourceId = "";
  public String status = "-1";
  public String extra = "";

  /**
   * Every argument except logId replaces its default only when non-empty, so null or "" keeps ""
   * ("-1" for status). logId is stored as given and may stay null, which OfferUploadBody sends as
   * an absent field.
   */
  public OfferUploadEntry(String logId, String offerId, String appId, String adId,
      String placementId,
      String resourceId, String status, String extra) {
    this.logId = logId;
    if (!TextUtils.isEmpty(offerId)) {
      this.offerId = offerId;
    }
    if (!TextUtils.isEmpty(appId)) {
      this.appId = appId;
    }
    if (!TextUtils.isEmpty(adId)) {
      this.adId = adId;
    }
    if (!TextUtils.isEmpty(placementId)) {
      this.placementId = placementId;
    }
    if (!TextUtils.isEmpty(resourceId)) {
      this.resourceId = resourceId;
    }
    if (!TextUtils.isEmpty(status)) {
      this.status = status;
    }
    if (!TextUtils.isEmpty(extra)) {
      this.extra = extra;
    }
  }
}
