/*
 * Tests of audio header parsing. Each case packs header fields with the bits helper, passes them
 * to a_2 or g wrapped in k or l, or passes them as raw bytes or a ByteBuffer. It then checks the
 * mime type, sample rate, channel count, frame size or samples per frame that comes back.
 */
package com.google.android.exoplayer2.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.i.k;
import com.google.android.exoplayer2.i.l;

import org.junit.Test;

import java.nio.ByteBuffer;

public class HeaderParsersTest {

    /** Packs (width, value) pairs into bytes, most significant bit first. */
    private static byte[] bits(int... widthValue) {
        int total = 0;
        for (int i = 0; i < widthValue.length; i += 2) total += widthValue[i];
        // Rounds the total bits up to whole bytes and adds one zero byte: 17 bits gives (17 + 7) /
        // 8 + 1 = 4 bytes.
        byte[] out = new byte[(total + 7) / 8 + 1];
        int pos = 0;
        for (int i = 0; i < widthValue.length; i += 2) {
            // Writes the value's low width bits, top bit first; any higher bits of the value are
            // ignored.
            for (int b = widthValue[i] - 1; b >= 0; b--, pos++) {
                // pos >> 3 picks the byte, and 0x80 >> (pos & 7) picks the bit within it, counting
                // from the top.
                if (((widthValue[i + 1] >> b) & 1) != 0) out[pos >> 3] |= 0x80 >> (pos & 7);
            }
        }
        return out;
    }

    /** An AC-3 stream's format from its dac3 box. */
    @Test
    public void ac3FormatFromDac3Box() {
        // The same DrmInitData object must come back.
        DrmInitData drm = new DrmInitData();
        // fscod 1 (44.1 kHz), bsid 8, bsmod 0, acmod 7 (3/2), lfeon 1
        Format format = a_2.a(new l(bits(2, 1, 5, 8, 3, 0, 3, 7, 1, 1)), "1", "en", drm);
        assertEquals("audio/ac3", format.sampleMimeType);
        assertEquals(44100, format.sampleRate);
        // acmod 7 gives five channels and lfeon adds one, so 6.
        assertEquals(6, format.channelCount);
        assertEquals("1", format.id);
        assertEquals("en", format.language);
        assertSame(drm, format.drmInitData);
    }

    @Test
    public void eac3FormatFromDec3BoxSkipsDataRate() {
        // data_rate + num_ind_sub (16), fscod 2 (32 kHz), bsid 16, asvc 0, bsmod 0, acmod 2, lfeon 0
        Format format = a_2.b(new l(bits(16, 0xFFFF, 2, 2, 5, 16, 1, 0, 1, 0, 3, 0, 3, 2, 1, 0)), "2", null, null);
        assertEquals("audio/eac3", format.sampleMimeType);
        assertEquals(32000, format.sampleRate);
        assertEquals(2, format.channelCount);
    }

    @Test
    public void syncFrameHeaders() {
        // E-AC-3: frmsiz 383, fscod 0, numblkscod 3, acmod 7, lfeon 1, bsid 16
        a_2.a_3 eac3 = a_2.a(new k(bits(16, 0x0B77, 2, 0, 3, 0, 11, 383, 2, 0, 2, 3, 3, 7, 1, 1, 5, 16)));
        assertEquals("audio/eac3", eac3.a);
        // frmsiz 383 gives (383 + 1) × 2 = 768 bytes.
        assertEquals(768, eac3.d);
        assertEquals(48000, eac3.b);
        // numblkscod 3 means six blocks of 256 samples: 1536.
        assertEquals(1536, eac3.e);
        assertEquals(6, eac3.c);
        // fscod 3: the half rates, six blocks
        a_2.a_3 half = a_2.a(new k(bits(16, 0x0B77, 2, 0, 3, 0, 11, 99, 2, 3, 2, 1, 3, 2, 1, 0, 5, 16)));
        assertEquals(22050, half.b);
        assertEquals(1536, half.e);
        // (99 + 1) × 2 = 200 bytes.
        assertEquals(200, half.d);
        // AC-3 (bsid 8): acmod 3 has cmixlev, acmod 2 has dsurmod, before lfeon
        a_2.a_3 ac3 = a_2.a(new k(bits(16, 0x0B77, 16, 0, 2, 1, 6, 0, 5, 8, 3, 0, 3, 3, 2, 0, 1, 1)));
        assertEquals("audio/ac3", ac3.a);
        assertEquals(44100, ac3.b);
        // acmod 3 gives three channels and lfeon adds one, so 4.
        assertEquals(4, ac3.c);
        assertEquals(1536, ac3.e);
        // acmod 2 with lfeon 0 gives two channels.
        assertEquals(2, a_2.a(new k(bits(16, 0x0B77, 16, 0, 2, 0, 6, 0, 5, 8, 3, 0, 3, 2, 2, 3, 1, 0))).c);
    }

    @Test
    public void samplesPerFrameReadFromBufferPosition() {
        ByteBuffer buffer = ByteBuffer.wrap(new byte[]{9, 9, 0, 0, 0, 0, 0x10, 0, 0});
        // Reading starts at the buffer's position, so the two leading 9s are ignored.
        buffer.position(2);
        assertEquals(512, a_2.a(buffer));
        // An absolute put leaves the position at 2, so the second read starts at the same place.
        buffer.put(6, (byte) 0xC0);
        assertEquals(1536, a_2.a(buffer));
    }

    @Test
    public void dtsFrameFields() {
        // nblks 127, fsize field 0x1234 (its top two bits in byte 5, under nblks)
        byte[] header = {0x7F, (byte) 0xFE, (byte) 0x80, 0x01, 0x01, (byte) 0xFD, 0x23, 0x40};
        // (127 + 1) × 32 = 4096 samples.
        assertEquals(4096, g.a(header));
        // The size field plus one.
        assertEquals(0x1235, g.b(header));
        ByteBuffer buffer = ByteBuffer.allocate(10);
        buffer.position(2);
        // The header sits at position 2 and the position is set back there, so the ByteBuffer form
        // must read relative to the position.
        buffer.put(header).position(2);
        assertEquals(4096, g.a(buffer));
    }
}
