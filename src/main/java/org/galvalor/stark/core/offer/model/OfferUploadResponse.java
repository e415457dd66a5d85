/*
 * Reads the upload response from a FlatBuffer. getRootAs sets little-endian order on the buffer
 * and follows the root offset at its position, and each accessor returns null or 0 for an absent
 * field.
 */
package org.galvalor.stark.core.offer.model;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class OfferUploadResponse extends com.google.flatbuffers.Table {
  public static OfferUploadResponse getRootAs(ByteBuffer _bb) { return getRootAs(_bb, new OfferUploadResponse()); }
  public static OfferUploadResponse getRootAs(ByteBuffer _bb, OfferUploadResponse obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.init(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public OfferUploadResponse init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; return this; }

  public String logId() { int o = __offset(4); return o != 0 ? __string(o + bb_pos) : null; }
  /**
   * A missing error code reads as 0, the same as an explicit 0 from the server.
   */
  public int errorCode() { int o = __offset(6); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  public String errorMsg() { int o = __offset(8); return o != 0 ? __string(o + bb_pos) : null; }
}
