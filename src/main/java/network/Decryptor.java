package network;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 登录、注册返回数据的解密（AES/ECB/PKCS5Padding，Base64）
 */
public class Decryptor {
    private static final byte[] KEY = "jalladexcinema16".getBytes();

    /**
     * @return 明文，数据无法解密时为null
     */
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
