package tools;

import java.security.MessageDigest;

public class PasswordUtils {

    /**
     * @return 小写的MD5十六进制串
     */
    public static String encrypt(String password) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(password.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
