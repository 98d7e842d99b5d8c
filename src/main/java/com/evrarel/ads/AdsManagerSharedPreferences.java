/*
 * Persists two small integers in the app's private preferences file named after the package: a
 * last ad position and a gap counter, each read as 1 when never written.
 */
package com.evrarel.ads;

import android.content.Context;
import android.content.SharedPreferences;

public class AdsManagerSharedPreferences {
    private SharedPreferences preferences;

    public AdsManagerSharedPreferences(Context context) {
        this.preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public int getAdMangerPosition() {
        return preferences.getInt("ad_manager_last_ad", 1);
    }

    public void setAdManagerPosition(int pos) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("ad_manager_last_ad", pos);
        editor.apply();
    }

    /**
     * Values above 5 wrap to 1, so counting up from 1 cycles through 1 to 5; for example 6 is
     * stored as 1, while 5 or 0 are stored unchanged.
     */
    public void setAdCounter(int adCounter) {
        if (adCounter > 5) {
            adCounter = 1;
        }

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("gap_ad_counter", adCounter);
        editor.apply();
    }

    public int getAdCounter() {
        return preferences.getInt("gap_ad_counter", 1);
    }
}
