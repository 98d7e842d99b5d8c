/*
 * Reports whether a service of the given class appears among those ActivityManager lists as
 * running, matching on the fully qualified class name. Integer.MAX_VALUE asks for the whole list,
 * and a missing ActivityManager yields false.
 */
package wallpaper.util;

import android.app.ActivityManager;
import android.content.Context;

public class ServiceHelper
{

    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass)
    {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null)
        {
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
            {
                if (serviceClass.getName().equals(service.service.getClassName()))
                    return true;
            }
            return false;
        }
        else
            return false;

    }

}
