package org.galvalor.stark.core.offer.model;

public final class OfferCheckRequestBuilder extends c.dm.b_2 {
  /**
   * Builds a one-field table whose field 0 holds the offset returned by createOffersVector.
   */
  public static int createSingleOffer(c.dm.a_2 builder, int offer) {
    builder.f(1);
    OfferCheckRequestBuilder.addOffer(builder, offer);
    return OfferCheckRequestBuilder.endOffer(builder);
  }
  public static void addOffer(c.dm.a_2 builder, int offer) { builder.c(0, offer, 0); }
  public static int createOffersVector(c.dm.a_2 builder, int[] data) { builder.a(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.e(data[i]); return builder.b(); }
  public static int endOffer(c.dm.a_2 builder) {
    int o = builder.e();
    return o;
  }
}
