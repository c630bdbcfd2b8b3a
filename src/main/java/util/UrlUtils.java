/*
 * isValid accepts only http or https URLs with no whitespace after the scheme. isEmpty treats null
 * or blank text as empty.
 */
package util;

public class UrlUtils {

    public static boolean isValid(String url) {
        return url != null && url.matches("^https?://\\S+$");
    }

    public static boolean isEmpty(String url) {
        return url == null || url.trim().length() == 0;
    }
}
