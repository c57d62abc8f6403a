package arp.com.adok;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Wire encoding of SendDataPost's "data" fields and of the server's answers: AES/CBC/PKCS5Padding
 * with the MD5 of starter.SecretKey as key, a random 16-byte IV before the cipher text, all in one
 * line of Base64 (NO_WRAP). Both sides use the same key.
 */
public class CryptoHelper {
    /**
     * The key is the 16-byte MD5 of SecretKey, so this is AES-128. Changing SecretKey makes every
     * earlier message unreadable.
     */
    private static SecretKeySpec key() throws Exception {
        return new SecretKeySpec(MessageDigest.getInstance("MD5").digest(starter.SecretKey.getBytes("UTF-8")), "AES");
    }

    public static String encrypt(String text) {
        try {
            byte[] iv = new byte[16];
            // Each call gets a fresh IV, so equal texts encrypt differently. decrypt reads the IV
            // back from the first 16 bytes.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
            byte[] enc = cipher.doFinal(text.getBytes("UTF-8"));
            byte[] all = new byte[iv.length + enc.length];
            System.arraycopy(iv, 0, all, 0, iv.length);
            System.arraycopy(enc, 0, all, iv.length, enc.length);
            return Base64.encodeToString(all, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Throws IllegalArgumentException for text that is not in this encoding. */
    public static byte[] decrypt(String text) {
        try {
            // trim removes a trailing newline, and DEFAULT also accepts Base64 split into lines.
            byte[] all = Base64.decode(text.trim(), Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // Input shorter than 16 bytes fails here and surfaces as an IllegalArgumentException.
            cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(all, 0, 16));
            return cipher.doFinal(all, 16, all.length - 16);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }
}
