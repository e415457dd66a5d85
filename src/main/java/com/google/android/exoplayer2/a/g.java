/*
 * Gets stream properties from a fixed header layout. One method builds a Format from values read
 * through a k instance over the byte array, looking up channel count, sample rate and frame rate
 * in the static tables. The others compute a frame size and a frame count directly from bits of
 * bytes 4 to 7 of a byte array or ByteBuffer.
 */
package com.google.android.exoplayer2.a;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.drm.DrmInitData;

import java.nio.ByteBuffer;

public final class g {
    private static final int[] a = {};
    private static final int[] b = {};
    private static final int[] c = {};

    public static Format a(byte[] syncframe, String trackId, String language,
                           DrmInitData drmInitData) {
        com.google.android.exoplayer2.i.k reader = new com.google.android.exoplayer2.i.k(syncframe);
        reader.b(60);
        int presentationChannelModeIndex = reader.c(6);
        int channelCount = a[presentationChannelModeIndex];

        int sampleRateCode = reader.c(4);
        int sampleRate = b[sampleRateCode];

        int frameRateCode = reader.c(5);
        // A code past the end of table c gives -1; otherwise the entry is scaled by 1000 / 2.
        int frameRate = frameRateCode >= c.length
                ? -1 : c[frameRateCode] * 1000 / 2;

        reader.b(10);
        if (reader.c(2) > 0) {
            channelCount++;
        }
        return Format.a(trackId, "", null, frameRate, -1,
                channelCount, sampleRate, null, drmInitData, 0, language);
    }

    public static int a(byte[] header) {

        // Bit 0 of byte 4 becomes bit 6, above the top six bits of byte 5; bytes 0x01 and 0xFC
        // give 127, so 32 × 128 = 4096.
        int frameSizeBits = (((header[4] & 0x01) << 6) | ((header[5] & 0xFC) >> 2));
        return 32 * (frameSizeBits + 1);
    }

    public static int a(ByteBuffer header) {
        int position = header.position();
        // Same computation as the array version, using absolute gets so the buffer position stays
        // where it was.
        int frameSizeBits = (((header.get(position + 4) & 0x01) << 6) | ((header.get(position + 5) & 0xFC) >> 2));
        return 32 * (frameSizeBits + 1);
    }

    public static int b(byte[] header) {
        // The count is one plus a value built from two bits of byte 5, all of byte 6 and the top
        // nibble of byte 7; bytes 0x00, 0x01, 0x20 give 16 + 1 + 2 = 19.
        int frameCountBits = ((header[5] & 0x03) << 12)
                | ((header[6] & 0xFF) << 4);
        int frameCount = 1 + frameCountBits;
        int frameCountAdd = ((header[7] & 0xF0) >> 4);
        frameCount += frameCountAdd;
        return frameCount;
    }

}
