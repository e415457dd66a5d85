/*
 * Wraps a vector of upload-entry tables as field 0 of a one-field request table.
 * createEntriesVector must run before createSingleEntry, and both must run before the builder is
 * finished.
 */
package org.galvalor.stark.core.offer.model;

public final class OfferUploadRequestBuilder extends com.google.flatbuffers.Table {
  public static int createSingleEntry(com.google.flatbuffers.FlatBufferBuilder builder, int entry) {
    builder.startObject(1);
    OfferUploadRequestBuilder.addEntry(builder, entry);
    return OfferUploadRequestBuilder.endEntry(builder);
  }
  public static void addEntry(com.google.flatbuffers.FlatBufferBuilder builder, int entry) { builder.addOffset(0, entry, 0); }
  /**
   * Offsets are added back to front because FlatBuffers builds vectors from the end, so data[0] is
   * read back as the first entry.
   */
  public static int createEntriesVector(com.google.flatbuffers.FlatBufferBuilder builder, int[] data) { builder.startVector(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.addOffset(data[i]); return builder.endVector(); }
  public static int endEntry(com.google.flatbuffers.FlatBufferBuilder builder) {
    int o = builder.endObject();
    return o;
  }
}
