/*
 * Reads fields from AC-3 and E-AC-3 sync frame headers to get the sample rate, channel count,
 * frame size and samples per frame. Two static methods build a Format directly from the values
 * that g() returns on an l instance. The parser that takes a k instance returns the same kind of
 * values in an a_3 holder. The other overloads work on a raw byte array or a ByteBuffer. Every
 * path indexes the small static tables with bits cut from the header by masks and shifts, and both
 * frame-size routes share one private table calculation.
 */
package com.google.android.exoplayer2.a;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.i.l;

import java.nio.ByteBuffer;

public final class a_2 {
    /**
     * Blocks per frame, indexed by numblkscod; each block holds 256 samples, so index 3 gives 6 ×
     * 256 = 1536.
     */
    private static final int[] a = {1, 2, 3, 6};
    /**
     * Sample rates indexed by fscod values 0 to 2; fscod 3 has no entry here.
     */
    private static final int[] b = {48000, 44100, 32000};
    private static final int[] c = {24000, 22050, 16000};
    /**
     * Channel counts indexed by the three-bit channel mode, before any extra channel flagged by a
     * separate bit is added.
     */
    private static final int[] d = {2, 1, 2, 3, 3, 4, 4, 5};
    private static final int[] e = {};
    private static final int[] f = {};

    public static Format a(l ac3SyncFrame, String trackId,
                           String language, DrmInitData drmInitData) {
        // The top two bits of the first g() value select the rate; for example 0x40 gives fscod 1
        // and 44100.
        int fscod = (ac3SyncFrame.g() & 0xC0) >> 6;
        int sampleRate = b[fscod];
        int nextByte = ac3SyncFrame.g();
        // Bits 5 to 3 index the channel table and bit 2 adds one channel; 0x3C gives d[7] = 5,
        // plus one, so 6.
        int channelCount = d[(nextByte & 0x38) >> 3];
        if ((nextByte & 0x04) != 0) {
            channelCount++;
        }
        return Format.a(trackId, "audio/ac3", null, -1, -1,
                channelCount, sampleRate, null, drmInitData, 0, language);
    }

    public static Format b(l eac3SyncFrame, String trackId,
                           String language, DrmInitData drmInitData) {
        eac3SyncFrame.d(2);
        int fscod = (eac3SyncFrame.g() & 0xC0) >> 6;
        int sampleRate = b[fscod];
        int nextByte = eac3SyncFrame.g();
        // Here the channel mode sits in bits 3 to 1 and bit 0 adds a channel; 0x0F gives d[7] = 5,
        // plus one, so 6.
        int channelCount = d[(nextByte & 0x0E) >> 1];
        if ((nextByte & 0x01) != 0) {
            channelCount++;
        }
        return Format.a(trackId, "audio/eac3", null, -1, -1,
                channelCount, sampleRate, null, drmInitData, 0, language);
    }

    public static a_3 a(com.google.android.exoplayer2.i.k data) {

        // The value from b() is restored with a(initialPosition) after the c(5) test, so both
        // branches start parsing from the same place.
        int initialPosition = data.b();
        data.b(40);
        // Only a value of 16 selects the E-AC-3 branch; anything else is parsed as AC-3.
        boolean isEac3 = data.c(5) == 16;
        data.a(initialPosition);
        String mimeType;
        int sampleCount;
        int sampleRate;
        int frameSize;
        int channelMode;
        if (isEac3) {
            data.b(21);
            // Frame size is twice the value plus one; for example 767 gives (767 + 1) × 2 = 1536.
            frameSize = (data.c(11) + 1) * 2;
            int fscod = data.c(2);
            int numblkscod;
            // When fscod is 3, the block-count code is fixed at 3 (six blocks) and the rate comes
            // from table c instead of b.
            if (fscod == 3) {
                numblkscod = 3;
                sampleRate = c[data.c(2)];
            } else {
                numblkscod = data.c(2);
                sampleRate = b[fscod];
            }
            // For example numblkscod 1 gives a[1] = 2 blocks, so 512 samples.
            sampleCount = a[numblkscod] * 256;
            channelMode = data.c(3);
            mimeType = "audio/eac3";
        } else {

            data.b(32);
            int fscod = data.c(2);
            frameSize = a(fscod, data.c(6));
            data.b(8);
            channelMode = data.c(3);
            // b(2) is called once for odd channel modes other than 1, once when bit 2 of the mode
            // is set, and once for mode 2, so the position of the d() flag read below depends on
            // the mode.
            if ((channelMode & 0x01) != 0 && channelMode != 1) {
                data.b(2);
            }
            if ((channelMode & 0x04) != 0) {
                data.b(2);
            }
            if (channelMode == 0x02) {
                data.b(2);
            }
            sampleRate = b[fscod];
            mimeType = "audio/ac3";
            sampleCount = 1536;
        }
        int channelCount = d[channelMode];
        if (data.d()) {
            channelCount++;
        }
        return new a_3(mimeType, channelCount, sampleRate, frameSize, sampleCount);
    }

    public static int a(byte[] header) {
        // Byte 4 is needed, so shorter headers yield -1.
        if (header.length < 5) {
            return -1;
        }
        // Byte 4 packs fscod in its top two bits and frmsizecod in the low six; 0x4A gives fscod 1
        // and frmsizecod 10.
        int fscod = (header[4] & 0xC0) >> 6;
        int frmsizecod = header[4] & 0x3F;
        return a(fscod, frmsizecod);
    }

    public static int a() {

        return 1536;
    }


    public static int a(ByteBuffer buffer) {
        int blocks;
        // Reads byte 4 with absolute gets, leaving the position unchanged. Top bits of 3 mean six
        // blocks; otherwise bits 5 and 4 index a, so 0x20 gives a[2] = 3 blocks and 768 samples.
        if (((buffer.get(buffer.position() + 4) & 0xC0) >> 6) == 3) {
            blocks = 6;
        } else {
            blocks = a[(buffer.get(buffer.position() + 4) & 0x30) >> 4];
        }
        return blocks * 256;
    }

    private static int a(int fscod, int frmsizecod) {
        // Codes come in pairs that share a table entry; frmsizecod 10 and 11 both use index 5.
        int halfFrameSize = frmsizecod / 2;
        // An out-of-range fscod or table index returns -1 instead of throwing.
        if (fscod < 0 || fscod >= b.length
                || frmsizecod < 0 || halfFrameSize >= f.length) {
            return -1;
        }
        int sampleRate = b[fscod];
        if (sampleRate == 44100) {
            // At 44100 an odd code adds one to the base before doubling, so the two codes of a
            // pair differ by two.
            return (f[halfFrameSize] + (frmsizecod % 2)) * 2;
        }
        int frameSizeBase = e[halfFrameSize];
        // At 32000 the base is multiplied by 6, otherwise by 4.
        return sampleRate == 32000 ? (6 * frameSizeBase) : (4 * frameSizeBase);
    }

    /**
     * Immutable result of the k-based parser; the field letters do not follow constructor order: a
     * is the mime type, b the sample rate, c the channel count, d the frame size and e the sample
     * count.
     */
    public static final class a_3 {

        public final String a;

        public final int c;

        public final int b;

        public final int d;

        public final int e;

        private a_3(String mimeType, int channelCount, int sampleRate, int frameSize,
                    int sampleCount) {
            this.a = mimeType;
            this.c = channelCount;
            this.b = sampleRate;
            this.d = frameSize;
            this.e = sampleCount;
        }

    }

}
