/*
 * Forwards an Android Context to ContextStrings.lookup and returns the resulting string unchanged.
 */
package app.context;

import android.content.Context;

import strings.ContextStrings;

public class ContextUtils {

    public static String lookupFromContext(Context context) {
        return ContextStrings.lookup(context);
    }
}
