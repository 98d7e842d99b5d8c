/*
 * Resolves a color resource id to its int value, through ContextCompat on API 23 and above and
 * through the older Resources call below that.
 */
package wallpaper.util;

import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;

public class ColorHelper {

    public static int getColor(Context context, int colorValue)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return ContextCompat.getColor(context, colorValue);
        else
            return context.getResources().getColor(colorValue);
    }

}
