/*
 * Reads the offer-check response from a FlatBuffer. getRootAs switches the buffer to
 * little-endian, follows the root offset found at the buffer's current position, and binds the
 * table. Each accessor looks up its vtable slot and returns null, 0 or length 0 when the field is
 * absent.
 */
package org.galvalor.stark.core.offer.model;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class OfferCheckResponse extends com.google.flatbuffers.Table {
  public static OfferCheckResponse getRootAs(ByteBuffer _bb) { return getRootAs(_bb, new OfferCheckResponse()); }
  public static OfferCheckResponse getRootAs(ByteBuffer _bb, OfferCheckResponse obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.init(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public OfferCheckResponse init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; return this; }

  public String logId() { int o = __offset(4); return o != 0 ? __string(o + bb_pos) : null; }
  public int errorCode() { int o = __offset(6); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  public String errorMsg() { int o = __offset(8); return o != 0 ? __string(o + bb_pos) : null; }
  /**
   * Each vector element is a 4-byte string offset, so element j starts at the vector start plus
   * j*4; for example, j = 2 is 8 bytes in.
   */
  public String offerIds(int j) { int o = __offset(10); return o != 0 ? __string(__vector(o) + j * 4) : null; }
  public int offerIdsLength() { int o = __offset(10); return o != 0 ? __vector_len(o) : 0; }
}
