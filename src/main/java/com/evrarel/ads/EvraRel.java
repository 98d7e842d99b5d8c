/*
 * Provides a static entry point for the ad flow: init records placement and filter settings in the
 * shared AdCache state, resolves a country code and starts AdLoader, and the show methods then
 * open one of three ad screens (full interstitial, custom-layout interstitial or list) by starting
 * their activities. Values those screens need, such as the close callback and the custom layout
 * and style, go through static AdCache fields set just before the activity starts, so each call
 * overwrites what the previous one left. Callback variants notify the callback held in AdCache at
 * once when there is no activity to show on. showRandomAd cycles through the three screens with a
 * counter kept in AdPreferences, and bannerDirectToStore opens an ad's store page while recording
 * the click.
 */
package com.evrarel.ads;

import activities.InterstitialActivity;
import activities.InterstitialCustomActivity;
import activities.ListActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import ads.AdLoader;

import cache.AdCache;

import events.InstallAppService;
import events.StatisticsSender;

import objects.AdObject;

import prefs.AdPreferences;

import wallpaper.util.AdHelper;
import wallpaper.util.AppInstallChecker;
import wallpaper.util.CountryCodeHelper;
import wallpaper.util.ServiceHelper;
import wallpaper.util.StoreLauncher;

public class EvraRel {
    /**
     * MATURITY_LOW and NO_FILTER are also the fallbacks init uses when the maturity or category
     * argument is null.
     */
    public final static String MATURITY_LOW = "0";
    public final static String MATURITY_MEDIUM = "1";
    public final static String MATURITY_HIGH = "2";
    public final static String NO_FILTER = "0";
    public final static String THEME_COLOR_STYLE_BLACK = "0";
    public final static String THEME_COLOR_STYLE_WHITE = "1";
    public final static String APPLICATION = "1";
    public final static String GAME = "2";

    public static void init(Activity activity,
                            String placementId,
                            String maturityRating,
                            String categoryFiltering,
                            String searchFiltering) {
        //Initialize Ad
        AdCache.appId = placementId;
        // AdCache receives the arguments exactly as passed, including null; only the values
        // forwarded to load get the defaults below.
        AdCache.maturity = maturityRating;
        AdCache.filter = categoryFiltering;
        AdCache.type = searchFiltering;

        if (maturityRating == null) {
            maturityRating = MATURITY_LOW;
        }

        if (categoryFiltering == null) {
            categoryFiltering = NO_FILTER;
        }

        // searchFiltering is kept only in AdCache and is not passed to the loader.
        load(activity, placementId, maturityRating, categoryFiltering);
    }

    private static void load(final Activity activity, String placementId, String maturityLevel, String categoryFiltering) {
        AdPreferences preferences = new AdPreferences(activity);
        String country;

        // With consent to collect data the country is looked up again and saved; otherwise the
        // previously saved value is reused.
        if (preferences.grantedCollectData()) {
            country = CountryCodeHelper.getCountryCode(activity);
            preferences.setCountry(country);
        } else {
            country = preferences.getCountry();
        }

        AdCache.country = country;

        // Uses the defaulted maturity and category, so the loader never receives null for them
        // even when AdCache holds null.
        AdLoader.get(activity, country, placementId, categoryFiltering, maturityLevel);
    }

    public static void showInterstitial(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, InterstitialActivity.class));
            // Passing zero for both animation resources turns off the transition when the screen
            // opens.
            activity.overridePendingTransition(0, 0);
        }
    }

    /**
     * The callback is stored in AdCache for the started screen; with a null activity no screen
     * opens and the callback held in AdCache gets onClose straight away with
     * AdCache.closeFromInterstitial.
     */
    public static void showInterstitial(final Activity activity, CallbackResponse callback) {
        if (activity != null) {
            AdCache.callback = callback;
            activity.startActivity(new Intent(activity, InterstitialActivity.class));
            activity.overridePendingTransition(0, 0);
        } else if (AdCache.callback != null) {
            AdCache.callback.onClose(AdCache.closeFromInterstitial);
        }
    }

    /**
     * Layout and style are written to AdCache before the activity starts so the screen finds them;
     * this variant leaves the default transition in place.
     */
    public static void showCustomInterstitial(Activity activity, Integer customLayout, Integer colorStyle) {
        if (activity != null) {
            AdCache.customLayout = customLayout;
            AdCache.customStyle = colorStyle;
            activity.startActivity(new Intent(activity, InterstitialCustomActivity.class));
        }
    }

    public static void showCustomInterstitial(Activity activity, Integer customLayout, Integer colorStyle, CallbackResponse callback) {
        if (activity != null) {
            AdCache.callback = callback;
            AdCache.customLayout = customLayout;
            AdCache.customStyle = colorStyle;
            activity.startActivity(new Intent(activity, InterstitialCustomActivity.class));
        } else if (AdCache.callback != null) {
            AdCache.callback.onClose(AdCache.closeFromCustom);
        }
    }

    public static void showList(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, ListActivity.class));
        }
    }

    public static void showList(Activity activity, CallbackResponse callback) {
        if (activity != null) {
            AdCache.callback = callback;
            activity.startActivity(new Intent(activity, ListActivity.class));
        } else if (AdCache.callback != null) {
            AdCache.callback.onClose(AdCache.closeFromList);
        }
    }

    /**
     * The store page opens straight away, while the posted runnable that records the click and
     * sets up the install service runs on a later pass of the calling thread's looper, after this
     * method returns. Nothing happens for a null activity or when AdHelper finds no ad.
     */
    public static void bannerDirectToStore(Activity activity) {
        if (activity != null) {
            final AdObject adObject = AdHelper.getAd(activity);
            if (adObject != null) {
                Handler handler = new Handler();
                final Activity finalActivity = activity;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The ad type is set to "3" before the click is sent, so both the
                        // statistics call and the service extras carry that value.
                        adObject.setAdType("3");

                        new StatisticsSender(finalActivity).click(adObject.getDeveloperId(),
                                adObject.getPlatform(),
                                adObject.getPackageName(),
                                adObject.getCountry(),
                                adObject.getAdType());

                        AdPreferences preferences = new AdPreferences(finalActivity);
                        boolean appInstalled = AppInstallChecker.appIsInstalled(finalActivity, adObject.getPackageName());
                        boolean serviceRunning = ServiceHelper.isMyServiceRunning(finalActivity, InstallAppService.class);

                        // A true flag while the app is still missing and no service runs is
                        // cleared, so the block below starts a new service; while the app is
                        // installed or the service runs, the flag stays and no second service
                        // starts.
                        if (preferences.getPackageService(adObject.getPackageName()) && !appInstalled && !serviceRunning) {
                            preferences.setPackageService(adObject.getPackageName(), false);
                        }

                        // The flag is set before the service starts, so repeated taps for the same
                        // package do not start it again.
                        if (!preferences.getPackageService(adObject.getPackageName())) {
                            //Setup service
                            preferences.setPackageService(adObject.getPackageName(), true);
                            Intent serviceIntent = new Intent(finalActivity, InstallAppService.class);
                            serviceIntent.putExtra("platform", adObject.getPlatform());
                            serviceIntent.putExtra("package_name", adObject.getPackageName());
                            serviceIntent.putExtra("country_code", adObject.getCountry());
                            serviceIntent.putExtra("type", adObject.getAdType());
                            serviceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            if (serviceIntent.resolveActivity(finalActivity.getPackageManager()) != null) {
                                finalActivity.startService(serviceIntent);
                            }
                        }
                    }
                });

                StoreLauncher.go(activity, adObject.getPackageName());
            }
        }
    }

    /**
     * Rotates through the screens: a stored type above 2 is first reset to 0, the type selects the
     * screen, then type plus one is saved. Example: stored 2 opens the custom interstitial and
     * saves 3; the next call resets 3 to 0, opens the full interstitial and saves 1.
     */
    public static void showRandomAd(Activity activity, Integer customLayout, Integer colorStyle) {
        AdPreferences preferences = new AdPreferences(activity);
        if (preferences.getAdType() > 2) {
            preferences.saveAdType(0);
        }

        switch (preferences.getAdType()) {
            case 0:
                if (activity != null) {
                    activity.startActivity(new Intent(activity, InterstitialActivity.class));
                }
                break;

            case 1:
                if (activity != null) {
                    activity.startActivity(new Intent(activity, ListActivity.class));
                }
                break;

            case 2:
                if (activity != null) {
                    AdCache.customLayout = customLayout;
                    AdCache.customStyle = colorStyle;
                    activity.startActivity(new Intent(activity, InterstitialCustomActivity.class));
                }
                break;

            // Handles any stored value other than 0, 1 or 2 by opening the full interstitial.
            default:
                if (activity != null) {
                    activity.startActivity(new Intent(activity, InterstitialActivity.class));
                }
                break;
        }

        // Reads the type again after the switch; since the switch does not change it, this saves
        // the value it used plus one.
        preferences.saveAdType(preferences.getAdType() + 1);
    }


    /**
     * Same rotation as the overload above, but each branch also stores the callback, or with a
     * null activity notifies the callback held in AdCache using the close flag that matches that
     * screen.
     */
    public static void showRandomAd(Activity activity, Integer customLayout, Integer colorStyle, CallbackResponse callback) {
        AdPreferences preferences = new AdPreferences(activity);
        if (preferences.getAdType() > 2) {
            preferences.saveAdType(0);
        }

        switch (preferences.getAdType()) {
            case 0:
                if (activity != null) {
                    AdCache.callback = callback;
                    activity.startActivity(new Intent(activity, InterstitialActivity.class));
                } else if (AdCache.callback != null) {
                    AdCache.callback.onClose(AdCache.closeFromInterstitial);
                }
                break;

            case 1:
                if (activity != null) {
                    AdCache.callback = callback;
                    activity.startActivity(new Intent(activity, ListActivity.class));
                } else if (AdCache.callback != null) {
                    AdCache.callback.onClose(AdCache.closeFromList);
                }
                break;

            case 2:
                if (activity != null) {
                    AdCache.callback = callback;
                    AdCache.customLayout = customLayout;
                    AdCache.customStyle = colorStyle;
                    activity.startActivity(new Intent(activity, InterstitialCustomActivity.class));
                } else if (AdCache.callback != null) {
                    AdCache.callback.onClose(AdCache.closeFromCustom);
                }
                break;

            default:
                if (activity != null) {
                    AdCache.callback = callback;
                    activity.startActivity(new Intent(activity, InterstitialActivity.class));
                } else if (AdCache.callback != null) {
                    AdCache.callback.onClose(AdCache.closeFromInterstitial);
                }
                break;
        }

        preferences.saveAdType(preferences.getAdType() + 1);
    }

    /**
     * Every onClose call in this class passes one of the AdCache close flags, and only when no
     * activity was available to open a screen.
     */
    public interface CallbackResponse {
        void onClose(boolean noAd);
    }
}
