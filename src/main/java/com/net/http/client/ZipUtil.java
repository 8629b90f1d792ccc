/*
 * Converts strings to and from zlib bytes. compress encodes the string as UTF-8 and deflates it in
 * 1024-byte chunks; decompress inflates the bytes and decodes them as UTF-8. Each one frees its
 * native coder with end when done.
 */
package com.net.http.client;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * 类说明：zlib压缩，用于缓存文件和上报数据
 */
public final class ZipUtil {

    public static byte[] compress(String data) throws UnsupportedEncodingException {
        // The default Deflater writes the zlib header and checksum, which the default Inflater in
        // decompress expects.
        Deflater deflater = new Deflater();
        deflater.setInput(data.getBytes("UTF-8"));
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        // Because finish() marks the input as complete, deflate keeps producing output until
        // finished. Each pass writes only the count it returned.
        while (!deflater.finished()) {
            out.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();
        return out.toByteArray();
    }

    public static String decompress(byte[] data) throws UnsupportedEncodingException,
            DataFormatException {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        try {
            while (!inflater.finished()) {
                // Inflating stops at the end of the stream even if more bytes follow. No preset
                // dictionary is ever set here, so needsDictionary also ends in the exception.
                // Without that check the loop would spin forever.
                int count = inflater.inflate(buf);
                // a truncated stream asks for more input that will never come
                if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    throw new DataFormatException("incomplete zlib data");
                }
                out.write(buf, 0, count);
            }
        } finally {
            inflater.end();
        }
        // UTF-8 matches the encoding that compress uses.
        return out.toString("UTF-8");
    }
}
