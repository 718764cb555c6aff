/*
 * Checks that a purchase payload was signed by the holder of a given public key. verifyPurchase
 * rejects empty input, then parsePublicKey rebuilds the key from Base64 X.509 bytes and
 * verifySignature checks the signature over the payload. keyAlgorithm and signatureAlgorithm
 * rebuild the two algorithm names on every call from stored integers and the bytes of
 * CipherCodec.getKeyBytes, so both names depend on that key.
 */
package com.mirario.shapequest;

import android.text.TextUtils;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.X509EncodedKeySpec;

public class BillingSecurity {
    // Each value divided by the cycling key byte gives one character.
    private static String keyAlgorithm() { 
        // The result is passed to KeyFactory.getInstance, so it must name a key-factory algorithm
        // the platform provides.
        int encoded[] = new int[] {-7052, -1494, -3380};

        byte key[] = CipherCodec.getKeyBytes();
        byte[] decoded = new byte[encoded.length];
        int keyIndex = 0;

        for(int i = 0; i < encoded.length; i++) {
            // Integer division drops any remainder and the byte cast keeps only the low eight
            // bits; a zero key byte throws ArithmeticException.
            decoded[i] = (byte)((encoded[i])/key[keyIndex]);
            keyIndex++;
            // Wrapping reuses the key from its start, so with a four-byte key the fifth value is
            // divided by key[0] again.
            if (keyIndex == key.length) {
                keyIndex = 0;
            }
        }
        return new String(decoded);
    }

    public static PublicKey parsePublicKey(String publicKeyString) {
            try {
                String alg = keyAlgorithm();
                byte[] decoded = Base64.decode(publicKeyString);
                KeyFactory keyFactory = KeyFactory.getInstance(alg);
                KeySpec keySpec = new X509EncodedKeySpec(decoded);
                return keyFactory.generatePublic(keySpec);
            } catch (NoSuchAlgorithmException e) {
                throw new RuntimeException(e);
            } catch (InvalidKeySpecException e) {
                throw new IllegalArgumentException(e);
            } catch(ResourceException k) {
                throw new IllegalArgumentException(k);
            }
    }

    public static boolean verifyPurchase(String publicKey, String data, String signature) {
        if (TextUtils.isEmpty(data) ||
            TextUtils.isEmpty(publicKey) ||
            TextUtils.isEmpty(signature)) {
            return false;
        }
        // Parsing runs only after the empty checks pass, and a parse failure is thrown out of this
        // method instead of returning false.
        PublicKey key = parsePublicKey(publicKey);
        return verifySignature(key, data, signature);
    }

    public static boolean verifySignature(PublicKey publicKey, String data, String signature) {
        Signature sig;
        try {
            sig = Signature.getInstance(signatureAlgorithm());
            sig.initVerify(publicKey);
            // getBytes() uses the platform default charset, so the signed bytes must match that
            // encoding.
            sig.update(data.getBytes());
            if (!sig.verify(Base64.decode(signature))) {
                return false;
            } else {
                return true;
            }
        } catch (NoSuchAlgorithmException e) {
            // ignore
        } catch (InvalidKeyException e) {
            // ignore
        } catch (SignatureException e) {
            // ignore
        } catch(ResourceException k) {
            // ignore
        }
        // Every caught failure, including an undecodable signature, ends here as false.
        return false;
    }

    private static String signatureAlgorithm() { 
        int encoded[] = new int[] {-7138, -1296, -3380, -4214, -2142, -5460, -9976, -1872, -4264, -7138, -1170};

        byte key[] = CipherCodec.getKeyBytes();
        byte[] decoded = new byte[encoded.length];
        int keyIndex = 0;

        for(int i = 0; i < encoded.length; i++) {
            decoded[i] = (byte)((encoded[i])/key[keyIndex]);
            keyIndex++;
            if (keyIndex == key.length) {
                keyIndex = 0;
            }
        }
        return new String(decoded);
    }
}
