package util;

public class UrlUtils {

    /**
     * @return 是否为http://或https://地址
     */
    public static boolean isValid(String url) {
        return url != null && url.matches("^https?://\\S+$");
    }

    /**
     * @return null或只有空白
     */
    public static boolean isEmpty(String url) {
        return url == null || url.trim().length() == 0;
    }
}
