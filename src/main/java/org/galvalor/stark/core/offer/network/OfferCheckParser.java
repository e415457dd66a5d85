/*
 * Turns the check response into an OfferCheckEntry. The body bytes go through
 * OfferRequestHelper.xorBytes, are read as an OfferCheckResponse, and are then copied field by
 * field, including each offer id in order.
 */
package org.galvalor.stark.core.offer.network;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.network.LoadResult;
import org.galvalor.stark.core.upload.OfferRequestHelper;
import org.galvalor.stark.core.offer.model.OfferCheckEntry;
import org.galvalor.stark.core.offer.model.OfferCheckResponse;

public class OfferCheckParser extends common.http.ResponseParser<OfferCheckEntry> {

  @Override public LoadResult<OfferCheckEntry> parser(Response response) {
    OfferCheckEntry starkOfferCheckEntry = new OfferCheckEntry();
    // Any exception, such as an unreadable body or a malformed buffer, returns the entry as built
    // so far with success still false. errorCode stays -1 unless it was already copied.
    try {
      ResponseBody body = response.body();
      byte[] xorDatas = body.bytes();
      OfferRequestHelper.xorBytes(xorDatas);
      ByteBuffer byteBuffer = ByteBuffer.wrap(xorDatas);
      OfferCheckResponse checkResponse = OfferCheckResponse.getRootAs(byteBuffer);
      starkOfferCheckEntry.logId = checkResponse.logId();
      starkOfferCheckEntry.errorCode = checkResponse.errorCode();
      starkOfferCheckEntry.errorMsg = checkResponse.errorMsg();
      ArrayList<String> offerIds = new ArrayList<>();
      // An absent id vector gives a count of 0, which leaves an empty list rather than null.
      int count = checkResponse.offerIdsLength();
      for (int i = 0; i < count; i++) {
        String offerId = checkResponse.offerIds(i);
        offerIds.add(offerId);
      }
      starkOfferCheckEntry.offerResourceIds = offerIds;
      // success only marks a completed parse; isSuccess also requires errorCode 0.
      starkOfferCheckEntry.success = true;
      return new LoadResult<OfferCheckEntry>(starkOfferCheckEntry);
    } catch (Exception e) {
      return new LoadResult<OfferCheckEntry>(starkOfferCheckEntry);
    }
  }
}
