/*
 * Encrypts and decrypts byte arrays, text and whole files with DES or triple DES, and runs logged
 * round trips over fixed sample texts and files. Keys come from a key file (generated and saved on
 * first use), from key text, or from text passed through ByteCodec.decode. They are stored in the
 * public static fields desKeySpec and tripleDesKey. The triple-DES cipher methods, the key
 * encoders and the file helpers read those fields, so a key must be assigned before they are
 * called. Each log and file driver sets its key, processes every input, logs through Log.i with
 * strings[0] as the tag, and returns the same lines joined into one string.
 */
package app.security;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {

	/**
	 * Shared DES key. It is null until a driver assigns it. encodeDesKey reads it, and so do
	 * encryptFile and decryptFile when tripleDes is false.
	 */
	public static DESKeySpec desKeySpec;
	/**
	 * Shared triple-DES key. encryptTripleDes, decryptTripleDes, encodeTripleDesKey and the file
	 * helpers read it when tripleDes is true, so it must be set before any of them runs.
	 */
	public static SecretKeySpec tripleDesKey;
	private static final String tripleDesAlgorithm;
	private static final String tripleDesKeyText;

	private static final String desAlgorithm;
	private static final String tripleDesKeyFile;
	private static final String desKeyFile;
	private static final String desKeyText;
	/**
	 * Filled with 36 entries by the static initializer; the highest index the drivers use is 35.
	 * Entry 0 is the log tag everywhere, and the other entries serve as log labels, fixed keys and
	 * fixed ciphertexts.
	 */
	private static final String[] strings;

	/**
	 * When the key file exists, its first bytes fill an 8-byte buffer. Otherwise a new key is
	 * generated and written to the file, so later calls and later runs reuse the same key.
	 */
	public static DESKeySpec loadDesKey() throws IOException, NoSuchAlgorithmException, InvalidKeyException {
		byte[] keyBytes = new byte[8];
		File f = new File(desKeyFile);
		if(f.exists()) {
			FileInputStream in = new FileInputStream(f);
			in.read(keyBytes);
			in.close();
		} else {
			KeyGenerator generator = KeyGenerator.getInstance(desAlgorithm);
			// DES keys are 56 effective bits, and getEncoded returns 8 bytes with parity bits,
			// which matches the buffer size used on the read path.
			generator.init(56);
			SecretKey key = generator.generateKey();
			keyBytes = key.getEncoded();
			FileOutputStream out = new FileOutputStream(f);
			out.write(keyBytes);
			out.close();
		}

		return new DESKeySpec(keyBytes);
	}
	
	/**
	 * Works like loadDesKey, but for 24-byte triple-DES keys. The bytes are wrapped in a
	 * SecretKeySpec directly, with no key factory involved.
	 */
	public static SecretKeySpec loadTripleDesKey() throws IOException, NoSuchAlgorithmException {
		byte[] keyBytes=new byte[24];
		File f = new File(tripleDesKeyFile);
		if(f.exists()) {
			FileInputStream in = new FileInputStream(f);
			in.read(keyBytes);
			in.close();
		} else {
			KeyGenerator generator = KeyGenerator.getInstance(tripleDesAlgorithm);
			// 168 effective bits gives a 24-byte encoded key, the same size the read path expects.
			generator.init(168);
			SecretKey key = generator.generateKey();
			keyBytes = key.getEncoded();
			FileOutputStream out = new FileOutputStream(f);
			out.write(keyBytes);
			out.close();
		}

		return new SecretKeySpec(keyBytes,tripleDesAlgorithm);
	}

	/**
	 * Uses the text's bytes in the platform default charset. DESKeySpec needs at least 8 bytes and
	 * uses only the first 8; shorter text throws InvalidKeyException.
	 */
	public static DESKeySpec desKeySpecOf(String s) throws NoSuchAlgorithmException, InvalidKeyException{
		return new DESKeySpec(s.getBytes());
	}

	/**
	 * The key is built from the bytes ByteCodec.decode returns for the text's bytes, rather than
	 * from the text itself.
	 */
	public static DESKeySpec decodedDesKeySpec(String s) throws NoSuchAlgorithmException, InvalidKeyException{
		return new DESKeySpec(ByteCodec.decode(s.getBytes()));
	}

	/**
	 * The decoded bytes go through a default-charset String and back before the key is built, so
	 * any byte sequence the charset cannot represent is replaced and the key bytes change.
	 */
	public static DESKeySpec doubleDecodedDesKeySpec(String s) throws NoSuchAlgorithmException, InvalidKeyException, UnsupportedEncodingException{
		byte[] keyBytes = ByteCodec.decode(s.getBytes());
		s = new String(keyBytes);
		keyBytes = s.getBytes();
		return new DESKeySpec(keyBytes);
	}

	/**
	 * The decoded bytes become the triple-DES key as they are; the length is not checked until
	 * Cipher.init.
	 */
	public static SecretKeySpec decodedTripleDesKey(String s) throws NoSuchAlgorithmException {
		byte[] keyBytes = ByteCodec.decode(s.getBytes());
		return new SecretKeySpec(keyBytes, tripleDesAlgorithm);
	}

	/**
	 * The key is the raw default-charset bytes of keyText, taken with no decoding.
	 */
	public static SecretKeySpec tripleDesKeyOf(String keyText) throws NoSuchAlgorithmException {
		byte[] keyBytes = keyText.getBytes();
		return new SecretKeySpec(keyBytes, tripleDesAlgorithm);
	}

	/**
	 * Requires desKeySpec to be set; it throws NullPointerException while the field is null.
	 */
	public static String encodeDesKey() {
		return ByteCodec.encode(desKeySpec.getKey());
	}

	public static String encodeTripleDesKey() {
		return ByteCodec.encode(tripleDesKey.getEncoded());
	}

	/**
	 * Turns the key spec into a SecretKey through the factory for desAlgorithm and uses the same
	 * name as the cipher transformation, so the provider's default mode and padding apply. The
	 * whole input is processed in one doFinal call.
	 */
	public static byte[] encryptDes(byte[] input, DESKeySpec keySpec)
			throws Exception {
		Cipher cipher;
		SecureRandom sr = new SecureRandom();
		SecretKeyFactory keyFactory = SecretKeyFactory
				.getInstance(desAlgorithm);
		SecretKey key = keyFactory.generateSecret(keySpec);
		cipher = Cipher.getInstance(desAlgorithm);
		cipher.init(Cipher.ENCRYPT_MODE, key, sr);
		return cipher.doFinal(input);
	}

	/**
	 * Takes its key from the static field rather than from a parameter.
	 */
	public static byte[] encryptTripleDes(byte[] input) throws Exception {
		Cipher cipher = Cipher.getInstance(tripleDesAlgorithm);
		cipher.init(Cipher.ENCRYPT_MODE, tripleDesKey);
		return cipher.doFinal(input);
	}

	/**
	 * Mirrors encryptDes in DECRYPT_MODE. The key spec must hold the same 8 bytes used to encrypt.
	 */
	public static byte[] decryptDes(byte[] input, DESKeySpec keySpec)
			throws Exception {
		Cipher cipher;
		SecureRandom sr = new SecureRandom();
		SecretKeyFactory keyFactory = SecretKeyFactory
				.getInstance(desAlgorithm);
		SecretKey key = keyFactory.generateSecret(keySpec);
		cipher = Cipher.getInstance(desAlgorithm);
		cipher.init(Cipher.DECRYPT_MODE, key, sr);
		return cipher.doFinal(input);
	}

	public static byte[] decryptTripleDes(byte[] input) throws Exception {
		Cipher cipher = Cipher.getInstance(tripleDesAlgorithm);
		cipher.init(Cipher.DECRYPT_MODE, tripleDesKey);
		return cipher.doFinal(input);
	}

	/**
	 * Encrypts the default-charset bytes and encodes the result with ByteCodec. Any exception,
	 * including one from null text or a null key, is printed, and the method returns null.
	 */
	public static final String encryptText(String text, DESKeySpec key) {
		String cipherText = null;
		try {
			byte[] ret =  encryptDes(text.getBytes(), key);
			cipherText = ByteCodec.encode(ret);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return cipherText;
	}

	/**
	 * Same as encryptText, but uses the shared tripleDesKey.
	 */
	public static final String encryptTripleDesText(String text) {
		String cipherText = null;
		try {
			byte[] ret =  encryptTripleDes(text.getBytes());
			cipherText = ByteCodec.encode(ret);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return cipherText;
	}

	/**
	 * Does the reverse of encryptText: ByteCodec-decodes the text, decrypts it, and builds a
	 * String in the default charset. Any failure, such as a wrong key, returns null.
	 */
	public static final String decryptText(String text, DESKeySpec key) {
		String plainText = null;
		try {
			byte[] cipherBytes = ByteCodec.decode(text.getBytes());
			plainText =  new String(decryptDes(cipherBytes, key));
		} catch(Exception e) {
			e.printStackTrace();
		}
		return plainText;
	}

	/**
	 * Triple-DES counterpart of decryptText, with the same null-on-failure result.
	 */
	public static final String decryptTripleDesText(String text) {
		String plainText = null;
		try {
			byte[] cipherBytes = ByteCodec.decode(text.getBytes());
			plainText =  new String(decryptTripleDes(cipherBytes));
		} catch(Exception e) {
			e.printStackTrace();
		}
		return plainText;
	}


	/**
	 * Creates the output file if it is missing, reads the whole input into memory, encrypts it in
	 * one call and writes the result. It returns the output File even when a step failed, because
	 * exceptions are only printed.
	 */
	public static File encryptFile(File file, String output, boolean tripleDes) {
		File ret = new File(output);
		if(!ret.exists()) {
			try {
				ret.createNewFile();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		try (FileInputStream input = new FileInputStream(file)) {
			// The length is cast to int, so the whole file must fit in one array; the capacity
			// given here is only a sizing hint.
			ByteArrayOutputStream byteOutput=new ByteArrayOutputStream((int) file.length());
			byte[] buffer = new byte[(int) file.length()];
			// readFully either fills the buffer exactly or throws EOFException, so a file that
			// shrinks after file.length() was read aborts the call.
			new DataInputStream(input).readFully(buffer);
			byte[] encodedBuffer = null;
			if(tripleDes){
				encodedBuffer = encryptTripleDes(buffer);
			} else {
				encodedBuffer = encryptDes(buffer, desKeySpec);
			}
			byteOutput.write(encodedBuffer, 0, encodedBuffer.length);
			byteOutput.close();
			// Opening the stream truncates any earlier content of the output file.
			FileOutputStream fos=new FileOutputStream(ret);
			BufferedOutputStream bufferedOutput=new BufferedOutputStream(fos);
			bufferedOutput.write(byteOutput.toByteArray());
			bufferedOutput.close();
			fos.close();
		} catch(Exception e) {
			e.printStackTrace();
		}
		return ret;

	}

	/**
	 * Follows the same flow as encryptFile, but reads only the whole 8-byte blocks of the input
	 * before decrypting.
	 */
	public static File decryptFile(File file, String output, boolean tripleDes) {
		File ret = new File(output);
		if(!ret.exists()) {
			try {
				ret.createNewFile();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		try (FileInputStream input=new FileInputStream(file)) {
			final int SIZE = (int) file.length();

			// Buffer is cut down to whole 8-byte cipher blocks
			Log.i(strings[0], strings[12] + (SIZE - SIZE % (64 / 8)));

			// For example, a 1003-byte file gives 1003 - 1003 % 8 = 1000, so the last 3 bytes are
			// never read.
			ByteArrayOutputStream byteOutput=new ByteArrayOutputStream(SIZE - SIZE % (64 / 8));
			byte[] buffer = new byte[SIZE - SIZE % (64 / 8)];
			new DataInputStream(input).readFully(buffer);
			byte[] encodedBuffer = null;
			if(tripleDes){
				encodedBuffer = decryptTripleDes(buffer);
			} else {
				encodedBuffer = decryptDes(buffer, desKeySpec);
			}
			byteOutput.write(encodedBuffer, 0, encodedBuffer.length);

			byteOutput.close();
			FileOutputStream fos=new FileOutputStream(ret);
			BufferedOutputStream bufferedOutput=new BufferedOutputStream(fos);

			bufferedOutput.write(byteOutput.toByteArray());
			bufferedOutput.close();
			fos.close();
		} catch(Exception e) {
			e.printStackTrace();
		}
		return ret;

	}

	/**
	 * Loads or creates the file-based DES key, then encrypts and decrypts each entry of
	 * ByteCodec.DEFAULT_PLAIN_TEXTS with it. Each ciphertext and each decrypted text is appended
	 * after its label; a failed step appears as "null" in the result.
	 */
	public static String logDesRoundTrip() throws InvalidKeyException,
			NoSuchAlgorithmException, IOException {
		Log.i(strings[0], strings[25]);
		String ret = strings[25];
		desKeySpec = loadDesKey();
		ret += strings[1] + encodeDesKey();
		for (int i = 0; i < ByteCodec.DEFAULT_PLAIN_TEXTS.length; i++) {
			String enc = encryptText(ByteCodec.DEFAULT_PLAIN_TEXTS[i], desKeySpec);
			Log.i(strings[0], strings[3]);
			Log.i(strings[0], enc);
			ret += strings[4] + enc;
			String decrypted = decryptText(enc, desKeySpec);
			Log.i(strings[0], strings[2]);
			Log.i(strings[0], decrypted);
			ret += strings[6] + decrypted;
		}
		return ret;
	}

	/**
	 * Runs the same round trip as logDesRoundTrip, but with a key built from desKeyText, so the
	 * ciphertexts come out the same on every run.
	 */
	public static String logDesRoundTripFromText() throws InvalidKeyException,
			NoSuchAlgorithmException, IOException {
		Log.i(strings[0], strings[5]);
		String ret = strings[5];
		desKeySpec = desKeySpecOf(desKeyText);
		ret += strings[1] + encodeDesKey();
		for (int i = 0; i < ByteCodec.DEFAULT_PLAIN_TEXTS.length; i++) {
			String enc = encryptText(ByteCodec.DEFAULT_PLAIN_TEXTS[i], desKeySpec);
			Log.i(strings[0], strings[3]);
			Log.i(strings[0], enc);
			ret += strings[4] + enc;
			String decrypted = decryptText(enc, desKeySpec);
			Log.i(strings[0], strings[2]);
			Log.i(strings[0], decrypted);
			ret += strings[6] + decrypted;
		}
		return ret;
	}

	/**
	 * Triple-DES round trip using the key file, which the call creates on first use.
	 */
	public static String logTripleDesRoundTrip() throws NoSuchAlgorithmException, IOException {

		Log.i(strings[0], strings[28]);
		String ret = strings[28];
		tripleDesKey = loadTripleDesKey();
		ret += strings[1] + encodeTripleDesKey();

		for(int i = 0; i < ByteCodec.DEFAULT_PLAIN_TEXTS.length; i++) {
			String enc = encryptTripleDesText(ByteCodec.DEFAULT_PLAIN_TEXTS[i]);
			Log.i(strings[0], strings[3]);
			Log.i(strings[0], enc);
			ret += strings[4] + enc;
			String decrypted = decryptTripleDesText(enc);
			Log.i(strings[0], strings[2]);
			Log.i(strings[0], decrypted);
			ret += strings[6] + decrypted;
		}
		return ret;
	}

	/**
	 * Triple-DES round trip using the raw bytes of tripleDesKeyText as the key.
	 */
	public static String logTripleDesKeyTextRoundTrip() throws InvalidKeyException,
			NoSuchAlgorithmException, IOException {
		Log.i(strings[0], strings[21]);
		String ret = strings[21];
		tripleDesKey = tripleDesKeyOf(tripleDesKeyText);
		ret += strings[1] + encodeTripleDesKey();

		for (int i = 0; i < ByteCodec.DEFAULT_PLAIN_TEXTS.length; i++) {
			String enc = encryptTripleDesText(ByteCodec.DEFAULT_PLAIN_TEXTS[i]);
			Log.i(strings[0], strings[3]);
			Log.i(strings[0], enc);
			ret += strings[4] + enc;
			String decrypted = decryptTripleDesText(enc);
			Log.i(strings[0], strings[2]);
			Log.i(strings[0], decrypted);
			ret += strings[6] + decrypted;
		}
		return ret;
	}

	/**
	 * For each index, encrypts the plain file into the matching encrypted name, then decrypts that
	 * file into the matching decrypted name, logging a timestamp before and after each step. The
	 * three name arrays are indexed in parallel, so the encrypted and decrypted arrays must be at
	 * least as long as plainFileNames.
	 */
	public static String encryptDesFiles() throws InvalidKeyException, NoSuchAlgorithmException, IOException {
		Log.i(strings[0], strings[8]);

		String result = strings[8];
		desKeySpec = loadDesKey();

		result += strings[1] + encodeDesKey();
		// Paths are built by plain concatenation, so the separator has to come from directory() or
		// from the names themselves.
		String dir = ByteCodec.directory();
		
		for (int i = 0; i < ByteCodec.plainFileNames.length; i++) {
			String logText = strings[10] + ByteCodec.plainFileNames[i] + strings[9] + ByteCodec.timestamp();
			Log.i(strings[0], logText);
			result += "\n" + logText;
			encryptFile(new File(dir + ByteCodec.plainFileNames[i]), dir + ByteCodec.encryptedFileNames[i], false);
			logText = strings[10] + ByteCodec.plainFileNames[i] + strings[11] + ByteCodec.timestamp();
			Log.i(strings[0], logText);
			result += "\n" + logText;
			logText = strings[7] + ByteCodec.encryptedFileNames[i] + strings[9] + ByteCodec.timestamp();
			Log.i(strings[0], logText);
			result += "\n" + logText;
			decryptFile(new File(dir + ByteCodec.encryptedFileNames[i]), dir + ByteCodec.decryptedFileNames[i], false);
			logText = strings[7] + ByteCodec.encryptedFileNames[i] + strings[11] + ByteCodec.timestamp();
			Log.i(strings[0], logText);
			result += "\n" + logText;
		}
		return result;
	}

	/**
	 * Triple-DES version of encryptDesFiles, using the key file that loadTripleDesKey returns.
	 */
	public static String encryptTripleDesFiles() throws InvalidKeyException, NoSuchAlgorithmException, IOException {
		Log.i(strings[0], strings[24]);
		String result = strings[24];

		tripleDesKey = loadTripleDesKey();
		result += strings[1] + encodeTripleDesKey();
		String dir = ByteCodec.directory();
		
		for (int i = 0; i < ByteCodec.plainFileNames.length; i++) {
			String logText = strings[10] + ByteCodec.plainFileNames[i] + strings[9] + ByteCodec.timestamp();
			Log.i(strings[0], logText);
			result += "\n" + logText;
			encryptFile(new File(dir + ByteCodec.plainFileNames[i]), dir + ByteCodec.encryptedFileNames[i], true);
			logText = strings[10] + ByteCodec.plainFileNames[i] + strings[11] + ByteCodec.timestamp();
			Log.i(strings[0], logText);
			result += "\n" + logText;
			logText = strings[7] + ByteCodec.encryptedFileNames[i] + strings[9] + ByteCodec.timestamp();
			Log.i(strings[0], logText);
			result += "\n" + logText;
			decryptFile(new File(dir + ByteCodec.encryptedFileNames[i]), dir + ByteCodec.decryptedFileNames[i], true);
			logText = strings[7] + ByteCodec.encryptedFileNames[i] + strings[11] + ByteCodec.timestamp();
			Log.i(strings[0], logText);
			result += "\n" + logText;
		}
		return result;
	}

	/**
	 * Decrypts only: the key and the six ciphertexts are fixed table entries. Both are upper-cased
	 * before ByteCodec.decode sees them, and each message is logged before its decrypted text.
	 */
	public static String logDesTextRoundTrip() throws InvalidKeyException, NoSuchAlgorithmException, UnsupportedEncodingException {
		final String DES_TEST_KEY = strings[18];
		final String[] DES_TEST_MESSAGES = {strings[19], strings[15], strings[14], strings[16], strings[17], strings[13]};

		Log.i(strings[0], strings[20]);
		String result = strings[20];

		desKeySpec = decodedDesKeySpec(DES_TEST_KEY.toUpperCase());
		result += strings[1] + encodeDesKey();

		for(int i = 0; i < DES_TEST_MESSAGES.length; i ++) {
			String message = DES_TEST_MESSAGES[i].toUpperCase();
			Log.i(strings[0], strings[3] + message);
			result += strings[4] + message;

			String clearText = decryptText(message, desKeySpec);
			Log.i(strings[0], strings[2] + clearText);
			result += strings[6] + clearText;
		}
		return result;
	}

	/**
	 * Triple-DES version of logDesTextRoundTrip. It uses strings[26] as the key text, the same key
	 * decryptTripleDesFiles uses.
	 */
	public static String logTripleDesTextRoundTrip() throws InvalidKeyException, NoSuchAlgorithmException, UnsupportedEncodingException {
		final String TRIPLE_DES_TEST_KEY = strings[26];
		final String[] TRIPLE_DES_TEST_MESSAGES = {strings[30], strings[35], strings[34], strings[29], strings[32], strings[33]};

		Log.i(strings[0], strings[31]);
		String result = strings[31];

		tripleDesKey = decodedTripleDesKey(TRIPLE_DES_TEST_KEY.toUpperCase());
		result += strings[1] + encodeTripleDesKey();
		

		for(int i = 0; i < TRIPLE_DES_TEST_MESSAGES.length; i ++) {
			String message = TRIPLE_DES_TEST_MESSAGES[i].toUpperCase();
			Log.i(strings[0], strings[3] + message);
			result += strings[4] + message;

			String clearText = decryptTripleDesText(message);
			Log.i(strings[0], strings[2] + clearText);
			result += strings[6] + clearText;
		}
		return result;
	}

	/**
	 * Decrypts each file named in plainFileNamesAlt into the matching decryptedFileNamesAlt entry,
	 * using a fixed decoded key; nothing is encrypted here.
	 */
	public static String decryptDesFiles() throws InvalidKeyException, NoSuchAlgorithmException, IOException {
		final String DES_TEST_KEY = strings[23];
		final String dir = ByteCodec.directory();
		Log.i(strings[0], strings[22]);
		String result = strings[22];

		desKeySpec = decodedDesKeySpec(DES_TEST_KEY.toUpperCase());
		result += strings[1] + encodeDesKey();

		for(int i = 0; i < ByteCodec.plainFileNamesAlt.length; i++){
			String logText = strings[7] + ByteCodec.plainFileNamesAlt[i] + strings[9] + ByteCodec.timestamp();
			Log.i(strings[0], logText);
			result += "\n" + logText;
			decryptFile(new File(dir + ByteCodec.plainFileNamesAlt[i]), dir + ByteCodec.decryptedFileNamesAlt[i], false);
			logText = strings[7] + ByteCodec.plainFileNamesAlt[i] + strings[11] + ByteCodec.timestamp();
			Log.i(strings[0], logText);
			result += "\n" + logText;
		}

		return result;


	}


	/**
	 * Decrypts each existing encryptedFileNames entry with the fixed key from strings[26]. The
	 * loop is bounded by plainFileNames.length, so the encrypted and decrypted name arrays must be
	 * at least that long.
	 */
	public static String decryptTripleDesFiles() throws InvalidKeyException, NoSuchAlgorithmException, IOException {
		final String TRIPLE_DES_TEST_KEY = strings[26];
		final String dir = ByteCodec.directory();
		Log.i(strings[0], strings[27]);
		String result = strings[27];

		tripleDesKey = decodedTripleDesKey(TRIPLE_DES_TEST_KEY.toUpperCase());
		result += strings[1] + encodeTripleDesKey();

		for(int i = 0; i < ByteCodec.plainFileNames.length; i++){
			String logText = strings[7] + ByteCodec.encryptedFileNames[i] + strings[9] + ByteCodec.timestamp();
			Log.i(strings[0], logText);
			result += "\n" + logText;
			decryptFile(new File(dir + ByteCodec.encryptedFileNames[i]), dir + ByteCodec.decryptedFileNames[i], true);
			logText = strings[7] + ByteCodec.encryptedFileNames[i] + strings[11] + ByteCodec.timestamp();
			Log.i(strings[0], logText);
			result += "\n" + logText;
		}

		return result;


	}

	// Undoes the XOR mask (cycling over five values) applied to the stored strings
	private static String decodeString(String encoded) {
		// Each char is XORed with a mask chosen by its index mod 5; for example, index 7 takes
		// mask 43 and index 10 takes 97. The result is interned, so equal decoded strings share
		// one instance.
		char[] chars = encoded.toCharArray();
		int i = 0;
		do {
			int mask;
			switch (i % 5) {
				case 0:
					mask = 97;
					break;
				case 1:
					mask = 74;
					break;
				case 2:
					mask = 43;
					break;
				case 3:
					mask = 89;
					break;
				default:
					mask = 8;
					break;
			}
			chars[i] = (char) (mask ^ chars[i]);
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}

	static {
		// The six named constants are decoded first, then the 36 table entries
		tripleDesAlgorithm = decodeString("");
		tripleDesKeyText = decodeString("");
		desAlgorithm = decodeString("");
		tripleDesKeyFile = decodeString("");
		desKeyFile = decodeString("");
		desKeyText = decodeString("");
		// The table is built in a local array and published to the final field only after every
		// slot is filled.
		final String[] table = new String[36];
		for (int i = 0; i < table.length; i++) {
			table[i] = decodeString("");
		}
		strings = table;
	}
}
