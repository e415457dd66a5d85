package com.google.android.exoplayer2.i;

/**
 * Reads bytes from a byte array.
 */
public final class l {
    private final byte[] data;
    private int position;

    public l(byte[] data) {
        this.data = data;
    }

    /** Reads one byte as an unsigned value. */
    public int g() {
        return data[position++] & 0xFF;
    }

    /** Skips n bytes. */
    public void d(int n) {
        position += n;
    }
}
