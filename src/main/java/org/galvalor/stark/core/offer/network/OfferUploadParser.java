/*
 * Parses the upload response into an OfferUploadResult after passing the body bytes through
 * OfferRequestHelper.xorBytes.
 */
package org.galvalor.stark.core.offer.network;

import java.nio.ByteBuffer;

import okhttp3.Response;

import org.network.LoadResult;
import org.galvalor.stark.core.upload.OfferRequestHelper;
import org.galvalor.stark.core.offer.model.OfferUploadResponse;
import org.galvalor.stark.core.offer.model.OfferUploadResult;

public class OfferUploadParser extends common.http.ResponseParser<OfferUploadResult> {

  @Override public LoadResult<OfferUploadResult> parser(Response response) {
    OfferUploadResult starkOfferUploadEntry = new OfferUploadResult();
    // On any exception the result comes back with success false and with whatever fields were
    // already copied.
    try {
      byte[] result = response.body().bytes();
      OfferRequestHelper.xorBytes(result);
      ByteBuffer byteBuffer = ByteBuffer.wrap(result);
      OfferUploadResponse uploadResponse = OfferUploadResponse.getRootAs(byteBuffer);
      starkOfferUploadEntry.logId = uploadResponse.logId();
      starkOfferUploadEntry.errorCode = uploadResponse.errorCode();
      starkOfferUploadEntry.errorMsg = uploadResponse.errorMsg();
      // success marks a parsed response only. errorCode carries the server's outcome, and an
      // absent code reads as 0.
      starkOfferUploadEntry.success = true;
      return new LoadResult<OfferUploadResult>(starkOfferUploadEntry);
    } catch (Exception e) {
      return new LoadResult<OfferUploadResult>(starkOfferUploadEntry);
    }
  }
}
