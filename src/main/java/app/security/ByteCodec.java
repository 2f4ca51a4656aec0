package app.security;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Text form of cipher bytes (upper-case hex) and the sample texts and files the crypto checks use.
 */
public class ByteCodec {
    public static final String[] DEFAULT_PLAIN_TEXTS = {"sample", "Sample text 2", "0123456789"};
    public static final String[] samples = DEFAULT_PLAIN_TEXTS;

    public static final String[] plainFileNames = {"plain.txt"};
    public static final String[] encryptedFileNames = {"plain.txt.enc"};
    public static final String[] decryptedFileNames = {"plain.txt.dec"};
    public static final String[] plainFileNamesAlt = {"plain.alt.enc"};
    public static final String[] decryptedFileNamesAlt = {"plain.alt.dec"};
    public static final String[] sourceFiles = plainFileNames;
    public static final String[] encryptedFiles = encryptedFileNames;
    public static final String[] decryptedFiles = decryptedFileNames;

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * Two upper-case hex digits per byte, high half first: bytes {0x0F, (byte) 0xA0} give "0FA0".
     */
    public static String encode(byte[] bytes) {
        StringBuilder text = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The & 0xF drops the sign bits a negative byte brings into the shift: (byte) 0xA0 >>
            // 4 is -6, masked to 0xA.
            text.append(HEX[(b >> 4) & 0xF]).append(HEX[b & 0xF]);
        }
        return text.toString();
    }

    // Hex text, as bytes of its characters, back to the bytes it stands for.
    public static byte[] decode(byte[] hexText) {
        // Two characters make one byte, so an odd last character is ignored; Character.digit also
        // takes lower-case digits.
        byte[] bytes = new byte[hexText.length / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) ((Character.digit(hexText[2 * i], 16) << 4) | Character.digit(hexText[2 * i + 1], 16));
        }
        return bytes;
    }

    // Base64 key text as one unbroken line, ready to be wrapped again.
    public static String decode(String base64Text) {
        // Strips every whitespace character, including the line breaks Base64.encode puts in.
        return base64Text.replaceAll("\\s", "");
    }

    public static String directory() {
        // Ends with a separator so that a file name can be appended directly.
        return System.getProperty("java.io.tmpdir") + File.separator;
    }

    public static String baseDir() {
        return directory();
    }

    public static String timestamp() {
        // Locale.US keeps the digits ASCII whatever the device locale is.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
    }

    public static String timeStamp() {
        return timestamp();
    }
}
