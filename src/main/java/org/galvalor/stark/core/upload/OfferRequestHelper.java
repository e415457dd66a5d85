/*
 * Supplies the parts of an offer upload request: the endpoint, the body's media type and the
 * masked byte payload written from a FlatBuffers builder.
 */
package org.galvalor.stark.core.upload;

import android.text.TextUtils;

import com.google.flatbuffers.FlatBufferBuilder;

import okio.BufferedSink;

import java.io.IOException;
import java.nio.ByteBuffer;

import okhttp3.MediaType;

import org.galvalor.stark.common.Utils;
import org.galvalor.stark.config.StarkRemoteConfig;

public class OfferRequestHelper {

    public static final MediaType MEDIA_TYPE = MediaType.parse("application/octet-stream");

    /**
     * A non-empty remotely configured URL wins; otherwise the built-in endpoint is returned.
     */
    public static String getUploadUrl() {
        String offerEndpoint = StarkRemoteConfig.getOfferCollectURL();
        if (!TextUtils.isEmpty(offerEndpoint)) {
            return offerEndpoint;
        } else  {
            return "http://offer-collect.example/v1/offer/";
        }
    }

    /**
     * array() needs a heap buffer with an accessible backing array. Only body.offset() bytes are sent,
     * starting at the buffer's position, not the whole array.
     */
    public static void writeBody(FlatBufferBuilder body, BufferedSink sink) throws IOException {
        ByteBuffer byteBuffer = body.dataBuffer();
        byte[] array = byteBuffer.array();
        int position = byteBuffer.position();

        byte[] realArr = new byte[body.offset()];
        // The whole backing array is passed to Utils.xor in place before the copy, so the builder
        // keeps the changed bytes and realArr holds them from position onward.
        xorBytes(array);
        System.arraycopy(array, position, realArr, 0, realArr.length);
        sink.write(realArr);
    }

    public static void xorBytes(byte[] src) {
        byte xorKey = (byte)('\u007f');
        Utils.xor(xorKey, src);
    }

}
