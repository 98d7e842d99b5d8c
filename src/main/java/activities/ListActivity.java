/*
 * Builds a list of ads from AdHelper.getAdList, shows them through AdAdapter and reports an
 * impression for each one. AdCache.closeFromList is the shared state: onCreate sets it, and
 * closeList passes it to AdCache.callback.onClose, so it must be set before any close. A tap on a
 * row goes to install, which opens the store page at once and queues the click report and the
 * InstallAppService start on a Handler.
 */
package activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.evrarel.ads.R;

import app.wallpaper.AdAdapter;

import events.InstallAppService;
import events.StatisticsSender;

import wallpaper.util.AdHelper;
import wallpaper.util.AppInstallChecker;
import wallpaper.util.ServiceHelper;
import wallpaper.util.StoreLauncher;

import cache.AdCache;

import java.util.ArrayList;

import objects.AdObject;

import prefs.AdPreferences;

/**
 * Lists every cached ad whose app is not installed. A tap opens that app's store page like the
 * interstitial's install button. Closes itself when there is nothing to list.
 */
public class ListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any Throwable during setup is swallowed, so the screen stays with whatever was set up
        // before the failure.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.gap_list);

            // setStatusBarColor exists only from Lollipop (API 21), so older devices skip it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                getWindow().setStatusBarColor(Color.BLACK);

            // Both the support and the platform action bars are hidden; either getter returns null
            // when the theme provides none.
            if (getSupportActionBar() != null)
                getSupportActionBar().hide();

            if (getActionBar() != null)
                getActionBar().hide();

            ImageView closeButton = findViewById(R.id.ivClose);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeList();
                }
            });

            ArrayList<AdObject> ads = AdHelper.getAdList(this);
            // Stored before closeList runs, because closeList hands it to the callback; true tells
            // the caller the screen closed on its own with nothing to show.
            AdCache.closeFromList = ads == null || ads.isEmpty();
            if (AdCache.closeFromList) {
                closeList();
                // Returning here keeps the adapter and the impressions from being set up on an
                // activity that is already finishing.
                return;
            }

            final AdAdapter adapter = new AdAdapter(this, R.layout.gap_list_row);
            adapter.addAll(ads);
            ListView listView = findViewById(R.id.lvAds);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    install(ListActivity.this, adapter.getItem(position));
                }
            });

            // Every listed ad counts one impression; a recreated screen reports none.
            StatisticsSender tracker = new StatisticsSender(this);
            for (AdObject ad : ads) {
                // The type is written into each ad object before any impression or click, so both
                // reports carry "4".
                ad.setAdType("4");
                if (savedInstanceState == null)
                    tracker.impression(ad.getDeveloperId(), ad.getPlatform(), ad.getPackageName(), ad.getCountry(), ad.getAdType());
            }
        } catch (Throwable ignored) {}
    }

    @Override
    public void onBackPressed() {
        closeList();
    }

    private void closeList() {
        // The callback may be unset; onClose gets false when the user closes a list that had ads.
        if (AdCache.callback != null)
            AdCache.callback.onClose(AdCache.closeFromList);

        finish();
        // Passing 0 for both animations makes the screen close without a transition.
        overridePendingTransition(0, 0);
    }

    /**
     * Opens the ad's store page; afterwards reports the click and, unless one is already watching
     * this package, starts InstallAppService to report the install.
     */
    private static void install(final Activity activity, final AdObject ad) {
        // post only queues the runnable, so StoreLauncher.go below runs first and the reporting
        // follows on the Handler's thread.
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

                // The flag is set before startService, so a second tap on the same package starts
                // no second service while the first is running.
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
