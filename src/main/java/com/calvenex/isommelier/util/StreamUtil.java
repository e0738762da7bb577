/*
 * Converts between InputStream, byte arrays and strings by reading streams to the end into a
 * ByteArrayOutputStream. readInputStream and readDataInputStream close the stream they are given.
 * The other readers leave closing to the caller. Byte-to-string conversion uses UTF-8 unless a
 * charset is passed.
 */
package com.calvenex.isommelier.util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StreamUtil {
    final static int BUFFER_SIZE = 4096;
    final static String UTF_8 = "UTF-8";

    public static byte[] readInputStream(InputStream in) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Uses a 2048-byte buffer rather than BUFFER_SIZE; the result is the same, only the read
        // chunks differ.
        byte[] buffer = new byte[2048];
        int len = 0;
        while ((len = in.read(buffer)) != -1) {
            bos.write(buffer, 0, len);
        }
        byte[] data = bos.toByteArray();
        bos.close();
        in.close();
        return data;
    }

    public static String readDataInputStream(InputStream in) throws IOException {
        // No charset is given, so the reader decodes bytes with the platform default charset.
        BufferedReader bf = new BufferedReader(new InputStreamReader(in));
        StringBuilder builder = new StringBuilder();
        String line = "";
        while ((line = bf.readLine()) != null) {
            // Every line, including a last line with no terminator, gets "\n" appended, so
            // "a\r\nb" becomes "a\nb\n".
            builder.append(line + "\n");
        }
        bf.close();
        in.close();
        return builder.toString();
    }

    public static String InputStream2String(InputStream in) throws Exception {

        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        byte[] buf = new byte[BUFFER_SIZE];

        int count;

        while (true) {

            count = in.read(buf, 0, buf.length);

            if (count == -1)
                break;

            bos.write(buf, 0, count);

        }

        byte[] data = bos.toByteArray();

        return new String(data, UTF_8);

    }

    public static String InputStream2String(InputStream in, String charset)
            throws Exception {

        // A null charset falls back to UTF-8, making this the same as the one-argument overload.
        charset = charset == null ? UTF_8 : charset;

        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        byte[] buf = new byte[BUFFER_SIZE];

        int count;

        while (true) {

            count = in.read(buf, 0, buf.length);

            if (count == -1)
                break;

            bos.write(buf, 0, count);

        }

        byte[] data = bos.toByteArray();

        return new String(data, charset);

    }

    public static InputStream StringTOInputStream(String str) throws Exception {

        // Characters outside ISO-8859-1 cannot be encoded and are replaced, so such a string does
        // not round-trip through this stream.
        return new ByteArrayInputStream(str.getBytes("ISO-8859-1"));

    }

    public static byte[] InputStreamTOByte(InputStream inStream)
            throws IOException {

        ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
        byte[] buf = new byte[BUFFER_SIZE];
        int count;
        while (true) {
            count = inStream.read(buf, 0, buf.length);
            if (count == -1)
                break;
            bytestream.write(buf, 0, count);
        }

        // Reads to end of stream but does not close it.
        return bytestream.toByteArray();
    }

    public static InputStream byteTOInputStream(byte[] in) throws Exception {

        ByteArrayInputStream bais = new ByteArrayInputStream(in);

        return bais;

    }

    /**
     * Decodes the bytes as UTF-8; if conversion throws, the error is printed and null is returned.
     */
    public static String byteTOString(byte[] in) {
        String string = null;
        try {
            string = InputStream2String(byteTOInputStream(in));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return string;
    }

}
