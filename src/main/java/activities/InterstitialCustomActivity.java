package activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrarel.ads.R;

import dialogs.AlertDialogPrivacy;

import events.InstallAppService;
import events.StatisticsSender;

import wallpaper.util.AdHelper;
import wallpaper.util.AppInstallChecker;
import wallpaper.util.ColorHelper;
import wallpaper.util.ServiceHelper;
import wallpaper.util.StoreLauncher;

import requests.ImageRequest;

import cache.AdCache;

import objects.AdObject;

import prefs.AdPreferences;

/**
 * Full-screen ad in the host's layout (AdCache.customLayout), which uses the same view ids as
 * InterstitialActivity's layout. Style 0 (AdCache.customStyle) gives the black colours.
 */
public class InterstitialCustomActivity extends AppCompatActivity {

    private AdObject ad;
    private ImageView iconView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // As in InterstitialActivity, any exception during setup is swallowed.
        try {
            super.onCreate(savedInstanceState);
            setContentView(AdCache.customLayout);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                getWindow().setStatusBarColor(Color.BLACK);

            if (getSupportActionBar() != null)
                getSupportActionBar().hide();

            if (getActionBar() != null)
                getActionBar().hide();

            if (savedInstanceState != null)
                ad = savedInstanceState.getParcelable("ad_object");
            else
                ad = AdHelper.getAd(this);
            AdCache.closeFromCustom = ad == null;

            ImageView closeButton = (ImageView) findViewById(R.id.ivClose);
            ImageView infoButton = (ImageView) findViewById(R.id.ivInfo);
            TextView titleView = (TextView) findViewById(R.id.tvAppTitle);
            TextView descriptionView = (TextView) findViewById(R.id.tvDescription);
            LinearLayout installLayout = (LinearLayout) findViewById(R.id.llClickInstall);

            if (ad != null) {
                ad.setAdType("2");

                iconView = findViewById(R.id.ivIconHd);
                Bitmap iconBitmap = AdCache.getBitmapHashMap().get(ad.getIcon());
                if (iconView != null) {
                    if (iconBitmap == null) {
                        String iconUrl = AdHelper.getUrlAdQuality(this) + ad.getIcon();
                        new ImageRequest(this, iconUrl, new Response.Listener<Bitmap>() {
                            @Override
                            public void onResponse(Bitmap bitmap) {
                                iconView.setImageBitmap(bitmap);
                                new AdPreferences(getApplicationContext()).putBitmap(ad.getIcon(), bitmap);
                                AdCache.getBitmapHashMap().put(ad.getIcon(), bitmap);
                            }
                        }, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {}
                        });
                    } else {
                        iconView.setImageBitmap(iconBitmap);
                    }
                }
                if (closeButton != null) {
                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            closeAd();
                        }
                    });
                }
                if (titleView != null)
                    titleView.setText(ad.getName());

                if (descriptionView != null)
                    descriptionView.setText(ad.getDescription());

                if (installLayout != null) {
                    installLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            install(InterstitialCustomActivity.this, ad);
                        }
                    });
                }
                if (infoButton != null) {
                    infoButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The privacy dialog opens only when data collection has been granted.
                            if (new AdPreferences(getApplicationContext()).grantedCollectData())
                                new AlertDialogPrivacy().show(getFragmentManager(), "");
                        }
                    });
                }
                // A recreated screen does not report the impression again.
                if (savedInstanceState == null)
                    new StatisticsSender(this).impression(ad.getDeveloperId(), ad.getPlatform(), ad.getPackageName(), ad.getCountry(), ad.getAdType());
            } else {
                closeAd();
            }
            if (AdCache.customStyle != null && AdCache.customStyle == 0) {
                if (titleView != null)
                    titleView.setTextColor(ColorHelper.getColor(this, R.color.gap_white_1001));
                if (descriptionView != null)
                    descriptionView.setTextColor(ColorHelper.getColor(this, R.color.gap_white_1001));
                if (installLayout != null)
                    installLayout.setBackgroundColor(ColorHelper.getColor(this, R.color.gap_black_1001));
                if (closeButton != null) {
                    closeButton.setBackgroundResource(R.drawable.gap_scb);
                    closeButton.setImageResource(R.mipmap.gap_ic_close_black);
                }
                if (infoButton != null)
                    infoButton.setImageResource(R.mipmap.gap_ic_info_black);
            }
        } catch (Throwable ignored) {}
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("ad_object", ad);
    }

    @Override
    public void onBackPressed() {
        closeAd();
    }

    private void closeAd() {
        if (AdCache.callback != null)
            AdCache.callback.onClose(AdCache.closeFromCustom);

        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Opens the ad's store page; afterwards reports the click and, unless one is already watching
     * this package, starts InstallAppService to report the install.
     */
    static void install(final Activity activity, final AdObject ad) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                new StatisticsSender(activity).click(ad.getDeveloperId(), ad.getPlatform(), ad.getPackageName(), ad.getCountry(), ad.getAdType());

                AdPreferences adPrefs = new AdPreferences(activity.getApplicationContext());
                boolean appIsInstalled = AppInstallChecker.appIsInstalled(activity, ad.getPackageName());
                boolean serviceIsRunning = ServiceHelper.isMyServiceRunning(activity, InstallAppService.class);

                // A flag left from a service that ended without the install is cleared.
                if (adPrefs.getPackageService(ad.getPackageName()) && !appIsInstalled && !serviceIsRunning)
                    adPrefs.setPackageService(ad.getPackageName(), false);

                if (!adPrefs.getPackageService(ad.getPackageName())) {
                    adPrefs.setPackageService(ad.getPackageName(), true);
                    Intent serviceIntent = new Intent(activity, InstallAppService.class);
                    serviceIntent.putExtra("platform", ad.getPlatform());
                    serviceIntent.putExtra("package_name", ad.getPackageName());
                    serviceIntent.putExtra("country_code", ad.getCountry());
                    serviceIntent.putExtra("type", ad.getAdType());
                    activity.startService(serviceIntent);
                }
            }
        });
        StoreLauncher.go(activity, ad.getPackageName());
    }
}
