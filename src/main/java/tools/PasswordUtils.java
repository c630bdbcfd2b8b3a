/*
 * Turns a password into the lowercase hex of the MD5 digest of its UTF-8 bytes, which is 32
 * characters long. A null password or a digest failure comes out as an IllegalStateException.
 */
package tools;

import java.security.MessageDigest;

public class PasswordUtils {

    public static String encrypt(String password) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(password.getBytes("UTF-8"))) {
                // b & 0xff turns the signed byte into the range 0–255, so a byte of -1 prints as
                // "ff".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
