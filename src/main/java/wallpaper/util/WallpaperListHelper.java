/*
 * Prepares wallpaper lists for display by inserting marker entries into the given list in place,
 * depending on whether AppPreferences records a purchase, and maps a category index to its
 * localized name.
 */
package wallpaper.util;

import android.content.Context;

import com.obriria.wallpaperclass.R;

import java.util.ArrayList;

import prefs.AppPreferences;
import objects.WallpaperObject;

public class WallpaperListHelper {

    /**
     * Without a recorded purchase, a WallpaperObject(1) is inserted wherever the loop index is a
     * nonzero multiple of 18. Each insert shifts later items and the loop rereads the size, so
     * markers land at 18, 36, 54 and so on, leaving 18 items before the first and 17 between the
     * others. A WallpaperObject(2) is then appended in both cases. An empty list is returned
     * untouched.
     */
    public static ArrayList<WallpaperObject> addSpaces(Context context, ArrayList<WallpaperObject> originalList)
    {
        if (originalList.size() > 0)
        {
            boolean isPremium = new AppPreferences(context).isProductPurchase();
            if (!isPremium)
            {
                for (int i = 0; i < originalList.size(); i++)
                {
                    if (i != 0 && i % 18 == 0)
                        originalList.add(i, new WallpaperObject(1));
                }
            }
            originalList.add(new WallpaperObject(2));
        }
        return originalList;
    }

    /**
     * Same insertion as addSpaces, but without the appended WallpaperObject(2).
     */
    public static ArrayList<WallpaperObject> addSpacesForFavorites(Context context, ArrayList<WallpaperObject> originalList)
    {
        if (originalList.size() > 0)
        {
            boolean isPremium = new AppPreferences(context).isProductPurchase();
            if (!isPremium)
            {
                for (int i = 0; i < originalList.size(); i++)
                {
                    if (i != 0 && i % 18 == 0)
                        originalList.add(i, new WallpaperObject(1));
                }
            }
        }
        return originalList;
    }

    /**
     * index must be 0 to 13 and follows this fixed order; any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String getCategoryByIndex(Context context, int index) {
        String[] categories = new String[]
        {
                context.getString(R.string.cat_abstract), context.getString(R.string.cat_animals), context.getString(R.string.cat_beach),
                context.getString(R.string.cat_celebrations), context.getString(R.string.cat_christmas), context.getString(R.string.cat_creative),
                context.getString(R.string.cat_universe), context.getString(R.string.cat_dreamy), context.getString(R.string.cat_flowers),
                context.getString(R.string.cat_love), context.getString(R.string.cat_nature), context.getString(R.string.cat_photography),
                context.getString(R.string.cat_travel), context.getString(R.string.cat_designs)
        };
        return categories[index];
    }

}
