/*
 * Pairs a map of upload entries keyed by string with a list of offer id strings.
 */
package org.galvalor.stark.core.offer.model;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 上报数据集合
 */
public class OfferUploadBatch {

  public HashMap<String, OfferUploadEntry> offers;
  public ArrayList<String> offerIds;
}
