package prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import wallpaper.util.FileHelper;

/**
 * The app's own settings, in the default SharedPreferences beside the settings screen. Its keys
 * differ from that screen's keys, which hold the preference widgets' own values.
 */
public class AppPreferences {

    private SharedPreferences prefs;

    public AppPreferences(Context context) {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Set only by the billing helper, from the store.
     */
    public boolean isProductPurchase() {
        return this.prefs.getBoolean("app_product_purchase", false);
    }

    public void setProductPurchase(boolean purchase) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putBoolean("app_product_purchase", purchase);
        editor.apply();
    }

    public boolean isUserVote() {
        return this.prefs.getBoolean("app_user_vote", false);
    }

    public void saveVote(boolean vote) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putBoolean("app_user_vote", vote);
        editor.apply();
    }

    /**
     * Defaults to the wallpaper folder on external storage, which ends with a separator.
     */
    public String getBackupPathFolder() {
        return this.prefs.getString("app_backup_path_folder", FileHelper.getWallpaperPath());
    }

    public void setBackupPathFolder(String path) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString("app_backup_path_folder", path);
        editor.apply();
    }

    public boolean isAutoBackgroundEnabled() {
        return this.prefs.getBoolean("app_auto_background", false);
    }

    public void setAutoBackgroundEnabled(boolean enabled) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putBoolean("app_auto_background", enabled);
        editor.apply();
    }

    /**
     * The interval in seconds; 600 (IntervalConverter's default) until one is chosen.
     */
    public int getTimeChangeBackground() {
        return this.prefs.getInt("app_time_change_background", 10 * 60);
    }

    public void setTimeChangeBackground(int seconds) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putInt("app_time_change_background", seconds);
        editor.apply();
    }

    /**
     * Next index in the saved wallpapers' rotation.
     */
    public int getBackgroundPosition() {
        return this.prefs.getInt("app_background_position", 0);
    }

    public void setBackgroundPosition(int position) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putInt("app_background_position", position);
        editor.apply();
    }

    /**
     * Next index in the backup folder files' rotation.
     */
    public int getFileBackgroundPosition() {
        return this.prefs.getInt("app_file_background_position", 0);
    }

    public void setFileBackgroundPosition(int position) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putInt("app_file_background_position", position);
        editor.apply();
    }
}
