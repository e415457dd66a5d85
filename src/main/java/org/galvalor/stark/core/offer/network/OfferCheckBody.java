/*
 * Request body for the offer check. It writes the offer id list as a FlatBuffer of strings and
 * passes it to OfferRequestHelper.writeBody, and its URL is the upload base URL plus "check".
 */
package org.galvalor.stark.core.offer.network;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.MediaType;

import org.galvalor.stark.core.upload.OfferRequestHelper;
import org.galvalor.stark.core.offer.model.OfferCheckRequestBuilder;

public class OfferCheckBody extends net.request.ServerRequestBody {

  private ArrayList<String> offerIds;

  public OfferCheckBody(ArrayList<String> offerIds) {
    this.offerIds = offerIds;
  }

  @Override public MediaType contentType() {
    return OfferRequestHelper.MEDIA_TYPE;
  }

  @Override public void writeTo(okio.BufferedSink sink) throws IOException {
    // A null or empty list writes nothing, so the request goes out with an empty body.
    if (offerIds == null || offerIds.isEmpty()) {
      return;
    }

    com.google.flatbuffers.FlatBufferBuilder builder = new com.google.flatbuffers.FlatBufferBuilder();
    // Holds one string offset per offer id, in list order. All the strings are created before the
    // vector is started, since FlatBuffers cannot interleave the two.
    int[] logIdsList = new int[offerIds.size()];
    for (int i = 0; i < offerIds.size(); i++) {
      int offerId = builder.createString(offerIds.get(i));
      logIdsList[i] = offerId;
    }
    int logIdsVector = OfferCheckRequestBuilder.createOffersVector(builder, logIdsList);
    int single = OfferCheckRequestBuilder.createSingleOffer(builder, logIdsVector);
    // finish comes last so that the root offset points at the request table.
    builder.finish(single);
    OfferRequestHelper.writeBody(builder, sink);
  }

  @Override public String getServerUrl() {
    return OfferRequestHelper.getUploadUrl() + "check";
  }

  @Override public String getModuleName() {
    return "ad_offer_check_element";
  }
}
