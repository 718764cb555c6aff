package com.mirario.shapequest;

/**
 * Base64 decoding for the billing key and signatures, handed on to the JDK's decoder.
 */
public class Base64 {

    // Text that is not Base64 raises ResourceException.
    public static byte[] decode(String text) throws ResourceException {
        try {
            // The JDK's basic decoder rejects any character outside the Base64 alphabet, line
            // breaks included, with IllegalArgumentException.
            return java.util.Base64.getDecoder().decode(text);
        } catch (IllegalArgumentException e) {
            throw new ResourceException();
        }
    }
}
