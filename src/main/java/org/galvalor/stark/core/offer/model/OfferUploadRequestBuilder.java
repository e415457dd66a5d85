package org.galvalor.stark.core.offer.model;

public final class OfferUploadRequestBuilder extends c.dm.b_2 {
  /**
   * Builds a one-field table whose field 0 holds the offset returned by createEntriesVector.
   */
  public static int createSingleEntry(c.dm.a_2 builder, int entry) {
    builder.f(1);
    OfferUploadRequestBuilder.addEntry(builder, entry);
    return OfferUploadRequestBuilder.endEntry(builder);
  }
  public static void addEntry(c.dm.a_2 builder, int entry) { builder.c(0, entry, 0); }
  public static int createEntriesVector(c.dm.a_2 builder, int[] data) { builder.a(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.e(data[i]); return builder.b(); }
  public static int endEntry(c.dm.a_2 builder) {
    int o = builder.e();
    return o;
  }
}
