/*
 * Reports whether a package is installed by asking PackageManager for its info; a
 * NameNotFoundException means the package is absent.
 */
package tiles.app.helper;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageHelper {
    public static boolean isPackageInstalled(String packagename, Context context) {
        boolean found = true;
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            found = false;
        }
        return found;
    }
}
