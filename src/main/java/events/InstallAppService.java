/*
 * Background service that waits for one package to become installed and then reports the install
 * once. onStartCommand copies package, country, platform and ad type from the intent extras into
 * AdPreferences. checkInstallRunnable reads them back every 5 seconds. When the package is
 * present, it calls StatisticsSender.reportInstall and stops the service. A separate timer stops
 * the service after 300000 ms, five minutes, whether or not the app was installed. Because the
 * values live in preferences, each new start overwrites them, and polling always targets the last
 * saved package.
 */
package events;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import prefs.AdPreferences;
import wallpaper.util.AppInstallChecker;

public class InstallAppService extends Service {

    private Handler handler;
    private AdPreferences prefs;
    /**
     * Set either by the timeout or by a detected install; once true, the poll stops rescheduling
     * itself.
     */
    private boolean finished;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        try {
            this.finished = false;
            this.handler = new Handler();
            this.prefs = new AdPreferences(this);
            //Create a auto destroy method
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        finished = true;
                        if (handler != null && checkInstallRunnable != null) {
                            handler.removeCallbacks(checkInstallRunnable);
                        }
                        stopSelf();
                    } catch (Throwable ignored) {}
                }
            }, 300000);
            // The first check runs 5 seconds after creation, by which time onStartCommand has
            // normally saved the extras.
            this.handler.postDelayed(this.checkInstallRunnable, 5000);
        } catch (Throwable ignored) {}
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // START_STICKY lets the system recreate the service with a null intent, so the extras
            // are read only when present.
            if (intent != null && intent.getExtras() != null) {
                this.prefs.setPackageNameService(intent.getExtras().getString("package_name"));
                this.prefs.setCountryCodeService(intent.getExtras().getString("country_code"));
                this.prefs.setPlatformService(intent.getExtras().getString("platform"));
                this.prefs.setAdTypeService(intent.getExtras().getString("type"));
            }
        } catch (Throwable ignored) {}
        return START_STICKY;
    }

    private Runnable checkInstallRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (AppInstallChecker.appIsInstalled(getApplicationContext(), prefs.getPackageNameService())) {
                    StatisticsSender sender = new StatisticsSender(InstallAppService.this);
                    sender.reportInstall(prefs.getPlatformService(), prefs.getPackageNameService(), prefs.getCountryCodeService(), prefs.getAdTypeService());
                    // Marking finished makes the branch below remove callbacks and stop, so the
                    // install is reported only once per service run.
                    finished = true;
                }
                if (!finished) {
                    if (handler != null) {
                        handler.postDelayed(checkInstallRunnable, 5000);
                    }
                } else {
                    if (handler != null) {
                        handler.removeCallbacks(checkInstallRunnable);
                    }
                    stopSelf();
                }
            } catch (Throwable ignored) {}
        }
    };
}
