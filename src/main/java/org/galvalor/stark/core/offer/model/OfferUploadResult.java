/*
 * Carries the upload outcome built by OfferUploadParser. success only says the response was
 * parsed; errorCode holds the server's own result.
 */
package org.galvalor.stark.core.offer.model;

public class OfferUploadResult {

  public boolean success = false;
  public String logId;
  public int errorCode;
  public String errorMsg;

  @Override public String toString() {
    return "StarkOfferUploadEntry{" +
        "isSuccess=" + success +
        ", logId='" + logId + '\'' +
        ", errorCode=" + errorCode +
        ", errorMsg='" + errorMsg + '\'' +
        '}';
  }
}
