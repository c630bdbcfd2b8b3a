/*
 * A single server reply, holding a numeric code, a message, the data as text and a captcha URL.
 */
package network;

public class Response {
    public int code;
    public String message;
    /**
     * data的JSON文本，data为字符串时是字符串本身
     */
    public String data;
    public String captchaUrl;

    /**
     * Only code 0 counts as success; every other code is a failure.
     */
    public boolean isSuccess() {
        return code == 0;
    }
}
