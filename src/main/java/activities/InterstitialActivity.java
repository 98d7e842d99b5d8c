/*
 * Shows a full-screen ad for one AdObject: onCreate restores the ad from the saved bundle or asks
 * AdHelper for it, then fills the icon, title and description and wires the close, install and
 * info buttons. The icon is read from the shared AdCache bitmap map; on a miss it is downloaded
 * and written back to both AdPreferences and that map. Tapping install opens the store and posts
 * the click statistics plus a start of InstallAppService guarded by a per-package preference flag.
 * The close button, back and a missing ad all leave through closeAd, which calls showInterstitial
 * and finishes with no animation.
 */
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
import com.evrarel.ads.EvraRel;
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

public class InterstitialActivity extends AppCompatActivity {

    //Declarations
    private AdObject ad;
    /**
     * Created only when an ad is present; the impression and the install click both use it.
     */
    private StatisticsSender tracker;
    /**
     * Kept as a field because the anonymous download listener sets the bitmap on it after onCreate
     * has returned.
     */
    private ImageView iconView;

    //Others
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Everything, super.onCreate included, sits inside a catch of Throwable, so any exception
        // silently stops setup at that step and leaves the screen partly filled.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.gap_ai);

            //Para poner la statusbar en negro
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                getWindow().setStatusBarColor(Color.BLACK);

            if (getSupportActionBar() != null)
                getSupportActionBar().hide();

            if (getActionBar() != null)
                getActionBar().hide();

            //Obtenemos el objeto anuncio
            if (savedInstanceState != null)
                ad = savedInstanceState.getParcelable("ad_object");
            else
                ad = AdHelper.getAd(this);

            //Obtenemos las vistas
            ImageView closeButton = findViewById(R.id.ivClose);
            final ImageView infoButton = findViewById(R.id.ivInfo);
            final TextView titleView = findViewById(R.id.tvAppTitle);
            final TextView descriptionView = findViewById(R.id.tvDescription);
            final LinearLayout installLayout = findViewById(R.id.llClickInstall);

            //If the ad != null....
            if (ad != null) {
                // Held for the install click, which passes it to StoreLauncher.go.
                activity = this;
                // Set to false while an ad is shown and to true when there is none, before closeAd
                // runs.
                AdCache.closeFromInterstitial = false;
                tracker = new StatisticsSender(this);
                // Forced to "1" before the impression, the click statistics and the service extras
                // read it, so all three report that type.
                ad.setAdType("1");

                //Obtenemos la imageview del icono del anuncio para añadirle el icono de la Caché
                iconView = findViewById(R.id.ivIconHd);

                Bitmap iconBitmap = AdCache.getBitmapHashMap().get(ad.getIcon());
                if (iconView != null) {
                    if (iconBitmap == null) {
                        // On a cache miss the URL is the quality-dependent base from AdHelper
                        // followed by the icon path.
                        String iconUrl = AdHelper.getUrlAdQuality(InterstitialActivity.this) + ad.getIcon();
                        new ImageRequest(InterstitialActivity.this, iconUrl, new Response.Listener<Bitmap>() {
                            @Override
                            public void onResponse(final Bitmap bitmap) {
                                iconView.setImageBitmap(bitmap);
                                // Storing the bitmap in both preferences and the in-memory map
                                // lets later screens for the same icon skip the download.
                                new AdPreferences(getApplicationContext()).putBitmap(ad.getIcon(), bitmap);
                                AdCache.getBitmapHashMap().put(ad.getIcon(), bitmap);
                            }
                        }, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                            // Download errors are dropped, so the icon view keeps whatever image
                            // the layout gave it.
                            @Override
                            public void onErrorResponse(VolleyError error) {}
                        });
                    }
                    else {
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
                            // The Handler runs its work later on this thread's looper, so
                            // StoreLauncher.go runs first, inside the click, and the statistics
                            // and service start follow once the click returns.
                            Handler handler = new Handler();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    //Enviar Stadisticas
                                    tracker.click(ad.getDeveloperId(), ad.getPlatform(), ad.getPackageName(), ad.getCountry(), ad.getAdType());

                                    //Iniciar el servicio
                                    AdPreferences adPrefs = new AdPreferences(getApplicationContext());
                                    boolean appIsInstaled = AppInstallChecker.appIsInstalled(getApplicationContext(), ad.getPackageName());
                                    boolean serviceIsRunning = ServiceHelper.isMyServiceRunning(getApplicationContext(), InstallAppService.class);

                                    //Si el servicio se acabó pero la app no fue instalada y el servicio no está en marcha...
                                    if (adPrefs.getPackageService(ad.getPackageName()) && !appIsInstaled && !serviceIsRunning)
                                        adPrefs.setPackageService(ad.getPackageName(), false);

                                    //Si el servicio no ha sido iniciado, iniciarlo.
                                    if (!adPrefs.getPackageService(ad.getPackageName())) {
                                        // The flag is set before the service starts, so a second
                                        // tap while it runs starts nothing new; the check above
                                        // clears a stale flag, for example flag true, app not
                                        // installed, service stopped gives flag false and a fresh
                                        // start here.
                                        adPrefs.setPackageService(ad.getPackageName(), true);
                                        Intent sendIntent = new Intent(InterstitialActivity.this, InstallAppService.class);
                                        sendIntent.putExtra("platform", ad.getPlatform());
                                        sendIntent.putExtra("package_name", ad.getPackageName());
                                        sendIntent.putExtra("country_code", ad.getCountry());
                                        sendIntent.putExtra("type", ad.getAdType());
                                        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        if (sendIntent.resolveActivity(getPackageManager()) != null) {
                                            startService(sendIntent);
                                        }
                                    }
                                }
                            });
                            // Runs on every install tap, whether or not the posted runnable goes
                            // on to start the service.
                            StoreLauncher.go(activity, ad.getPackageName());
                        }
                    });
                }
                if (infoButton != null) {
                    infoButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AdPreferences adPreferences = new AdPreferences(getApplicationContext());
                            // The privacy dialog opens only when data collection was granted;
                            // otherwise the info button does nothing.
                            if (adPreferences.grantedCollectData())
                                new AlertDialogPrivacy().show(getFragmentManager(), "");
                        }
                    });
                }
                //Casos especiales en este anuncio, para que no de error cuando se voltee la pantalla los datos no se re-envíen.
                if (savedInstanceState == null)
                    tracker.impression(ad.getDeveloperId(), ad.getPlatform(), ad.getPackageName(), ad.getCountry(), ad.getAdType());
            }
            //If ad == null... cerramos la actividad.
            else {
                // With no ad the screen tells the callback noAd and finishes, but the style block
                // below still runs.
                AdCache.closeFromInterstitial = true;
                closeAd();
            }
            // Style "0" turns the text white, the install bar black and the close and info icons
            // black; null or any other value keeps the layout's look.
            if (AdCache.interstitialStyle != null && AdCache.interstitialStyle.equals("0")) {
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
        // Saving the ad lets onCreate rebuild from the bundle after rotation instead of asking
        // AdHelper again, and a non-null bundle also skips the impression.
        outState.putParcelable("ad_object", ad);
    }

    @Override
    public void onBackPressed() {
        // Back is routed through closeAd instead of a plain finish, so showInterstitial is called
        // the same way as from the close button.
        closeAd();
    }

    /**
     * Both showInterstitial calls pass only nulls; afterwards the activity finishes and
     * overridePendingTransition(0, 0) removes the exit animation.
     */
    private void closeAd() {
        // Which showInterstitial overload is called depends only on whether AdCache holds a
        // callback.
        if (AdCache.callback != null)
            EvraRel.showInterstitial(null, null);
        else
            EvraRel.showInterstitial(null);

        InterstitialActivity.this.finish();
        overridePendingTransition(0, 0);
    }
}
