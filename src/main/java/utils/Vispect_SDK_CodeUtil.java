/*
 * Helpers the socket reader uses to turn decoded hex into bytes and to check frame boundaries.
 */
package utils;

public class Vispect_SDK_CodeUtil {
    /** Turns a hex string into its bytes, two digits a byte. */
    public static byte[] stringToByte(String hex) {
        // An odd length drops the last digit, and a non-hex pair throws NumberFormatException.
        byte[] data = new byte[hex.length() / 2];
        for (int j = 0; j < data.length; ++j) {
            data[j] = (byte) Integer.parseInt(hex.substring(2 * j, 2 * j + 2), 16);
        }
        return data;
    }

    /** A frame starts with 0x1b and ends with 0x1e; any other is logged and refused. */
    public static boolean checkBleData(byte[] data, String hex) {
        // The length test keeps an empty array from being indexed out of range.
        if (data.length > 0 && data[0] == 27 && data[data.length - 1] == 30) {
            return true;
        }
        Vispect_SDK_XuLog.e("CodeUtil", "bad frame: " + hex);
        return false;
    }
}
