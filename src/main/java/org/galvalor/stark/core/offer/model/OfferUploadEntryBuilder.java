/*
 * Writes one upload-entry table with FlatBuffers. Each argument is the offset of a string already
 * created in the same builder, and the values go into field slots 0 to 7 in order from log id to
 * extra.
 */
package org.galvalor.stark.core.offer.model;

public final class OfferUploadEntryBuilder extends com.google.flatbuffers.Table {
  public static int createOfferUploadEntry(com.google.flatbuffers.FlatBufferBuilder builder,
      int log_id,
      int offer_id,
      int app_id,
      int ad_id,
      int placement_id,
      int resource_id,
      int status,
      int extra) {
    // The table is opened with its field count before any field is added. Every string offset must
    // already exist at this point, because FlatBuffers cannot build a string while a table is
    // open.
    builder.startObject(8);
    // Fields are added in reverse slot order. The slot number, not the call order, decides where a
    // reader finds each field.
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

  /**
   * With a default of 0, an offset of 0 is not written at all. This leaves the field absent, which
   * is how a null log id is encoded.
   */
  public static void addLogId(com.google.flatbuffers.FlatBufferBuilder builder, int logId) { builder.addOffset(0, logId, 0); }
  public static void addOfferId(com.google.flatbuffers.FlatBufferBuilder builder, int offerId) { builder.addOffset(1, offerId, 0); }
  public static void addAppId(com.google.flatbuffers.FlatBufferBuilder builder, int appId) { builder.addOffset(2, appId, 0); }
  public static void addAdId(com.google.flatbuffers.FlatBufferBuilder builder, int adId) { builder.addOffset(3, adId, 0); }
  public static void addPlacementId(com.google.flatbuffers.FlatBufferBuilder builder, int placementId) { builder.addOffset(4, placementId, 0); }
  public static void addResourceId(com.google.flatbuffers.FlatBufferBuilder builder, int resourceId) { builder.addOffset(5, resourceId, 0); }
  public static void addStatus(com.google.flatbuffers.FlatBufferBuilder builder, int status) { builder.addOffset(6, status, 0); }
  public static void addExtra(com.google.flatbuffers.FlatBufferBuilder builder, int extra) { builder.addOffset(7, extra, 0); }
  public static int endOfferUploadEntry(com.google.flatbuffers.FlatBufferBuilder builder) {
    int o = builder.endObject();
    return o;
  }
}
