/*
 * Base64-decodes the text and AES-decrypts it (ECB, PKCS5 padding) with the class key, then reads
 * it as UTF-8. Any exception, such as bad Base64 or bad padding, yields null.
 */
package network;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Decryptor {
    private static final byte[] KEY = "jalladexcinema16".getBytes();

    public static String decrypt(String base64) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            return new String(cipher.doFinal(Base64.decode(base64, Base64.NO_WRAP)), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }
}
