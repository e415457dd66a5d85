/*
 * Request body for offer uploads. Each OfferUploadEntry becomes an eight-string FlatBuffer table,
 * the tables are gathered into a vector inside a one-field request table, and the finished buffer
 * goes to OfferRequestHelper.writeBody. The URL is the upload base URL plus "upload".
 */
package org.galvalor.stark.core.offer.network;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.MediaType;

import org.galvalor.stark.core.upload.OfferRequestHelper;
import org.galvalor.stark.core.offer.model.OfferUploadEntry;
import org.galvalor.stark.core.offer.model.OfferUploadEntryBuilder;
import org.galvalor.stark.core.offer.model.OfferUploadRequestBuilder;

public class OfferUploadBody extends net.request.ServerRequestBody {

  private ArrayList<OfferUploadEntry> records;

  public OfferUploadBody(ArrayList<OfferUploadEntry> records) {
    this.records = records;
  }

  @Override public MediaType contentType() {
    return OfferRequestHelper.MEDIA_TYPE;
  }

  @Override public void writeTo(okio.BufferedSink sink) throws IOException {
    com.google.flatbuffers.FlatBufferBuilder builder = new com.google.flatbuffers.FlatBufferBuilder();

    // records must not be null, since size() is called on it. An empty list still writes a request
    // holding an empty vector.
    int[] entryOffsets = new int[records.size()];
    for (int i = 0; i < records.size(); i++) {
      OfferUploadEntry record = records.get(i);
      // A null log id gets offset 0, which the entry builder leaves unwritten. The other fields
      // are non-null through the defaults in OfferUploadEntry, so createString always receives a
      // string for them.
      int logId = record.logId == null ? 0 : builder.createString(record.logId);
      int offerId = builder.createString(record.offerId);
      int appId = builder.createString(record.appId);
      int adId = builder.createString(record.adId);
      int placementId = builder.createString(record.placementId);
      int resourceId = builder.createString(record.resourceId);
      int extra = builder.createString(record.extra);
      int status = builder.createString(record.status);

      // All eight strings are created before the entry table is opened, because FlatBuffers cannot
      // build a string while a table is in progress.
      int offerUploadEntry =
          OfferUploadEntryBuilder.createOfferUploadEntry(builder, logId, offerId, appId, adId,
              placementId, resourceId, status, extra);
      entryOffsets[i] = offerUploadEntry;
    }

    // The vector can only be started after every entry table is closed, and the request table only
    // after the vector.
    int createEntriesVector = OfferUploadRequestBuilder.createEntriesVector(builder, entryOffsets);
    int single = OfferUploadRequestBuilder.createSingleEntry(builder, createEntriesVector);

    // Marks the request table as the root; the buffer is only readable after this call.
    builder.finish(single);
    OfferRequestHelper.writeBody(builder, sink);
  }

  @Override public String getServerUrl() {
    return OfferRequestHelper.getUploadUrl() + "upload";
  }

  @Override public String getModuleName() {
    return "ad_offer_upload_element";
  }
}
