/*
 * Provides AES-style symmetric encryption helpers plus self-test routines that log their progress
 * and return a text report. A static initializer first rebuilds a table of string constants and
 * four key-related strings; every later method reads its algorithm name, charset name, log tag and
 * labels from that table. Each test method installs a key into the shared static field `key`, and
 * `encrypt`, `decrypt`, `encryptFile`, `decryptFile` and `encodedKey` then all use whatever key
 * was stored last. Sample inputs, file names, timestamps and the byte/text codec come from
 * `ByteCodec`.
 */
package app.security;

import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto {
    /**
     * Shared key used by every cipher call; it starts out null, and each test method replaces it,
     * so callers must set it first and must not rely on it across calls.
     */
    public static SecretKeySpec key;
    private static final String key128Text;
    private static final String key256Text;
    private static final String key128File;
    private static final String key256File;
    /**
     * Decoded constant table: index 0 is the cipher and key algorithm name, 1 is the log tag, 24
     * is the charset used for cipher text, and the rest are labels and fixed test data.
     */
    private static final String[] strings;

    // Decodes the obfuscated string table and the key constants.
    static {
        String[] table = new String[36];
        String key128 = null;
        String key256 = null;
        String file128 = null;
        String file256 = null;
        int i = 0;
        String str = "";
        // The state `t` starts at 35, so the four key strings are decoded first (states 35 to 38).
        // State -1 then falls to the default branch and fills table[0], states 0 to 33 fill
        // table[1] to table[34], and state 34 writes table[35] and leaves the loop. That gives 4
        // plus 36 entries, exactly the array size.
        int t = 35;
        decode:
        while (true) {
            char[] chars = str.toCharArray();
            int len = chars.length;
            int k = 0;
            do {
                char c = chars[k];
                int mask;
                // Each char is XORed with a mask picked by its position modulo 5 (16, 87, 106, 85,
                // 18 in turn). Since XOR undoes itself, applying the same masks again gives back
                // the stored text.
                switch (k % 5) {
                    case 0:
                        mask = (1 << 4);
                        break;

                    case 1:
                        mask = (5 << 4) + 7;
                        break;

                    case 2:
                        mask = (6 << 4) + 10;
                        break;

                    case 3:
                        mask = (5 << 4) + 5;
                        break;

                    default:
                        mask = (1 << 4) + 2;
                        break;
                }
                chars[k] = (char) (c ^ mask);
                k++;
            } while (k < len);
            // Interning lets the decoded constants be compared by identity with equal literals
            // elsewhere.
            str = new String(chars).intern();
            switch (t) {
                case 0:
                    table[i++] = str;
                    t = 1;
                    str = "";
                    continue;

                case 1:
                    table[i++] = str;
                    t = 2;
                    str = "";
                    continue;

                case 2:
                    table[i++] = str;
                    t = 3;
                    str = "";
                    continue;

                case 3:
                    table[i++] = str;
                    t = 4;
                    str = "";
                    continue;

                case 4:
                    table[i++] = str;
                    t = 5;
                    str = "";
                    continue;

                case 5:
                    table[i++] = str;
                    t = 6;
                    str = "";
                    continue;

                case 6:
                    table[i++] = str;
                    t = 7;
                    str = "";
                    continue;

                case 7:
                    table[i++] = str;
                    t = 8;
                    str = "";
                    continue;

                case 8:
                    table[i++] = str;
                    t = 9;
                    str = "";
                    continue;

                case 9:
                    table[i++] = str;
                    t = 10;
                    str = "";
                    continue;

                case 10:
                    table[i++] = str;
                    t = 11;
                    str = "";
                    continue;

                case 11:
                    table[i++] = str;
                    t = 12;
                    str = "";
                    continue;

                case 12:
                    table[i++] = str;
                    t = 13;
                    str = "";
                    continue;

                case 13:
                    table[i++] = str;
                    t = 14;
                    str = "";
                    continue;

                case 14:
                    table[i++] = str;
                    t = 15;
                    str = "";
                    continue;

                case 15:
                    table[i++] = str;
                    t = 16;
                    str = "";
                    continue;

                case 16:
                    table[i++] = str;
                    t = 17;
                    str = "";
                    continue;

                case 17:
                    table[i++] = str;
                    t = 18;
                    str = "";
                    continue;

                case 18:
                    table[i++] = str;
                    t = 19;
                    str = "";
                    continue;

                case 19:
                    table[i++] = str;
                    t = 20;
                    str = "";
                    continue;

                case 20:
                    table[i++] = str;
                    t = 21;
                    str = "";
                    continue;

                case 21:
                    table[i++] = str;
                    t = 22;
                    str = "";
                    continue;

                case 22:
                    table[i++] = str;
                    t = 23;
                    str = "";
                    continue;

                case 23:
                    table[i++] = str;
                    t = 24;
                    str = "";
                    continue;

                case 24:
                    table[i++] = str;
                    t = 25;
                    str = "";
                    continue;

                case 25:
                    table[i++] = str;
                    t = 26;
                    str = "";
                    continue;

                case 26:
                    table[i++] = str;
                    t = 27;
                    str = "";
                    continue;

                case 27:
                    table[i++] = str;
                    t = 28;
                    str = "";
                    continue;

                case 28:
                    table[i++] = str;
                    t = 29;
                    str = "";
                    continue;

                case 29:
                    table[i++] = str;
                    t = 30;
                    str = "";
                    continue;

                case 30:
                    table[i++] = str;
                    t = 31;
                    str = "";
                    continue;

                case 31:
                    table[i++] = str;
                    t = 32;
                    str = "";
                    continue;

                case 32:
                    table[i++] = str;
                    t = 33;
                    str = "";
                    continue;

                case 33:
                    table[i++] = str;
                    t = 34;
                    str = "";
                    continue;

                case 34:
                    table[i] = str;
                    break decode;

                case 35:
                    key128 = str;
                    t = 36;
                    str = "";
                    continue;

                case 36:
                    key256 = str;
                    t = 37;
                    str = "";
                    continue;

                case 37:
                    file128 = str;
                    t = 38;
                    str = "";
                    continue;

                case 38:
                    file256 = str;
                    t = -1;
                    str = "";
                    continue;

                default:
                    table[i++] = str;
                    t = 0;
                    str = "";
                    continue;
            }
        }
        strings = table;
        key128Text = key128;
        key256Text = key256;
        key128File = file128;
        key256File = file256;
    }

    // Reads the key of the given size from its key file, or generates and stores a new one.
    public static SecretKeySpec loadOrCreateKey(int len) throws IOException, NoSuchAlgorithmException {
        // Only 128 and 256 are accepted; any other size, including 0 or a negative value, falls
        // back to 256.
        if (len != (1 << 7) && len != (1 << 8)) {
            len = (1 << 8);
        }
        // Bits become bytes: 256 >> 3 gives a 32-byte buffer, 128 gives 16.
        byte[] keyBytes = new byte[len >> 3];
        File keyFile = new File(len == (1 << 7) ? key128File : key256File);
        if (keyFile.exists()) {
            FileInputStream in = new FileInputStream(keyFile);
            // readFully needs the file to hold at least len/8 bytes and throws EOFException if it
            // is shorter; any extra bytes are ignored.
            new DataInputStream(in).readFully(keyBytes);
            in.close();
        } else {
            KeyGenerator keyGen = KeyGenerator.getInstance(strings[0]);
            keyGen.init(len);
            // A fresh key is written to the key file so that later calls with the same size reload
            // the same key. The shared `key` field is not touched here.
            keyBytes = keyGen.generateKey().getEncoded();
            FileOutputStream out = new FileOutputStream(keyFile);
            out.write(keyBytes);
            out.close();
        }
        return new javax.crypto.spec.SecretKeySpec(keyBytes, strings[0]);
    }

    /**
     * Uses the platform default charset, so the key length equals the encoded byte count of the
     * text. That count must be a valid length for the algorithm, or the failure shows up later at
     * Cipher.init.
     */
    public static SecretKeySpec keyFromString(String keyText) throws NoSuchAlgorithmException {
        return new SecretKeySpec(keyText.getBytes(), strings[0]);
    }

    /**
     * The text is turned into bytes and passed through ByteCodec.decode, and the result becomes
     * the raw key bytes.
     */
    public static SecretKeySpec keyFromEncoded(String hexKey) throws NoSuchAlgorithmException {
        return new SecretKeySpec(ByteCodec.decode(hexKey.getBytes()), strings[0]);
    }

    /**
     * Depends on `key` having been set. The plaintext is encoded with the charset named in
     * table[24], and the cipher bytes are turned into text with ByteCodec.encode.
     */
    public static String encrypt(String plainText) throws Exception {
        Cipher cipher = Cipher.getInstance(strings[0]);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] enc = cipher.doFinal(plainText.getBytes(strings[24]));
        return ByteCodec.encode(enc);
    }

    /**
     * Reverses encrypt: the text is converted to bytes with the table[24] charset and passed to
     * ByteCodec.decode before decryption. The plaintext bytes are then turned into a String with
     * the platform default charset, not the table[24] charset.
     */
    public static String decrypt(String input) throws Exception {
        final Cipher cipher = Cipher.getInstance(strings[0]);
        cipher.init(Cipher.DECRYPT_MODE, key);
        return new String(cipher.doFinal(ByteCodec.decode(input.getBytes(strings[24]))));
    }

    /**
     * Builds a key in the same way as keyFromString, from the default-charset bytes of the text.
     */
    public static SecretKeySpec keyFromText(String textKey) throws NoSuchAlgorithmException, InvalidKeyException {
        return new SecretKeySpec(textKey.getBytes(), strings[0]);
    }

    /**
     * Throws NullPointerException if no key has been installed yet.
     */
    public static String encodedKey() {
        return ByteCodec.encode(key.getEncoded());
    }

    public static void encryptFile(File inFile, File outFile) throws IOException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance(strings[0]);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        FileInputStream instr = new FileInputStream(inFile);
        // Closing cipherOut in the finally block finishes the cipher and writes the last padded
        // block; if it were not closed, the output file would be cut short.
        CipherOutputStream cipherOut = new CipherOutputStream(new FileOutputStream(outFile), cipher);
        try {
            copyStream(instr, cipherOut);
        } finally {
            instr.close();
            cipherOut.close();
        }
    }

    public static void decryptFile(File inFile, File outFile) throws IOException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance(strings[0]);
        cipher.init(Cipher.DECRYPT_MODE, key);
        // Decryption happens while the stream is read, and the final block is processed when the
        // underlying input reaches its end.
        CipherInputStream instr = new CipherInputStream(new FileInputStream(inFile), cipher);
        FileOutputStream out = new FileOutputStream(outFile);
        try {
            copyStream(instr, out);
        } finally {
            instr.close();
            out.close();
        }
    }

    private static void copyStream(InputStream instr, OutputStream out) throws IOException {
        // Copies in 1 KB chunks and writes only the `ch` bytes each read returned, so a short last
        // chunk is never padded; an empty input writes nothing.
        byte[] buf = new byte[(1 << 10)];
        int ch = 0;
        while ((ch = instr.read(buf)) != -1) {
            out.write(buf, 0, ch);
        }
    }

    public static String testGeneratedKey(int keylen) throws Exception {
        if (keylen != (1 << 7) && keylen != (1 << 8)) {
            keylen = (1 << 8);
        }
        // The label is built as prefix + size + suffix, for example prefix + "256" + suffix after
        // the size has been normalized.
        Log.i(strings[1], strings[33] + keylen + strings[32]);
        String keySetName = strings[33] + keylen + strings[32];
        // Overwrites the shared key with the key loaded from or saved to the key file for this
        // size.
        key = loadOrCreateKey(keylen);
        String out = keySetName + strings[7] + encodedKey();
        // Each sample is encrypted and then decrypted again with the same key, and both results
        // are appended to the report and logged.
        for (int j = 0; j < ByteCodec.samples.length; j++) {
            String encrypted = encrypt(ByteCodec.samples[j]);
            Log.i(strings[1], strings[12] + encrypted);
            out += strings[14] + encrypted;
            String decrypted = decrypt(encrypted);
            Log.i(strings[1], strings[13] + decrypted);
            out += strings[9] + decrypted;
        }
        return out;
    }

    public static String testFixedKey(int keylen) throws Exception {
        String keySetName = null;
        // Exactly 128 picks the 128-bit text key; any other value, including invalid sizes, picks
        // the 256-bit text.
        if (keylen == (1 << 7)) {
            Log.i(strings[1], strings[11]);
            keySetName = strings[11];
            key = keyFromText(key128Text);
        } else {
            key = keyFromText(key256Text);
            // The logged label (table[8]) and the report label (table[10]) are different table
            // entries.
            Log.i(strings[1], strings[8]);
            keySetName = strings[10];
        }
        String out = keySetName + strings[7] + encodedKey();
        for (int j = 0; j < ByteCodec.samples.length; j++) {
            String encrypted = encrypt(ByteCodec.samples[j]);
            Log.i(strings[1], strings[12] + encrypted);
            out += strings[14] + encrypted;
            String decrypted = decrypt(encrypted);
            Log.i(strings[1], strings[13] + decrypted);
            out += strings[9] + decrypted;
        }
        return out;
    }

    // Encrypts each source file and decrypts the result again, logging each step.
    public static String testFileRoundTrip(int keylen) throws InvalidKeyException, NoSuchAlgorithmException, IOException, NoSuchPaddingException {
        Log.i(strings[1], strings[35]);
        String k = strings[35];
        // 128 selects the 128-bit key text and every other size the 256-bit one, using the same
        // byte conversion as keyFromText.
        key = keyFromString(keylen == (1 << 7) ? key128Text : key256Text);
        String out = k + strings[7] + encodedKey();
        // sourceFiles, encryptedFiles and decryptedFiles are indexed together, so the other two
        // arrays must be at least as long as sourceFiles. These paths are used as given, without
        // the baseDir prefix.
        for (int j = 0; j < ByteCodec.sourceFiles.length; j++) {
            // A timestamped line is recorded before each encryption and another after it; the same
            // happens for decryption, so the report shows how long each step took.
            String ifname = strings[34] + ByteCodec.sourceFiles[j] + strings[6] + ByteCodec.timeStamp();
            Log.i(strings[1], ifname);
            out += "\n" + ifname;
            encryptFile(new File(ByteCodec.sourceFiles[j]), new File(ByteCodec.encryptedFiles[j]));
            k = strings[34] + ByteCodec.sourceFiles[j] + strings[3] + ByteCodec.timeStamp();
            Log.i(strings[1], k);
            out += "\n" + k;
            String ofname = strings[4] + ByteCodec.encryptedFiles[j] + strings[6] + ByteCodec.timeStamp();
            Log.i(strings[1], ofname);
            out += "\n" + ofname;
            decryptFile(new File(ByteCodec.encryptedFiles[j]), new File(ByteCodec.decryptedFiles[j]));
            ofname = strings[4] + ByteCodec.encryptedFiles[j] + strings[3] + ByteCodec.timeStamp();
            Log.i(strings[1], ofname);
            out += "\n" + ofname;
        }
        return out;
    }

    public static String testPrimaryKey() throws Exception {
        int i = 0;
        String c = strings[2];
        String[] strArray = new String[]{strings[26], strings[31], strings[29], strings[25], strings[27], strings[28]};
        Log.i(strings[1], strings[30]);
        String k = strings[30];
        // The fixed key text in table[2] is upper-cased before ByteCodec.decode turns it into key
        // bytes.
        key = keyFromEncoded(c.toUpperCase());
        String out = k + strings[7] + encodedKey();
        // Six fixed cipher texts are upper-cased the same way and then decrypted with the key from
        // table[2]; a mismatch makes decrypt throw and stops the loop.
        for (i = 0; i < strArray.length; i++) {
            strArray[i] = strArray[i].toUpperCase();
            Log.i(strings[1], strings[12] + strArray[i]);
            out += strings[14] + strArray[i];
            String decrypted = decrypt(strArray[i]);
            Log.i(strings[1], strings[13] + decrypted);
            out += strings[9] + decrypted;
        }
        return out;
    }

    public static String testSecondaryKey() throws Exception {
        int i = 0;
        Log.i(strings[1], strings[21]);
        String k = strings[21];
        String c = strings[15];
        String[] strArray = new String[]{strings[19], strings[17], strings[22], strings[20], strings[23], strings[18]};
        // Same flow as testPrimaryKey, but with the key text from table[15] and its own six cipher
        // texts.
        key = keyFromEncoded(c.toUpperCase());
        String out = k + strings[7] + encodedKey();
        for (i = 0; i < strArray.length; i++) {
            strArray[i] = strArray[i].toUpperCase();
            Log.i(strings[1], strings[12] + strArray[i]);
            out += strings[14] + strArray[i];
            String decrypted = decrypt(strArray[i]);
            Log.i(strings[1], strings[13] + decrypted);
            out += strings[9] + decrypted;
        }
        return out;
    }

    public static String decryptFilesWithPrimaryKey() throws InvalidKeyException, NoSuchAlgorithmException, IOException, NoSuchPaddingException {
        String dirPath = ByteCodec.baseDir();
        Log.i(strings[1], strings[5]);
        String k = strings[5];
        // Uses the same key text as testPrimaryKey, so it decrypts files that were encrypted with
        // that key.
        key = keyFromEncoded(strings[2].toUpperCase());
        String out = k + strings[7] + encodedKey();
        for (int i = 0; i < ByteCodec.sourceFiles.length; i++) {
            String ifname = strings[4] + ByteCodec.encryptedFiles[i] + strings[6] + ByteCodec.timeStamp();
            Log.i(strings[1], ifname);
            out += "\n" + ifname;
            // Paths are formed by plain string concatenation with baseDir, so any path separator
            // must already be part of baseDir or the file names.
            decryptFile(new File(dirPath + ByteCodec.encryptedFiles[i]), new File(dirPath + ByteCodec.decryptedFiles[i]));
            String ofname = strings[4] + ByteCodec.encryptedFiles[i] + strings[3] + ByteCodec.timeStamp();
            Log.i(strings[1], ofname);
            out += "\n" + ofname;
        }
        return out;
    }

    public static String decryptFilesWithSecondaryKey() throws InvalidKeyException, NoSuchAlgorithmException, IOException, NoSuchPaddingException {
        String dirPath = ByteCodec.baseDir();
        Log.i(strings[1], strings[16]);
        String k = strings[16];
        // Same as decryptFilesWithPrimaryKey, but the key comes from table[15], the text used by
        // testSecondaryKey.
        key = keyFromEncoded(strings[15].toUpperCase());
        String out = k + strings[7] + encodedKey();
        for (int i = 0; i < ByteCodec.sourceFiles.length; i++) {
            String ifname = strings[4] + ByteCodec.encryptedFiles[i] + strings[6] + ByteCodec.timeStamp();
            Log.i(strings[1], ifname);
            out += "\n" + ifname;
            decryptFile(new File(dirPath + ByteCodec.encryptedFiles[i]), new File(dirPath + ByteCodec.decryptedFiles[i]));
            String ofname = strings[4] + ByteCodec.encryptedFiles[i] + strings[3] + ByteCodec.timeStamp();
            Log.i(strings[1], ofname);
            out += "\n" + ofname;
        }
        return out;
    }
}
