package org.galvalor.stark.core.offer.model;

public final class OfferUploadEntryBuilder extends c.dm.b_2 {
  /**
   * Each argument is an offset created earlier on the same builder. Field indexes run from log_id
   * at 0 to extra at 7, matching the add methods below.
   */
  public static int createOfferUploadEntry(c.dm.a_2 builder,
      int log_id,
      int offer_id,
      int app_id,
      int ad_id,
      int placement_id,
      int resource_id,
      int status,
      int extra) {
    // Eight slots, one per field index from 0 to 7, are added in reverse index order.
    builder.f(8);
    OfferUploadEntryBuilder.addExtra(builder, extra);
    OfferUploadEntryBuilder.addStatus(builder, status);
    OfferUploadEntryBuilder.addResourceId(builder, resource_id);
    OfferUploadEntryBuilder.addPlacementId(builder, placement_id);
    OfferUploadEntryBuilder.addAdId(builder, ad_id);
    OfferUploadEntryBuilder.addAppId(builder, app_id);
    OfferUploadEntryBuilder.addOfferId(builder, offer_id);
    OfferUploadEntryBuilder.addLogId(builder, log_id);
    return OfferUploadEntryBuilder.endOfferUploadEntry(builder);
  }

  public static void addLogId(c.dm.a_2 builder, int logId) { builder.c(0, logId, 0); }
  public static void addOfferId(c.dm.a_2 builder, int offerId) { builder.c(1, offerId, 0); }
  public static void addAppId(c.dm.a_2 builder, int appId) { builder.c(2, appId, 0); }
  public static void addAdId(c.dm.a_2 builder, int adId) { builder.c(3, adId, 0); }
  public static void addPlacementId(c.dm.a_2 builder, int placementId) { builder.c(4, placementId, 0); }
  public static void addResourceId(c.dm.a_2 builder, int resourceId) { builder.c(5, resourceId, 0); }
  public static void addStatus(c.dm.a_2 builder, int status) { builder.c(6, status, 0); }
  public static void addExtra(c.dm.a_2 builder, int extra) { builder.c(7, extra, 0); }
  public static int endOfferUploadEntry(c.dm.a_2 builder) {
    int o = builder.e();
    return o;
  }
}
