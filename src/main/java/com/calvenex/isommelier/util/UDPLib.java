/*
 * Builds and checks fixed-layout UDP frames. checkPacket accepts a packet whose first three and
 * last three bytes form one of two six-character markers. A frame holds a payload, then a
 * four-byte checksum stored low byte first, then a three-byte tail. getCheckData and fetchCheck
 * give the computed and the stored checksum as hex strings for comparison. getUDPOrder assembles a
 * fixed frame as a hex string, appending the same checksum and tail.
 */
package com.calvenex.isommelier.util;

import java.io.UnsupportedEncodingException;

public class UDPLib {

    /**
     * Seed for the rolling checksum; getCheckData and getUDPOrder both pass it, so both sides
     * compute the same value.
     */
    private static long largeNum = 1866438162L;
    public static int port = 9618;

    public static boolean checkPacket(int packetlen, byte[] data) {
        boolean ifMathAT = false;
        // Only the first six bytes are filled; the rest stay zero, and trim() strips those
        // trailing U+0000 characters before comparing. packetlen must be at least 6 and no larger
        // than data.length.
        byte[] macBuf = new byte[packetlen];
        System.arraycopy(data, 0, macBuf, 0, 3);
        System.arraycopy(data, packetlen - 3, macBuf, 3, 3);
        try {
            String str = new String(macBuf, "GBK");
            if (str.trim().equals("AT++ZT")) {
                ifMathAT = true;
            }
            if (str.trim().equals("1921B3")) {
                ifMathAT = true;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return ifMathAT;
    }

    // 32-bit shift-xor checksum over the given values
    private static long check(int[] data, long largeNum) {
        long check = largeNum;
        for (int i = 0; i < data.length; i++) {
            // '+' binds tighter than '&', so the mask covers the whole sum and every step stays
            // within 32 bits.
            check ^= (check << 5 & 0xFFFFFFFFL) + (check >> 2 & 0xFFFFFFFFL)
                    + data[i] & 0xFFFFFFFFL;
        }
        return check;
    }

    public static String getCheckData(int packetlen, byte[] data) {
        // Skips the last seven bytes, four of checksum and three of tail: a 30-byte packet checks
        // bytes 0 to 22.
        byte[] newByte = new byte[packetlen - 7];
        System.arraycopy(data, 0, newByte, 0, packetlen - 7);

        int[] intData = new int[newByte.length];
        for (int i = 0; i < intData.length; i++) {
            // Masking turns signed bytes into 0 to 255, so 0xFF counts as 255 rather than -1.
            intData[i] = newByte[i] & 0xFF;
        }

        long check = check(intData, largeNum);
        // Long.toHexString gives lowercase hex without leading zeros.
        return Long.toHexString(check);
    }

    public static String fetchCheck(int packetlen, byte[] data) {
        byte[] checkByte = new byte[4];
        System.arraycopy(data, packetlen - 7, checkByte, 0, checkByte.length);

        StringBuffer checkStr = new StringBuffer();
        // Stored bytes 78 56 34 12 (low first) are read from index 3 down, giving "12345678".
        for (int i = 3; i >= 0; i--) {
            String hexStr = Integer.toHexString(checkByte[i] & 0xFF);
            if (hexStr.length() == 1)
                hexStr = '0' + hexStr;
            checkStr.append(hexStr);
        }
        return checkStr.toString().trim();
    }

    public static String getUDPOrder() {
        int[] udpHead = new int[]{0x41, 0x54, 0x2B, 0x08, 0x00, 0x00};
        int[] udpMac = new int[]{0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF,
                0xFF, 0xFF, 0xFF, 0xFF, 0xFF};
        int[] updMacName = new int[]{0x48, 0x4F, 0x53, 0x54, 0x49, 0x4E, 0x46,
                0x4F};

        // Holds 6 + 12 + 8 = 26 values, which are also the checksummed payload.
        int[] intData = new int[udpHead.length + udpMac.length
                + updMacName.length];
        System.arraycopy(udpHead, 0, intData, 0, udpHead.length);
        System.arraycopy(udpMac, 0, intData, udpHead.length, udpMac.length);
        System.arraycopy(updMacName, 0, intData, udpHead.length + udpMac.length,
                updMacName.length);

        long checkI = check(intData, largeNum);

        StringBuffer allStrBuf = new StringBuffer("");
        for (int i : intData) {
            String hex = Integer.toHexString(i);
            if (hex.length() == 1)
                hex = '0' + hex;
            allStrBuf.append(hex);
        }

        StringBuffer checkHexStrBuf = new StringBuffer();
        for (int i = 0; i < 4; i++) {
            // Appends the checksum low byte first, matching the layout fetchCheck reads back.
            long lo = checkI >> (i * 8) & 0xFF;
            String hexStr = Long.toHexString(lo);
            if (hexStr.length() == 1)
                hexStr = '0' + hexStr;
            allStrBuf.append(hexStr);
            checkHexStrBuf.append(hexStr);
        }
        System.out.println("check = " + checkHexStrBuf.toString());

        // Tail bytes come from the default charset; each is hex-padded like the payload, so the
        // result has 26×2 + 8 + 6 = 66 hex digits.
        byte[] byteTailer = "+ZT".getBytes();

        for (byte b : byteTailer) {
            String hex = Integer.toHexString(b);
            if (hex.length() == 1)
                hex = '0' + hex;
            allStrBuf.append(hex);
        }
        return allStrBuf.toString();
    }

    public static String getUDPOrderNew() {
        // Returns a fixed literal instead of building a frame.
        return "topifavine";
    }

}
