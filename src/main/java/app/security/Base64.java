/*
 * Thin wrapper that Base64-encodes and decodes through the platform codec with its default flags,
 * so encoded text includes line breaks.
 */
package app.security;

/**
 * Plain Base64 through the platform's codec.
 */
public class Base64 {
    public static String encode(byte[] bytes) {
        return android.util.Base64.encodeToString(bytes, android.util.Base64.DEFAULT);
    }

    public static byte[] decode(String text) {
        return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
    }
}
