// Stand-in for the Appnext native ads SDK, for running the app here: it serves the ads listed in
// the JSON file named by the system property "appnext.ads" and opens nothing.
package com.appnext.appnextsdk.API;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

public class AppnextAPI {

    public interface AppnextAdListener {
        void onAdsLoaded(ArrayList<AppnextAd> adArray);

        void onError(String error);
    }

    private AppnextAdListener listener;
    // Set by finish(); an answer still waiting in the main looper is then dropped.
    private volatile boolean finished;

    public AppnextAPI(Context context, String placementId) {
    }

    public void setAdListener(AppnextAdListener listener) {
        this.listener = listener;
    }

    /**
     * Reads the ads file now and answers later on the main thread: onAdsLoaded with at most
     * request's count of ads, or onError when the file is missing, unreadable or empty.
     */
    public void loadAds(AppnextAdRequest request) {
        final ArrayList<AppnextAd> ads = new ArrayList<>();
        String error = null;
        String path = System.getProperty("appnext.ads");
        if (path == null) {
            error = "No ads file: system property appnext.ads is not set";
        } else {
            try {
                JSONArray array = new JSONArray(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
                for (int i = 0; i < array.length() && ads.size() < request.count; i++) {
                    ads.add(new AppnextAd(array.getJSONObject(i)));
                }
                if (ads.isEmpty()) {
                    error = "No ads in " + path;
                }
            } catch (Exception e) {
                error = "Cannot read ads from " + path + ": " + e;
            }
        }
        final String message = error;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (finished || listener == null) {
                    return;
                }
                if (message != null) {
                    listener.onError(message);
                } else {
                    listener.onAdsLoaded(ads);
                }
            }
        });
    }

    public void adClicked(AppnextAd ad) {
        Log.i("AppnextAPI", "adClicked " + ad.getAdTitle());
    }

    public void privacyClicked(AppnextAd ad) {
        Log.i("AppnextAPI", "privacyClicked " + ad.getAdTitle());
    }

    public void adImpression(AppnextAd ad) {
        Log.i("AppnextAPI", "adImpression " + ad.getAdTitle());
    }

    public void finish() {
        finished = true;
    }
}
