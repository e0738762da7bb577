package com.telbevan.telbevan.smartconfig;

import java.nio.charset.Charset;

/**
 * Encodes Wi-Fi credentials as the lengths of a series of UDP packets, which a device that is not
 * yet on the network can read from the air without joining it (smart config).
 * <p>
 * The payload is: total length, SSID length, password length, the SSID and password bytes
 * (UTF-8), and a checksum byte (sum of all the bytes before it, low 8 bits). Each round starts with
 * the guide lengths 515, 514, 513, 512; then every payload byte {@code b} at index {@code i} is two
 * packets: one of length {@code 64 + i}, then one of length {@code 256 + b}. Index packets are thus
 * shorter than 256 and value packets 256..511, so a receiver can tell them apart (this holds up to
 * 191 payload bytes: a 32-byte SSID and a 64-byte password take 100).
 */
public final class SmartConfigEncoder {

    private static final int[] GUIDE = {515, 514, 513, 512};
    private static final int INDEX_BASE = 64;
    private static final int VALUE_BASE = 256;

    private SmartConfigEncoder() {
    }

    /**
     * @return the packet lengths of one round, guide first; a null password counts as empty
     */
    public static int[] encode(String ssid, String pwd) {
        Charset utf8 = Charset.forName("UTF-8");
        byte[] ssidBytes = (ssid == null ? "" : ssid).getBytes(utf8);
        byte[] pwdBytes = (pwd == null ? "" : pwd).getBytes(utf8);

        int payloadLength = 3 + ssidBytes.length + pwdBytes.length + 1;
        int[] payload = new int[payloadLength];
        int n = 0;
        payload[n++] = payloadLength;
        payload[n++] = ssidBytes.length;
        payload[n++] = pwdBytes.length;
        for (byte b : ssidBytes) {
            payload[n++] = b & 0xFF;
        }
        for (byte b : pwdBytes) {
            payload[n++] = b & 0xFF;
        }
        int sum = 0;
        for (int i = 0; i < n; i++) {
            sum += payload[i];
        }
        payload[n] = sum & 0xFF;

        int[] lengths = new int[GUIDE.length + 2 * payloadLength];
        System.arraycopy(GUIDE, 0, lengths, 0, GUIDE.length);
        for (int i = 0; i < payloadLength; i++) {
            lengths[GUIDE.length + 2 * i] = INDEX_BASE + i;
            lengths[GUIDE.length + 2 * i + 1] = VALUE_BASE + payload[i];
        }
        return lengths;
    }
}
