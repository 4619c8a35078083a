/*
 * Hashes text with a named MessageDigest algorithm and renders the digest as lowercase hex;
 * sha1Hex chains digest and toHex for SHA-1.
 */
package LR;

import org.apache.commons.lang3.StringUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public abstract class HashUtils {

    /**
     * Returns an empty array for a null or empty algorithm or text, or for an algorithm the
     * platform does not know; text is encoded with the platform default charset.
     */
    public static byte[] digest(String algorithm, String text) {
        if (!StringUtils.isNotEmpty(algorithm) || !StringUtils.isNotEmpty(text))
            return new byte[]{};
        try {
            MessageDigest digester = MessageDigest.getInstance(algorithm);
            digester.update(text.getBytes());
            return digester.digest();

        } catch (NoSuchAlgorithmException e) {
            return new byte[]{};
        }
    }

    public static String toHex(byte[] bytes) {
        StringBuilder hashBuilder = new StringBuilder(2 * bytes.length);
        // Masking with 0xFF keeps negative bytes from sign-extending, so byte -1 prints as ff
        // rather than ffffffff, and each byte always yields two digits.
        for (byte b : bytes)
            hashBuilder.append(String.format(Locale.US, "%02x", b & 0xFF));
        return hashBuilder.toString();
    }

    public static String sha1Hex(String text) {
        return StringUtils.isNotEmpty(text) ? toHex(digest("SHA-1", text)) : "";
    }
}
