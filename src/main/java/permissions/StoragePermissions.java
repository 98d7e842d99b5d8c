/*
 * Checks the write-external-storage permission at run time: checkWriteSettings also asks for it,
 * while isWriteSettingsEnabled only reports.
 */
package permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

public class StoragePermissions {

    /**
     * Returns true below Android M, where the permission is granted at install, or when it is
     * already granted. Otherwise it starts the request with requestCode, whose answer reaches the
     * activity's onRequestPermissionsResult, and returns false. A throwable counts as granted.
     */
    public static boolean checkWriteSettings(Activity activity, int requestCode) {
        boolean isEnable = false;
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return true;
            }
            if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            } else {
                isEnable = true;
            }
        } catch (Throwable e) {
            isEnable = true;
        }
        return isEnable;
    }

    /**
     * Never asks; defaults to true, so older versions and any throwable report the permission as
     * enabled.
     */
    public static boolean isWriteSettingsEnabled(Context context) {
        boolean isEnable = true;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                isEnable = false;
            }
        } catch (Throwable e) {
        }
        return isEnable;
    }
}
