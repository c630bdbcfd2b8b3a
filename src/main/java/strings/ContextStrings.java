/*
 * Returns the app's version name from its own package info. It returns an empty string when the
 * name is unset or the package lookup fails.
 */
package strings;

import android.content.Context;
import android.content.pm.PackageManager;

public class ContextStrings {

    public static String lookup(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
