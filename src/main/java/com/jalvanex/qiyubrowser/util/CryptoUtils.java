package com.jalvanex.qiyubrowser.util;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * MD5 digests and a symmetric cipher (AES keyed from the MD5 of the key text); encrypt and decrypt
 * are inverse for the same key.
 */
public class CryptoUtils {

    /**
     * ECB with PKCS5 padding: the same content and key always give the same output, and its length
     * is the content rounded up to a multiple of 16 bytes; 16 bytes of content give 32.
     */
    private static final String transformation = "AES/ECB/PKCS5Padding";

    /**
     * Lower-case hex MD5 of the UTF-8 text (32 characters).
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Two digits per byte, e.g. 0x0a gives "0a"; the & 0xff turns the signed byte into
                // a 0-255 value.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Encrypts the UTF-8 content and returns it as Base64 text.
     */
    public static String encrypt(String content, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(Cipher.ENCRYPT_MODE, buildKey(key));
        byte[] encrypted = cipher.doFinal(content.getBytes("UTF-8"));
        // NO_WRAP keeps the text on one line with no line breaks.
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    /**
     * Decrypts the Base64 text that encrypt makes and returns the plain bytes.
     */
    public static byte[] decrypt(byte[] data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(Cipher.DECRYPT_MODE, buildKey(key));
        // data is Base64 text, not raw ciphertext; DEFAULT also accepts line breaks in it.
        return cipher.doFinal(Base64.decode(data, Base64.DEFAULT));
    }

    private static SecretKeySpec buildKey(String key) throws Exception {
        // MD5 always gives 16 bytes, so the key is AES-128 whatever the length of the key text.
        return new SecretKeySpec(MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8")), "AES");
    }
}
