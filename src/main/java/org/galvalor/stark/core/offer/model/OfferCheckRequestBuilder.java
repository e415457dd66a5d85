/*
 * Writes the offer-check request with FlatBuffers. The caller first builds a vector of string
 * offsets with createOffersVector, then wraps it as field 0 of a one-field table with
 * createSingleOffer.
 */
package org.galvalor.stark.core.offer.model;

public final class OfferCheckRequestBuilder extends com.google.flatbuffers.Table {
  public static int createSingleOffer(com.google.flatbuffers.FlatBufferBuilder builder, int offer) {
    builder.startObject(1);
    OfferCheckRequestBuilder.addOffer(builder, offer);
    return OfferCheckRequestBuilder.endOffer(builder);
  }
  public static void addOffer(com.google.flatbuffers.FlatBufferBuilder builder, int offer) { builder.addOffset(0, offer, 0); }
  /**
   * FlatBuffers builds vectors back to front, so offsets are added last to first and data[0] is
   * read back as element 0.
   */
  public static int createOffersVector(com.google.flatbuffers.FlatBufferBuilder builder, int[] data) { builder.startVector(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.addOffset(data[i]); return builder.endVector(); }
  public static int endOffer(com.google.flatbuffers.FlatBufferBuilder builder) {
    int o = builder.endObject();
    return o;
  }
}
