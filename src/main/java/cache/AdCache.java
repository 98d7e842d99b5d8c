package cache;

import android.graphics.Bitmap;

import com.evrarel.ads.EvraRel;

import java.util.ArrayList;
import java.util.HashMap;

import objects.AdObject;

/**
 * Process-wide ad state. EvraRel sets the settings and callbacks, AdLoader the ads and icons, and
 * the ad screens read them.
 */
public class AdCache {

    public static ArrayList<AdObject> ads;

    //Settings given to EvraRel.init
    public static String appId;
    public static String maturity;
    public static String filter;
    public static String type;
    public static String country;

    //Screen styles
    public static String theme;
    public static String interstitialStyle;
    public static Integer customLayout;
    public static Integer customStyle;

    //Callbacks and the flags passed to onClose
    public static EvraRel.CallbackResponse callback;
    public static boolean closeFromInterstitial;
    public static boolean closeFromCustom;
    public static boolean closeFromList;

    /**
     * Ad icons keyed by the icon path as the ad holds it, without the quality prefix.
     */
    private static final HashMap<String, Bitmap> bitmapHashMap = new HashMap<>();

    public static HashMap<String, Bitmap> getBitmapHashMap() {
        return bitmapHashMap;
    }
}
