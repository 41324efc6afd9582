/*
 * Encrypts and decrypts UTF-8 text with AES in CBC mode under a key and IV fixed in the class, and
 * passes the ciphertext around as unwrapped Base64 text. encrypt and decrypt both go through
 * crypt, which builds a new Cipher for each call.
 */
package com.miraria.encryptutils.aes;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption with the key kept in this class. Text is encrypted to Base64 text.
 */
public class AES {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final byte[] KEY = "q7Lm2xVt9Rk4Pz8W".getBytes(StandardCharsets.UTF_8);
    /**
     * CBC needs an IV of exactly one 16-byte AES block; with any other length init throws, and
     * crypt rethrows that as IllegalArgumentException.
     */
    private static final byte[] IV = "Hn3sYc6Fb1Jd5Ge0".getBytes(StandardCharsets.UTF_8);

    /**
     * Encrypts the text; returns Base64 text.
     */
    public static String encrypt(String text) {
        byte[] encrypted = crypt(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    /**
     * Decrypts Base64 text made by {@link #encrypt(String)}.
     */
    public static String decrypt(String text) {
        byte[] decrypted = crypt(Cipher.DECRYPT_MODE, Base64.decode(text, Base64.NO_WRAP));
        return new String(decrypted, StandardCharsets.UTF_8);
    }

    /**
     * PKCS5 padding rounds the output up to the next whole 16-byte block. So 5 input bytes give 16
     * bytes and 24 Base64 characters, and 16 bytes give 32. A wrong key or bad padding on decrypt
     * surfaces as IllegalArgumentException.
     */
    private static byte[] crypt(int mode, byte[] input) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
            return cipher.doFinal(input);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
