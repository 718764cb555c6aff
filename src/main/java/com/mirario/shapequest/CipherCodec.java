/*
 * Packs a message into an encoded text payload, and unpacks it again. encrypt makes a secret key
 * once per instance through CryptoUtil and Base64-encodes it. It then cuts the key into chunks and
 * interleaves them with labels, random filler and the encrypted message, split by single-character
 * tokens, and Base64-encodes the whole payload. decrypt reverses the steps: it splits the payload,
 * rebuilds the key from fixed field positions and decrypts the message. Every string the format
 * needs comes out of the constructor's decoders, and the digits of one decoded string set all
 * field positions and chunk lengths. buildPayload and parsePayload must stay in step on those
 * positions.
 */
package com.mirario.shapequest;

import javax.crypto.SecretKey;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Base64Coder;

public class CipherCodec
{
    /**
     * The cipher transformation name handed to CryptoUtil.encrypt and CryptoUtil.decrypt.
     */
    private String transformation = "";
    /**
     * The key algorithm name used to generate and to decode the secret key.
     */
    private String keyAlgorithm = "";
    /**
     * The charset name used to turn the message into bytes and back.
     */
    private String charsetName = "";
    
    /**
     * Supplies both the digit fields below and the character set for the random filler.
     */
    private char[] digits = null;
    
    /**
     * Each digit field is one decimal digit, 0 to 9, taken from a fixed position in digits. The
     * fields set the payload field positions, the chunk lengths and the filler lengths.
     */
    private int digit6 = 0;
    private int digit7 = 0;
    private int digit9 = 0;
    
    private int digit3 = 0;
    private int digit4 = 0;
    private int digit8 = 0;
    
    private int digit1 = 0;
    private int digit5 = 0;
    
    private int digit0 = 0;

    /**
     * Written into the payload header only, and never read back by parsePayload.
     */
    private String separator = "";
    /**
     * Five single-character tokens: a closing mark, the label/value delimiter, two header
     * characters and the field terminator.
     */
    private char[] tokens = null;

    private String charTwo   = "";
    private String delimiter = "";
    private String charZero  = "";
    private String charThree = "";
    private String charFour  = "";

    /**
     * Stays null until the first encrypt or decrypt. After that, the same key is reused for later
     * encrypt calls.
     */
    private SecretKey secretKey = null;
    private String encodedKey = "";
    private String encryptedMessage = "";
    private SecretKey macKey = null;

    private String cachedValue = "";
    private String cachedName = "";
    
    /**
     * Nine labels. The first seven are written in the loop of buildPayload, and the last two are
     * written after it.
     */
    private String[] parts = null;
    /**
     * Filler strings indexed by digit values. Only the slots assigned in encrypt or parsePayload
     * are filled.
     */
    private String[] values = null;
    
    /**
     * The loop indexes in buildPayload that carry key chunks. The position of an index in indexMap
     * is its chunk number.
     */
    private Integer[] indexes = new Integer[3];
    private Array<Integer> indexMap = new Array<Integer>();
    
    private Integer[] lengths = new Integer[3];
    /**
     * Holds one more chunk than there are lengths, and the extra slot takes the rest of the key.
     */
    private String[] chunks = new String[lengths.length+1];

    public CipherCodec()
    {
        // Every format string is decoded here, so the instance is ready before any encrypt or
        // decrypt call.
        transformation = decodeKeyAlpha();
        keyAlgorithm = decodeKeyBeta();
        charsetName = decodeKeyGamma();

        // Each digit read below must be a decimal digit, or Integer.parseInt throws
        // NumberFormatException.
        digits = decodeDigitString().toCharArray();
        digit6 = Integer.parseInt(String.valueOf(digits[6]));
        digit7 = Integer.parseInt(String.valueOf(digits[7]));
        digit9 = Integer.parseInt(String.valueOf(digits[9]));
        
        digit3 = Integer.parseInt(String.valueOf(digits[3]));
        digit4 = Integer.parseInt(String.valueOf(digits[4]));
        digit8 = Integer.parseInt(String.valueOf(digits[8]));
        
        digit1 = Integer.parseInt(String.valueOf(digits[1]));
        digit5 = Integer.parseInt(String.valueOf(digits[5]));
        
        digit0 = Integer.parseInt(String.valueOf(digits[0]));
        
        separator = decodeSeparator();
        
        tokens = decodeDelimiters().toCharArray();
        charZero  = String.valueOf(tokens[0]);
        delimiter = String.valueOf(tokens[1]);
        charTwo   = String.valueOf(tokens[2]);
        charThree = String.valueOf(tokens[3]);
        charFour  = String.valueOf(tokens[4]);

        parts = new String[9];
        parts[0] = decodeLabelOne();
        parts[1] = decodeLabelTwo();
        parts[2] = decodeLabelThree();
        parts[3] = decodeLabelFour();
        parts[4] = decodeLabelFive();
        parts[5] = decodeLabelSix();
        parts[6] = decodeLabelSeven();
        parts[7] = decodeLabelEight();
        parts[8] = decodeLabelNine();
        
        // The slots used later (digit7, digit4, digit6 and digit0) must each be below digit9, or
        // the writes throw ArrayIndexOutOfBoundsException.
        values = new String[digit9];
        
        indexes[0] = digit8;
        indexes[1] = digit3;
        indexes[2] = digit1;
        // Chunk 0 goes at loop index digit8, chunk 1 at digit3 and chunk 2 at digit1.
        indexMap.addAll(indexes);
        
        // The chunk lengths used by splitEncodedKey; their sum cannot exceed the encoded key
        // length.
        lengths[0] = digit8;
        lengths[1] = digit5;
        lengths[2] = digit0;
    }
    
    // Filler text built from randomly picked characters of the digit string
    private String randomChars(int length)
    {
        String chars = "";
        for (int i=0; i<length; i++)
        {
            // MathUtils.random(int) includes its upper bound, so passing length-1 can pick any
            // position. For a 60-character string, random(59) returns 0 to 59.
            chars += digits[MathUtils.random(digits.length-1)];
        }
        return chars;
    }
    
    // Bytes used to unscramble the embedded strings
    public static byte[] getKeyBytes()
    {
        // Builds a six-character hex string from three constants, and HexCodec turns it into the
        // key bytes shared by every decode method.
        String s = Integer.toHexString(0xAA);
        s += Integer.toHexString(0xEE);
        s += Integer.toHexString(0xCC);
        
        byte[] keyBytes = HexCodec.decode(s);
        return keyBytes;
    }
    
    // Assembles the delimited payload from the labels, the key chunks and the filler values
    private String buildPayload()
    {
        // The header fields come first, so fields index 0 is the header. The label fields start
        // at index 1 and are read back by fixed positions in parsePayload.
        String payload = charTwo+charFour+separator+charFour+delimiter+digit7+charThree;

        // Runs over parts 0 to 6. Because the header is field 0, loop index i becomes field i+1
        // after splitting.
        for (int i=0; i<parts.length-2; i++)
        {
            payload += parts[i]+delimiter;
            
            // Indexes listed in indexMap receive a key chunk in chunk order, and all other indexes
            // receive a filler value. Their positions must match the ones parsePayload reads
            // back.
            int index = indexMap.indexOf(i,true);
            if (index >= 0)
            {
                payload += chunks[index]+charThree;
            }
            else
            {
                // A loop index that has no assigned filler slot writes whatever values holds
                // there.
                payload += values[i]+charThree;
            }
        }
        // The last two labels are written outside the loop: the second to last carries the
        // trailing key chunk, and the last carries the encrypted message, closed by charZero.
        payload += parts[parts.length-2]+delimiter+chunks[chunks.length-1]+charThree+parts[parts.length-1]+delimiter+encryptedMessage+charZero;
        return payload;
    }
    
    // Splits the encoded key into chunks of the configured lengths; the rest goes to the last chunk
    private void splitEncodedKey()
    {
        // Running start position of the next chunk inside encodedKey.
        int offset = 0;
        for (int i=0; i<lengths.length; i++)
        {
            // Throws StringIndexOutOfBoundsException if the key is shorter than the sum of
            // lengths. For example, lengths 3, 2 and 4 on a 20-character key give the cuts 0–3,
            // 3–5 and 5–9, and the last chunk takes 9–20.
            chunks[i] = encodedKey.substring(offset, lengths[i].intValue() + offset);
            offset += lengths[i].intValue();
        }
        
        chunks[chunks.length-1] = encodedKey.substring(offset);
    }

    // Collects the key parts, the filler values and the encrypted message from a payload
    private void parsePayload(String payload)
    {
        // String.split reads its argument as a regular expression, and it drops trailing empty
        // strings.
        String[] fields = payload.split(charThree);

        // Index [1] is the text after the label's delimiter. A chunk written at loop index k sits
        // in field k+1, so this requires digit0 = digit8+1. Likewise the next two reads require
        // digit4 = digit3+1 and digit8 = digit1+1.
        encodedKey  = fields[digit0].split(delimiter)[1];
        encodedKey += fields[digit4].split(delimiter)[1];
        encodedKey += fields[digit8].split(delimiter)[1];
        // The key is rebuilt in the same order splitEncodedKey cut it, with the trailing chunk
        // taken from the second to last field.
        encodedKey += fields[fields.length-2].split(delimiter)[1];
        
        // Restores the filler so that a later encrypt writes it again unchanged. Each values[k]
        // was written to field k+1, so each source field index here must be one more than the slot
        // it fills.
        values[digit7] = fields[digit3].split(delimiter)[1];
        values[digit4] = fields[digit6].split(delimiter)[1];
        values[digit6] = fields[digit1].split(delimiter)[1];
        values[digit0] = fields[digit9].split(delimiter)[1];

        // The message field is always the last one, whatever the digit values are.
        String last = fields[fields.length-1].split(delimiter)[1];
        // Drops the closing charZero that buildPayload appends after the encrypted message.
        encryptedMessage = last.substring(0, last.length()-1);
    }
    
    private String decodeKeyAlpha()
    {
        int[] bytes = {-5590, -1242, -4316, -4042, -1206, -3432, -5762,  -846, -4160, -6450, -1206, -4316, -4558, 
                       -1440, -5044, -8600, -1800, -5460, -9460, -1854};

        byte[] secretBytes = CipherCodec.getKeyBytes();
        byte[] hiddenBytes = new byte[bytes.length];

        for (int i=0, index=0; i<bytes.length; i++)
        {
            // Divides each table entry by the key byte at the cycling index and keeps the low 8
            // bits. The same scheme is used by every decode method below.
            hiddenBytes[i] = (byte)(bytes[i] / secretBytes[index++]);
            if (index == secretBytes.length) index = 0;
        }
        
        // new String(byte[]) uses the platform default charset.
        return new String(hiddenBytes);
    }
    
    /**
     * Gives the key algorithm name, by the same division scheme.
     */
    private String decodeKeyBeta()
    {
        int[] bytes = {-5590, -1242, -4316};

        byte[] secretBytes = CipherCodec.getKeyBytes();
        byte[] hiddenBytes = new byte[bytes.length];

        for (int i=0, index=0; i<bytes.length; i++)
        {
            hiddenBytes[i] = (byte)(bytes[i] / secretBytes[index++]);
            if (index == secretBytes.length) index = 0;
        }
        
        return new String(hiddenBytes);
    }
    
    /**
     * Gives the charset name for message bytes.
     */
    private String decodeKeyGamma()
    {
        int[] bytes = {-7310, -1512, -3640, -3870, -1008};

        byte[] secretBytes = CipherCodec.getKeyBytes();
        byte[] hiddenBytes = new byte[bytes.length];

        for (int i=0, index=0; i<bytes.length; i++)
        {
            hiddenBytes[i] = (byte)(bytes[i] / secretBytes[index++]);
            if (index == secretBytes.length) index = 0;
        }
        
        return new String(hiddenBytes);
    }
    
    /**
     * Its characters at positions 0, 1 and 3 to 9 are parsed as digits in the constructor, and the
     * whole string is the filler alphabet.
     */
    private String decodeDigitString()
    {
        int[] bytes = {-4644,  -936, -2964, -4214,  -900, -2912, -4386,  -864, -2756,
                       -4730, -1170, -3432, -5762, -1224, -3588, -6020, -1278, -3744,
                       -6278, -1332, -3900, -6536, -1386, -4056, -6794, -1440, -4212,
                       -7052, -1494, -4368, -7310, -1548, -4576, -7654, -1620, -5044,
                       -8428, -1782, -5200, -8686, -1836, -5356, -8944, -1890, -5512,
                       -9202, -1944, -5668, -9460, -1998, -5824, -9718, -2052, -5980,
                       -9976, -2106, -6136, -10320, -2178, -6344};

        byte[] secretBytes = CipherCodec.getKeyBytes();
        byte[] hiddenBytes = new byte[bytes.length];

        for (int i=0, index=0; i<bytes.length; i++)
        {
            hiddenBytes[i] = (byte)(bytes[i] / secretBytes[index++]);
            if (index == secretBytes.length) index = 0;
        }
        
        return new String(hiddenBytes);
    }
    
    /**
     * Gives the text placed in the payload header.
     */
    private String decodeSeparator()
    {
        int[] bytes = {-10148, -1818, -5928, -9890, -1890, -5772, -9460};

        byte[] secretBytes = CipherCodec.getKeyBytes();
        byte[] hiddenBytes = new byte[bytes.length];

        for (int i=0, index=0; i<bytes.length; i++)
        {
            hiddenBytes[i] = (byte)(bytes[i] / secretBytes[index++]);
            if (index == secretBytes.length) index = 0;
        }
        
        return new String(hiddenBytes);
    }
    
    /**
     * Gives parts[0], the label of field 1.
     */
    private String decodeLabelOne()
    {
        int[] bytes = {-9632, -2178, -3536, -8944, -954, -6344};

        byte[] secretBytes = CipherCodec.getKeyBytes();
        byte[] hiddenBytes = new byte[bytes.length];

        for (int i=0, index=0; i<bytes.length; i++)
        {
            hiddenBytes[i] = (byte)(bytes[i] / secretBytes[index++]);
            if (index == secretBytes.length) index = 0;
        }
        
        return new String(hiddenBytes);
    }
    
    /**
     * Gives parts[1], the label of field 2.
     */
    private String decodeLabelTwo()
    {
        int[] bytes = {-10148, -1494, -5148, -9718, -900};

        byte[] secretBytes = CipherCodec.getKeyBytes();
        byte[] hiddenBytes = new byte[bytes.length];

        for (int i=0, index=0; i<bytes.length; i++)
        {
            hiddenBytes[i] = (byte)(bytes[i] / secretBytes[index++]);
            if (index == secretBytes.length) index = 0;
        }
        
        return new String(hiddenBytes);
    }
    
    /**
     * Gives parts[2], the label of field 3.
     */
    private String decodeLabelThree()
    {
        int[] bytes = {-4902, -1998, -4212, -8772, -1602, -4056, -4214, -2034};

        byte[] secretBytes = CipherCodec.getKeyBytes();
        byte[] hiddenBytes = new byte[bytes.length];

        for (int i=0, index=0; i<bytes.length; i++)
        {
            hiddenBytes[i] = (byte)(bytes[i] / secretBytes[index++]);
            if (index == secretBytes.length) index = 0;
        }
        
        return new String(hiddenBytes);
    }
    
    /**
     * Gives parts[3], the label of field 4.
     */
    private String decodeLabelFour()
    {
        int[] bytes = {-6106, -1872, -2964, -8428, -1512, -6344, -6536};

        byte[] secretBytes = CipherCodec.getKeyBytes();
        byte[] hiddenBytes = new byte[bytes.length];

        for (int i=0, index=0; i<bytes.length; i++)
        {
            hiddenBytes[i] = (byte)(bytes[i] / secretBytes[index++]);
            if (index == secretBytes.length) index = 0;
        }
        
        return new String(hiddenBytes);
    }

    /**
     * Gives parts[4], the label of field 5.
     */
    private String decodeLabelFive()
    {
        int[] bytes = {-9546, -1332, -2756, -10492, -1260, -3536, -8514};

        byte[] secretBytes = CipherCodec.getKeyBytes();
        byte[] hiddenBytes = new byte[bytes.length];

        for (int i=0, index=0; i<bytes.length; i++)
        {
            hiddenBytes[i] = (byte)(bytes[i] / secretBytes[index++]);
            if (index == secretBytes.length) index = 0;
        }
        
        return new String(hiddenBytes);
    }

    /**
     * Gives parts[5], the label of field 6.
     */
    private String decodeLabelSix()
    {
        int[] bytes = {-9030, -2052, -3588, -6622, -1908, -3484, -9890, -1404, -4004};

        byte[] secretBytes = CipherCodec.getKeyBytes();
        byte[] hiddenBytes = new byte[bytes.length];

        for (int i=0, index=0; i<bytes.length; i++)
        {
            hiddenBytes[i] = (byte)(bytes[i] / secretBytes[index++]);
            if (index == secretBytes.length) index = 0;
        }
        
        return new String(hiddenBytes);
    }

    /**
     * Gives parts[6], the last label written inside the loop.
     */
    private String decodeLabelSeven()
    {
        int[] bytes = {-10062, -2034, -4524, -8944, -1980, -3588};

        byte[] secretBytes = CipherCodec.getKeyBytes();
        byte[] hiddenBytes = new byte[bytes.length];

        for (int i=0, index=0; i<bytes.length; i++)
        {
            hiddenBytes[i] = (byte)(bytes[i] / secretBytes[index++]);
            if (index == secretBytes.length) index = 0;
        }
        
        return new String(hiddenBytes);
    }
    
    /**
     * Gives parts[7], which labels the trailing key chunk.
     */
    private String decodeLabelEight()
    {
        int[] bytes = {-6966, -1764, -3796, -4730, -2124, -6344, -7654, -2070};

        byte[] secretBytes = CipherCodec.getKeyBytes();
        byte[] hiddenBytes = new byte[bytes.length];

        for (int i=0, index=0; i<bytes.length; i++)
        {
            hiddenBytes[i] = (byte)(bytes[i] / secretBytes[index++]);
            if (index == secretBytes.length) index = 0;
        }
        
        return new String(hiddenBytes);
    }

    /**
     * Gives parts[8], which labels the encrypted message.
     */
    private String decodeLabelNine()
    {
        int[] bytes = {-8772, -936, -4264, -10492, -1386, -5980};

        byte[] secretBytes = CipherCodec.getKeyBytes();
        byte[] hiddenBytes = new byte[bytes.length];

        for (int i=0, index=0; i<bytes.length; i++)
        {
            hiddenBytes[i] = (byte)(bytes[i] / secretBytes[index++]);
            if (index == secretBytes.length) index = 0;
        }
        
        return new String(hiddenBytes);
    }
    
    /**
     * The token order matters: index 0 closes the message, 1 splits label from value, 2 and 4 open
     * the header, and 3 ends each field.
     */
    private String decodeDelimiters()
    {
        int[] bytes = {-10750, -1044, -6396, -3784, -612};

        byte[] secretBytes = CipherCodec.getKeyBytes();
        byte[] hiddenBytes = new byte[bytes.length];

        for (int i=0, index=0; i<bytes.length; i++)
        {
            hiddenBytes[i] = (byte)(bytes[i] / secretBytes[index++]);
            if (index == secretBytes.length) index = 0;
        }
        
        return new String(hiddenBytes);
    }
    
    public String encrypt(String message)
    {
        // The key, its encoded chunks and the filler values are made once per instance and reused
        // for later messages. Only the encrypted message changes per call.
        if (secretKey == null)
        {
            // Creating the key also fixes the chunks and filler reused by every later call.
            secretKey = CryptoUtil.generateKey(keyAlgorithm);

            // The encoded key is encoded once more in Base64 before being split, so decrypt must
            // undo both layers.
            encodedKey = Base64Coder.encodeString(CryptoUtil.encodeKey(secretKey));
            
            splitEncodedKey();

            // The filler lengths are digit9, digit0, digit5 and digit9, taken as random characters
            // from the digit string.
            values[digit7] = randomChars(digit9);
            values[digit4] = randomChars(digit0);
            values[digit6] = randomChars(digit5);
            values[digit0] = randomChars(digit9);
        }

        // Only this part depends on the message, and it is rebuilt on every call.
        encryptedMessage = Base64Coder.encodeString(CryptoUtil.encrypt(secretKey, message, transformation, charsetName));

        // The assembled payload is encoded in Base64 as a whole, so the tokens never show in the
        // returned text.
        return Base64Coder.encodeString(buildPayload());
    }
    
    public String decrypt(String message)
    {
        // Undoes the outer Base64 layer added by encrypt.
        message = Base64Coder.decodeString(message);
        
        // Fills encodedKey, the filler slots and encryptedMessage from the payload. A payload with
        // too few fields throws ArrayIndexOutOfBoundsException.
        parsePayload(message);
        
        // Must run after parsePayload, because it re-cuts the rebuilt encoded key into chunks so
        // that a later encrypt writes the same layout.
        splitEncodedKey();
    
        // Replaces any earlier key, so a later encrypt on this instance reuses the key that was
        // just decoded.
        secretKey = CryptoUtil.decodeKey(Base64Coder.decodeString(encodedKey), keyAlgorithm);
        // The message was encoded in Base64 after encryption, so it is decoded before
        // CryptoUtil.decrypt.
        return CryptoUtil.decrypt(secretKey, Base64Coder.decodeString(encryptedMessage), transformation, charsetName);
    }
}
