/*
 * Generates symmetric keys and encrypts or decrypts strings, turning keys and results into hex
 * text through HexCodec. encrypt draws a fresh random IV on each call and writes its hex in front
 * of the cipher text, and decrypt splits it back off. Both sides must therefore use the same key,
 * transformation and charset. Any failure yields null instead of an exception.
 */
package com.mirario.shapequest;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {

    public static String encodeKey(SecretKey key) {
        return HexCodec.encode(key.getEncoded());
    }

    // Result is the hex IV (32 chars) followed by the hex cipher text.
    public static String encrypt(SecretKey secretKey, String text, String alg, String ch) {
        String cipherText = null;
        try {
            byte[] iv = generateIv();
            String ivHex = HexCodec.encode(iv);
            IvParameterSpec ivParams = new IvParameterSpec(iv);

            Cipher cipher = Cipher.getInstance(alg);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParams);
            // ch names the charset that turns text into bytes, and decrypt must be given the same
            // charset.
            byte[] cipherRaw = cipher.doFinal(text.getBytes(ch));

            cipherText = ivHex + HexCodec.encode(cipherRaw);
        } catch (Exception ignored) {
        }
        return cipherText;
    }

    public static SecretKey generateKey(String alg) {
        SecureRandom secureRandom = new SecureRandom();
        SecretKey secretKey = null;
        try {
            KeyGenerator keyGenerator = KeyGenerator.getInstance(alg);
            // Keys are 128 bits; an algorithm that rejects this size leaves the result null.
            keyGenerator.init(128, secureRandom);

            secretKey = keyGenerator.generateKey();
        } catch (Exception ignored) {
        }
        return secretKey;
    }

    public static SecretKey decodeKey(String requiredKey, String alg) {
        byte[] decodedKey = HexCodec.decode(requiredKey);
        return new SecretKeySpec(decodedKey, 0, decodedKey.length, alg);
    }

    private static byte[] generateIv() {
        SecureRandom secureRandom = new SecureRandom();
        // The 16 bytes here match the 32-character IV prefix that decrypt splits off.
        byte[] iv = new byte[16];
        secureRandom.nextBytes(iv);
        return iv;
    }

    public static String decrypt(SecretKey secretKey, String cipher, String alg, String ch) {
        String decryptedText = null;
        try {
            // A string shorter than 32 characters makes substring throw, and the method then
            // returns null.
            String ivHex = cipher.substring(0, 32);
            String cipherHex = cipher.substring(32);

            IvParameterSpec ivParams = new IvParameterSpec(HexCodec.decode(ivHex));

            Cipher c = Cipher.getInstance(alg);
            c.init(Cipher.DECRYPT_MODE, secretKey, ivParams);
            decryptedText = new String(c.doFinal(HexCodec.decode(cipherHex)), ch);
        } catch (Exception ignored) {
        }
        return decryptedText;
    }
}
