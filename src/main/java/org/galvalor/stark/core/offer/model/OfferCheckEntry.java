/*
 * Holds the result of one offer check: OfferCheckParser fills it from the server response, and
 * isSuccess is true only when parsing finished and the server's error code is 0.
 */
package org.galvalor.stark.core.offer.model;

import java.util.ArrayList;

public class OfferCheckEntry {

  public boolean success = false;
  public String logId;
  public int errorCode = -1;
  public String errorMsg;
  public ArrayList<String> offerResourceIds;

  public boolean isSuccess() {
    return errorCode == 0 && success;
  }

  @Override public String toString() {
    return "StarkOfferCheckEntry{" +
        "isSuccess=" + success +
        ", logId='" + logId + '\'' +
        ", errorCode=" + errorCode +
        ", errorMsg='" + errorMsg + '\'' +
        ", offerResourceIdsList=" + offerResourceIds +
        '}';
  }
}
