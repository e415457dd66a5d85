package com.google.android.exoplayer2.i;

/**
 * Reads bits from a byte array, most significant bit first.
 */
public final class k {
    private final byte[] data;
    private int position;

    public k(byte[] data) {
        this.data = data;
    }

    /** The current position, in bits from the start. */
    public int b() {
        return position;
    }

    /** Moves to the given bit position. */
    public void a(int bitPosition) {
        position = bitPosition;
    }

    /** Skips numBits bits. */
    public void b(int numBits) {
        position += numBits;
    }

    /** Reads one bit. */
    public boolean d() {
        return c(1) == 1;
    }

    /** Reads numBits bits (at most 32) as an unsigned value. */
    public int c(int numBits) {
        int value = 0;
        for (int i = 0; i < numBits; i++, position++) {
            int bit = (data[position >> 3] >> (7 - (position & 7))) & 1;
            value = (value << 1) | bit;
        }
        return value;
    }
}
