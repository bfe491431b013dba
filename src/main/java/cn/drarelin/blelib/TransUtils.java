package cn.drarelin.blelib;

import java.util.List;

/**
 * Byte and hex conversions of the BLE library.
 */
public class TransUtils {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * Two lower-case hex digits a byte, e.g. {0x0A, (byte) 0xFF} gives "0aff".
     */
    public static String bytes2hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking after the shift drops sign extension, so (byte) 0xFF gives "ff" instead of a
            // negative index.
            hex.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
        }
        return hex.toString();
    }

    /**
     * A space after every two characters, e.g. "0aff" gives "0a ff".
     */
    public static String appendSpace(String hex) {
        StringBuilder spaced = new StringBuilder();
        for (int i = 0; i < hex.length(); i += 2) {
            if (i > 0) {
                spaced.append(' ');
            }
            // With an odd length, the last character stands alone: "0af" gives "0a f".
            spaced.append(hex, i, Math.min(i + 2, hex.length()));
        }
        return spaced.toString();
    }

    /**
     * An empty list gives an empty array. A null element throws NullPointerException when unboxed.
     */
    public static byte[] toPrimitive(List<Byte> bytes) {
        byte[] result = new byte[bytes.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = bytes.get(i);
        }
        return result;
    }
}
