/*
 * Manages one RSA key pair, held in the static publicKey and privateKey fields, and uses it to
 * encrypt and decrypt strings. Keys come from generateKeys, which can also save them, from the
 * load and read methods, which accept raw encoded key files or marker-framed text files, or from
 * the parse methods, which take encoded key strings. The encrypt and decrypt methods and their
 * legacy variants all read whichever keys were stored last, so a key source has to run first. Each
 * describe method sets the keys itself, round-trips sample strings and returns a text report.
 * Every path, marker, algorithm name and label is produced in the static initializer, so the class
 * must be initialized before use.
 */
package app.security;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

@SuppressWarnings("unused") public class RsaKeyManager {

    /**
     * Paths of the raw encoded key files that writeKeyBytes writes in MODE_FILES and
     * loadKeysFromFiles reads back.
     */
    @SuppressWarnings("SpellCheckingInspection") public static final String publicKeyPath;
    @SuppressWarnings("SpellCheckingInspection") public static final String privateKeyPath;

    /**
     * Paths of marker-framed text key files that only describeAssetKeys reads.
     */
    @SuppressWarnings("SpellCheckingInspection") public static final String assetPublicKeyPath;
    @SuppressWarnings("SpellCheckingInspection") public static final String assetPrivateKeyPath;

    /**
     * savePublicKey writes these as the first and last lines, and readPublicKeyFile drops any line
     * equal to either of them, ignoring case.
     */
    @SuppressWarnings("SpellCheckingInspection") public static final String publicKeyBeginMarker;
    @SuppressWarnings("SpellCheckingInspection") public static final String publicKeyEndMarker;

    /**
     * These frame the private key text in the same way the public markers frame the public key
     * text.
     */
    @SuppressWarnings("SpellCheckingInspection") public static final String privateKeyBeginMarker;
    @SuppressWarnings("SpellCheckingInspection") public static final String privateKeyEndMarker;

    /**
     * Paths of the marker-framed text key files that MODE_ALT_FILES writes and
     * loadKeysFromAltFiles and describeUpperAltKeys read.
     */
    @SuppressWarnings("SpellCheckingInspection") public static final String altPublicKeyPath;
    @SuppressWarnings("SpellCheckingInspection") public static final String altPrivateKeyPath;

    /**
     * Table of log tag, report labels, encoded keys and stored ciphertexts, looked up only by
     * position. Reordering entries in the initializer changes what each describe method prints,
     * parses or decrypts.
     */
    private static final String[] strings;

    /**
     * Shared current key pair. encrypt methods use publicKey and decrypt methods use privateKey,
     * and every generate, load or describe call replaces both.
     */
    public static RSAPublicKey publicKey;
    public static RSAPrivateKey privateKey;

    /**
     * Algorithm name passed to KeyPairGenerator, KeyFactory and Cipher. The legacy methods use the
     * transformation at strings[35] for Cipher instead.
     */
    private static final String algorithm;

    //all strings are stored masked and unmasked once when the class is loaded
    static{
        // Order of these assignments does not matter, because decodeString depends only on its
        // argument.
        publicKeyPath=decodeString("");
        assetPublicKeyPath=decodeString("");
        altPublicKeyPath=decodeString("");
        publicKeyBeginMarker=decodeString("");
        altPrivateKeyPath=decodeString("");
        privateKeyPath=decodeString("");
        privateKeyBeginMarker=decodeString("");
        privateKeyEndMarker=decodeString("");
        publicKeyEndMarker=decodeString("");
        assetPrivateKeyPath=decodeString("");
        algorithm=decodeString("");
        strings=new String[]{
            decodeString(""),decodeString(""),decodeString(""),decodeString(""),decodeString(""),
            decodeString(""),decodeString(""),decodeString(""),decodeString(""),decodeString(""),
            decodeString(""),decodeString(""),decodeString(""),decodeString(""),decodeString(""),
            decodeString(""),decodeString(""),decodeString(""),decodeString(""),decodeString(""),
            decodeString(""),decodeString(""),decodeString(""),decodeString(""),decodeString(""),
            decodeString(""),decodeString(""),decodeString(""),decodeString(""),decodeString(""),
            decodeString(""),decodeString(""),decodeString(""),decodeString(""),decodeString(""),
            decodeString(""),decodeString("")
        };
    }

    /**
     * Works in place on the character array, XORing each char with the mask for its position.
     * Because XOR undoes itself, running the same text through twice gives back the input. The
     * result is interned.
     */
    private static String decodeString(String encoded){
        char[] chars=encoded.toCharArray();
        int ii=0;
        do{
            chars[ii]=(char)(chars[ii]^decodeMask(ii));
            ii++;
        }while(ii<chars.length);
        return new String(chars).intern();
    }

    /**
     * Masks repeat with period five. For example, index 9 gives 9%5=4, which falls to the default
     * 56, and index 10 starts over at 27.
     */
    private static int decodeMask(int index){
        switch(index%5){
            case 0:
                return 27;
            case 1:
                return 16;
            case 2:
                return 69;
            case 3:
                return 60;
            default:
                return 56;
        }
    }

    //calling this forces the static initialization of the class
    public static void ensureLoaded(){}

    /**
     * Any bitlength other than 512, 1024 or 2048 becomes 2048, so 4096 yields a 2048-bit pair.
     * MODE_FILES stores raw encoded bytes, MODE_ALT_FILES stores wrapped text with markers, and
     * any other mode, MODE_NONE included, only replaces the in-memory keys. The casts work because
     * the generator returns RSA keys.
     */
    public static void generateKeys(int bitlength,int mode) throws Exception{
        if(bitlength!=512&&bitlength!=1024&&bitlength!=2048){
            bitlength=2048;
        }
        KeyPairGenerator generator=KeyPairGenerator.getInstance(algorithm);
        SecureRandom random= new SecureRandom();
        generator.initialize(bitlength,random);
        KeyPair keyPair=generator.generateKeyPair();
        publicKey=(RSAPublicKey)keyPair.getPublic();
        privateKey=(RSAPrivateKey)keyPair.getPrivate();
        if(mode==MODE_FILES){
            writeKeyBytes(publicKey,publicKeyPath);
            writeKeyBytes(privateKey,privateKeyPath);
        }
        if(mode==MODE_ALT_FILES){
            savePublicKey(publicKey,altPublicKeyPath);
            savePrivateKey(privateKey,altPrivateKeyPath);
        }
    }

    /**
     * Both raw files must exist. The public one is decoded as X.509 and the private one as PKCS#8,
     * matching what writeKeyBytes stored from getEncoded.
     */
    public static void loadKeysFromFiles() throws Exception{
        publicKey= (RSAPublicKey)readPublicKey(new File(publicKeyPath));
        privateKey= (RSAPrivateKey)readPrivateKey(new File(privateKeyPath));
    }

    /**
     * Reads the text format that savePublicKey and savePrivateKey produce.
     */
    public static void loadKeysFromAltFiles() throws Exception{
        publicKey= (RSAPublicKey)readPublicKeyFile(altPublicKeyPath);
        privateKey= (RSAPrivateKey)readPrivateKeyFile(altPrivateKeyPath);
    }

    public static void savePublicKey(RSAPublicKey publicKey,String publicKeyPath){

        String publicText=ByteCodec.decode(encodePublicKey(publicKey));
        try{
            FileWriter outFile=new FileWriter(publicKeyPath);
            PrintWriter out= new PrintWriter(outFile);
            out.println(publicKeyBeginMarker);
            int length=publicText.length();
            int blocks=length/LINE_LENGTH;
            for(int ii=0;ii<blocks;ii++){
                out.println(publicText.substring(ii*LINE_LENGTH,ii*LINE_LENGTH+LINE_LENGTH));
            }
            out.println(publicText.substring(blocks*LINE_LENGTH,length));
            out.println(publicKeyEndMarker);
            out.close();
        }catch(IOException e){
            e.printStackTrace();
        }

    }

    /**
     * Same layout as savePublicKey, with the private markers.
     */
    public static void savePrivateKey(RSAPrivateKey privateKey,String privateKeyPath){

        String privateText=ByteCodec.decode(encodePrivateKey(privateKey));
        try{
            FileWriter outFile=new FileWriter(privateKeyPath);
            PrintWriter out= new PrintWriter(outFile);
            out.println(privateKeyBeginMarker);
            int length=privateText.length();
            int blocks=length/LINE_LENGTH;
            for(int ii=0;ii<blocks;ii++){
                out.println(privateText.substring(ii*LINE_LENGTH,ii*LINE_LENGTH+LINE_LENGTH));
            }
            out.println(privateText.substring(blocks*LINE_LENGTH,length));
            out.println(privateKeyEndMarker);
            out.close();
        }catch(IOException e){
            e.printStackTrace();
        }
    }

    /**
     * Sizes the buffer from file.length() and fills it with one read call. The bytes are then
     * parsed as X.509, the form writeKeyBytes stores for a public key.
     */
    public static PublicKey readPublicKey(File file) throws GeneralSecurityException,IOException{

        byte[] encodedKey=new byte[(int)file.length()];
        FileInputStream in=new FileInputStream(file);
        in.read(encodedKey);
        in.close();
        X509EncodedKeySpec publicKeySpec= new X509EncodedKeySpec(encodedKey);
        KeyFactory keyFactory=KeyFactory.getInstance(algorithm);
        return keyFactory.generatePublic(publicKeySpec);
    }

    /**
     * Reads the same way as readPublicKey but parses the bytes as PKCS#8, the form getEncoded
     * gives for a private key.
     */
    public static PrivateKey readPrivateKey(File file) throws GeneralSecurityException,IOException{

        byte[] encodedKey=new byte[(int)file.length()];
        FileInputStream in=new FileInputStream(file);
        in.read(encodedKey);
        in.close();
        PKCS8EncodedKeySpec privateKeySpec= new PKCS8EncodedKeySpec(encodedKey);
        KeyFactory keyFactory=KeyFactory.getInstance(algorithm);
        return keyFactory.generatePrivate(privateKeySpec);
    }

    /**
     * Encodes the message with the platform default charset and encrypts it in one doFinal call
     * under algorithm.
     */
    private static byte[] encryptWithKey(String message,PublicKey publicKey) throws Exception{

            Cipher cipher=Cipher.getInstance(algorithm);
            cipher.init(Cipher.ENCRYPT_MODE,publicKey);
            return cipher.doFinal(message.getBytes());
    }

    /**
     * Returns null if anything fails, such as a missing publicKey, and prints the exception.
     * decrypt reverses the ByteCodec.encode step, so text from here must go to decrypt, not
     * decryptLegacy.
     */
    public static final String encrypt(String message){

        String result=null;
        try{
            result=ByteCodec.encode(encryptWithKey(message,publicKey));
        }catch(Exception e){ e.printStackTrace();}
        return result;
    }


    /**
     * Same as encryptWithKey, but the Cipher uses the transformation at strings[35].
     */
    private static byte[] encryptWithKeyLegacy(String message,PublicKey publicKey) throws Exception{
        Cipher cipher=Cipher.getInstance(strings[35]);
        cipher.init(Cipher.ENCRYPT_MODE,publicKey);
        return cipher.doFinal(message.getBytes());
    }

    /**
     * Pair its output only with decryptLegacy, as describeEmbeddedKeys and describeAssetKeys do.
     */
    @SuppressWarnings("unused") public static final String encryptLegacy(String message){
        String result=null;
        try{
            result=ByteCodec.encode(encryptWithKeyLegacy(message,publicKey));
        }catch(Exception e){ e.printStackTrace();}
        return result;
    }

    /**
     * Reverses encrypt: it runs the message bytes through ByteCodec.decode, decrypts with
     * privateKey and rebuilds the text in the default charset. Any failure yields null.
     */
    @SuppressWarnings("unused") public static final String decrypt(String message){
        String retrievedString=null;
        try{
            byte[] retrievedBytes=decryptBytes(ByteCodec.decode(message.getBytes()));
            retrievedString=new String(retrievedBytes);

        }catch(Exception e){ e.printStackTrace();}
        return retrievedString;
    }

    /**
     * Reverses encryptLegacy in the same way, using the strings[35] transformation.
     */
    public static final String decryptLegacy(String message){
        String retrievedString=null;
        try{
            byte[] retrievedBytes=decryptBytesLegacy(ByteCodec.decode(message.getBytes()));
            retrievedString=new String(retrievedBytes);

        }catch(Exception e){ e.printStackTrace();}
        return retrievedString;
    }

    private static byte[] decryptBytes(byte[] encryptedMessageBytes) throws Exception{
        Cipher cipher=Cipher.getInstance(algorithm);
        cipher.init(Cipher.DECRYPT_MODE,privateKey);
        return cipher.doFinal(encryptedMessageBytes);
    }

    private static byte[] decryptBytesLegacy(byte[] encryptedMessageBytes) throws Exception{
        Cipher cipher=Cipher.getInstance(strings[35]);
        cipher.init(Cipher.DECRYPT_MODE,privateKey);
        return cipher.doFinal(encryptedMessageBytes);
    }

    /**
     * Passes the key's getEncoded bytes, X.509 for a public key, to Base64.encode. parsePublicKey
     * accepts this output.
     */
    public static String encodePublicKey(PublicKey publicKey){
        return Base64.encode(publicKey.getEncoded());
    }

    /**
     * PKCS#8 counterpart, accepted by parsePrivateKey.
     */
    public static String encodePrivateKey(PrivateKey privateKey){
        return Base64.encode(privateKey.getEncoded());
    }

    /**
     * The catch prints and rethrows, so the null start value is never returned. The caller always
     * gets a key or an exception.
     */
    public static PublicKey parsePublicKey(String encodedPublicKey) throws Exception{
        PublicKey publicKey=null;
        try{
            publicKey=KeyFactory.getInstance(algorithm).generatePublic(new X509EncodedKeySpec(Base64.decode(encodedPublicKey)));
        }catch(Exception e){e.printStackTrace(); throw e;}
        return publicKey;
    }

    /**
     * Rethrows like parsePublicKey, with PKCS#8 in place of X.509.
     */
    public static PrivateKey parsePrivateKey(String encodedPrivateKey) throws Exception{
        PrivateKey privateKey=null;
        try{
            privateKey=KeyFactory.getInstance(algorithm).generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(encodedPrivateKey)));
        }catch(Exception e){ e.printStackTrace(); throw e;}
        return privateKey;
    }

    /**
     * Joins every non-marker line with no separator, which undoes the 64-character wrapping in
     * savePublicKey. Each line read, markers included, is logged under the strings[6] tag before
     * the marker check.
     */
    public static PublicKey readPublicKeyFile(String path) throws Exception{

        FileInputStream fis= new FileInputStream(path);
        DataInputStream dis= new DataInputStream(fis);
        BufferedReader reader=new BufferedReader(new InputStreamReader(dis));
        String message="";
        String line;

        for(;;){
            line=reader.readLine();
            if(line==null)break;
            //skip the header and footer lines
            Log.i(strings[6], line);
            if(line.equalsIgnoreCase(publicKeyBeginMarker)||line.equalsIgnoreCase(publicKeyEndMarker))
                continue;
            else
                message+=line;
        }
        dis.close();
        return parsePublicKey(message);
    }

    /**
     * Same line joining as readPublicKeyFile, with the private markers, but nothing is logged.
     */
    public static PrivateKey readPrivateKeyFile(String path) throws Exception{

        FileInputStream fis= new FileInputStream(path);
        DataInputStream dis= new DataInputStream(fis);
        BufferedReader reader=new BufferedReader(new InputStreamReader(dis));
        String message="";
        String line;

        for(;;){
            line=reader.readLine();
            if(line==null)break;
            //skip the header and footer lines
            if(line.equalsIgnoreCase(privateKeyBeginMarker)||line.equalsIgnoreCase(privateKeyEndMarker))
                continue;
            else
                message+=line;
        }
        dis.close();
        return parsePrivateKey(message);
    }

    /**
     * Writes only the getEncoded bytes, with no markers, which is the form readPublicKey and
     * readPrivateKey expect.
     */
    public static void writeKeyBytes(Key key,String path) throws IOException{
        FileOutputStream fos= new FileOutputStream(path);
        fos.write(key.getEncoded());
        fos.close();
    }

    /**
     * MODE_NONE matches neither branch in generateKeys, so the keys stay in memory only.
     */
    public static final int MODE_NONE=-1;
    public static final int MODE_FILES=1;
    public static final int MODE_ALT_FILES=2;

    /**
     * Chunk width that savePublicKey and savePrivateKey use to wrap key text.
     */
    public static final int LINE_LENGTH=64;

    /**
     * Overwrites the raw key files with a new 2048-bit pair. Then, for each ByteCodec sample, it
     * appends and logs the encrypt and decrypt results, so a matching decrypted sample confirms
     * the round trip.
     */
    @SuppressWarnings("unused") public static String describeGeneratedKeys() throws Exception{
        Log.i(strings[6],strings[10]);
        String output=strings[10];
        generateKeys(2048,MODE_FILES);
        Log.i(strings[6],strings[11]+encodePublicKey(publicKey));
        String publicKeyString=encodePublicKey(publicKey);

        output+=strings[9]+publicKeyString;

        output+=strings[3]+encodePrivateKey(privateKey);

        for(int ii=0;ii<ByteCodec.samples.length;ii++){

            String encrypted=encrypt(ByteCodec.samples[ii]);
            Log.i(strings[6], strings[1]+encrypted);
            output+=strings[7]+encrypted;
            String decrypted=decrypt(encrypted);
            Log.i(strings[6], strings[8]+decrypted);
            output+=strings[5]+decrypted;
        }

        return output;
    }



    /**
     * Needs the raw files from generateKeys with MODE_FILES, for example from
     * describeGeneratedKeys. Otherwise loadKeysFromFiles throws before any report is built.
     */
    @SuppressWarnings("unused") public static String describeFileKeys() throws Exception{
        Log.i(strings[6],strings[36]);
        String output=strings[36];
        loadKeysFromFiles();

        Log.i(strings[6],strings[2]+encodePublicKey(publicKey));
        output+=strings[9]+encodePublicKey(publicKey);
        output+=strings[3]+encodePrivateKey(privateKey);
        for(int ii=0;ii<ByteCodec.samples.length;ii++){

            String encrypted=encrypt(ByteCodec.samples[ii]);
            Log.i(strings[6], strings[1]+encrypted);
            output+=strings[7]+encrypted;
            String decrypted=decrypt(encrypted);
            Log.i(strings[6], strings[8]+decrypted);
            output+=strings[5]+decrypted;
        }

        return output;

    }


    /**
     * Like describeGeneratedKeys, but it saves the pair as text files at the alt paths.
     */
    @SuppressWarnings("unused") public static String describeGeneratedAltKeys() throws Exception{
        Log.i(strings[6],strings[20]);
        String output=strings[21];
        generateKeys(2048,MODE_ALT_FILES);
        Log.i(strings[6],strings[11]+encodePublicKey(publicKey));
        String publicKeyString=encodePublicKey(publicKey);

        output+=strings[9]+publicKeyString;

        output+=strings[3]+encodePrivateKey(privateKey);

        for(int ii=0;ii<ByteCodec.samples.length;ii++){

            String encrypted=encrypt(ByteCodec.samples[ii]);
            Log.i(strings[6], strings[1]+encrypted);
            output+=strings[7]+encrypted;
            String decrypted=decrypt(encrypted);
            Log.i(strings[6], strings[8]+decrypted);
            output+=strings[5]+decrypted;
        }

        return output;
    }

    /**
     * Reloads the text files that describeGeneratedAltKeys or MODE_ALT_FILES wrote, then runs the
     * same sample round trip.
     */
    @SuppressWarnings("unused") public static String describeAltFileKeys() throws Exception{
        Log.i(strings[6],strings[4]);
        String output=strings[4];
        loadKeysFromAltFiles();
        Log.i(strings[6],strings[2]+encodePublicKey(publicKey));
        output+=strings[9]+encodePublicKey(publicKey);
        output+=strings[3]+encodePrivateKey(privateKey);
        for(int ii=0;ii<ByteCodec.samples.length;ii++){

            String encrypted=encrypt(ByteCodec.samples[ii]);
            Log.i(strings[6], strings[1]+encrypted);
            output+=strings[7]+encrypted;
            String decrypted=decrypt(encrypted);
            Log.i(strings[6], strings[8]+decrypted);
            output+=strings[5]+decrypted;
        }


        return output;
    }

    /**
     * Takes its keys from encoded strings in the table, not from files, and round-trips the
     * samples with the legacy cipher.
     */
    @SuppressWarnings("unused") public static String describeEmbeddedKeys() throws Exception{
        String encodedPublicKey=strings[32];
        String encodedPrivateKey=strings[34];
        String output=strings[33];
        publicKey=(RSAPublicKey)parsePublicKey(encodedPublicKey);
        privateKey=(RSAPrivateKey)parsePrivateKey(encodedPrivateKey);


        for(int ii=0;ii<ByteCodec.samples.length;ii++){
            String encodedMessage=encryptLegacy(ByteCodec.samples[ii]);
            Log.i(strings[6],(strings[1]));
            Log.i(strings[6],encodedMessage);
            output+=strings[7]+encodedMessage;
            String decodedMessage=decryptLegacy(encodedMessage);
            Log.i(strings[6],(strings[8]));
            Log.i(strings[6],decodedMessage);
            output+=strings[5]+decodedMessage;
        }



        return output;
    }

    /**
     * Uses the marker-framed asset key files and the legacy cipher. A missing file throws before
     * any output is built.
     */
    @SuppressWarnings("unused") public static String describeAssetKeys() throws Exception{
        String output=strings[22];
        publicKey=(RSAPublicKey)readPublicKeyFile(assetPublicKeyPath);
        privateKey=(RSAPrivateKey)readPrivateKeyFile(assetPrivateKeyPath);

        for(int ii=0;ii<ByteCodec.samples.length;ii++){
            String encodedMessage=encryptLegacy(ByteCodec.samples[ii]);
            Log.i(strings[6],(strings[1]));
            Log.i(strings[6],encodedMessage);
            output+=strings[7]+encodedMessage;
            String decodedMessage=decryptLegacy(encodedMessage);
            Log.i(strings[6],(strings[8]));
            Log.i(strings[6],decodedMessage);
            output+=strings[5]+decodedMessage;
        }
        return output;
    }

    /**
     * Decrypts six stored ciphertexts after upper-casing each one. The report shows each entry as
     * stored, followed by its decryption, which is null when decryptLegacy fails.
     */
    @SuppressWarnings({"unused","SpellCheckingInspection"}) public static String describeUpperEmbeddedKeys() throws Exception{
        String encodedPublicKey=strings[26];
        String encodedPrivateKey=strings[24];
        String output=strings[23];
        publicKey=(RSAPublicKey)parsePublicKey(encodedPublicKey);
        privateKey=(RSAPrivateKey)parsePrivateKey(encodedPrivateKey);
        String lowerCaseStrings[]={
            strings[25],
            strings[28],
            strings[31],
            strings[27],
            strings[29],
            strings[30]
        };
        // Each iteration only decrypts, since this loop has no encryption step.
        for(int ii=0;ii<lowerCaseStrings.length;ii++){
            output+=strings[7]+lowerCaseStrings[ii];
            String decodedMessage=decryptLegacy(lowerCaseStrings[ii].toUpperCase());
            Log.i(strings[6],(decodedMessage));
            output+=strings[5]+decodedMessage;
        }
        return output;
    }

    /**
     * Same upper-case decryption as describeUpperEmbeddedKeys, but the keys come from the alt text
     * files, which must already exist.
     */
    @SuppressWarnings({"unused","SpellCheckingInspection"}) public static String describeUpperAltKeys() throws Exception{
        publicKey=(RSAPublicKey)readPublicKeyFile(altPublicKeyPath);
        privateKey=(RSAPrivateKey)readPrivateKeyFile(altPrivateKeyPath);
        String output=strings[13];
        String lowerCaseStrings[]={
                strings[14],
                strings[17],
                strings[15],
                strings[19],
                strings[18],
                strings[16]
        };
        // Entries are reported in their listed order, not table order.
        for(int ii=0;ii<lowerCaseStrings.length;ii++){
            output+=strings[7]+lowerCaseStrings[ii];
            String decodedMessage=decryptLegacy(lowerCaseStrings[ii].toUpperCase());
            Log.i(strings[6],(decodedMessage));
            output+=strings[5]+decodedMessage;
        }
        return output;
    }

}
