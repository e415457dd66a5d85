/*
 * Reads an input stream to its end in 8 KB chunks and returns all the bytes, or null if reading
 * throws. The stream passed in is left open.
 */
package com.game.plugin.facebook;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {
    public static byte[] readStream(InputStream in){
        byte[] buffer =new byte[8192];
        int count = 0;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            while ((count=in.read(buffer))!=-1){
                stream.write(buffer,0,count);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Closing a ByteArrayOutputStream has no effect, so its bytes are still available here.
        return stream.toByteArray();
    }
}
