package com.mirario.shapequest;

/**
 * Turns bytes into lower-case hex text, two characters a byte, and hex text back into bytes.
 */
public class HexCodec {

    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    public static String encode(byte[] bytes) {
        char[] text = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The mask drops the sign bits that the shift copies in from a negative byte: (byte)
            // 0xf0 >> 4 is -1, and masking gives 15, so "f".
            text[i * 2] = DIGITS[(bytes[i] >> 4) & 0x0f];
            text[i * 2 + 1] = DIGITS[bytes[i] & 0x0f];
        }
        return new String(text);
    }

    // Upper- and lower-case digits are both read; the text must hold an even number of digits.
    public static byte[] decode(String hex) {
        // With an odd length the last digit is never read, and a pair that is not hex makes
        // parseInt throw NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }
}
