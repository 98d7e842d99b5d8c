/*
 * Wraps the app's private SharedPreferences file named after the package name, so every instance
 * built from the same app reads and writes one store. It holds several kinds of values: ad
 * rotation state (type, last position, count), a country, a data-collection flag, per-package
 * booleans, the four values InstallAppService polls with, and Base64-encoded bitmaps keyed by
 * image path. Every setter uses apply, which updates the in-memory map at once and writes to disk
 * in the background. A get right after a set therefore sees the new value.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import wallpaper.util.Base64Utils;

public class AdPreferences {

    private SharedPreferences prefs;

    public AdPreferences(Context context) {
        String preferenceName = context.getPackageName();
        this.prefs = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
    }

    public int getAdType(){
        return this.prefs.getInt("gap_ad_type", 0);
    }

    public void saveAdType(int adType){
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putInt("gap_ad_type", adType);
        editor.apply();
    }

    /**
     * The key is the caller's string, here an icon path, and it shares the namespace with the gap_
     * keys. Each cached icon enlarges the preference file.
     */
    public void putBitmap(String key, Bitmap bitmap){
        String base64encodedBitmap = Base64Utils.encodeToBase64(bitmap);
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString(key, base64encodedBitmap);
        editor.apply();
    }

    /**
     * A missing key passes the default string to decodeBase64. AdLoader downloads the image
     * whenever the result is null.
     */
    public Bitmap getBitmap(String key){
        String base64encodedBitmap = this.prefs.getString(key, "");
        return Base64Utils.decodeBase64(base64encodedBitmap);
    }

    public int getLastAdPosition(){
        return this.prefs.getInt("gap_last_ad", 0);
    }

    public void saveAdPosition(int position){
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putInt("gap_last_ad", position);
        editor.apply();
    }

    public void saveAdSize(int size){
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putInt("gap_ad_size", size);
        editor.apply();
    }

    public String getCountry(){
        return this.prefs.getString("gap_country", "");
    }

    public void setCountry(String country){
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString("gap_country", country);
        editor.apply();
    }

    public boolean grantedCollectData(){
        // The default is true, so collection counts as granted until setCollectData(false) has
        // been stored.
        return this.prefs.getBoolean("gap_collect_data", true);
    }

    public void setCollectData(boolean granted){
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putBoolean("gap_collect_data", granted);
        editor.apply();
    }

    public boolean getPackageService(String packageName){
        // The raw package name is the key with no prefix, and an unknown package reads as false.
        return this.prefs.getBoolean(packageName, false);
    }

    public void setPackageService(String packageName, boolean running) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putBoolean(packageName, running);
        editor.apply();
    }

    public String getPackageNameService() {
        // Read on every InstallAppService poll; it stays at the default until onStartCommand
        // writes a value.
        return prefs.getString("gap_package_name_service", "");
    }

    public void setPackageNameService(String packageName) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString("gap_package_name_service", packageName);
        editor.apply();
    }

    public String getCountryCodeService() {
        return prefs.getString("gap_country_code_service", "");
    }

    public void setCountryCodeService(String countryCode) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString("gap_country_code_service", countryCode);
        editor.apply();
    }

    public String getPlatformService() {
        return prefs.getString("gap_platform_service", "");
    }

    public void setPlatformService(String platform) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString("gap_platform_service", platform);
        editor.apply();
    }

    public String getAdTypeService() {
        return prefs.getString("gap_ad_type_service", "");
    }

    public void setAdTypeService(String adType) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString("gap_ad_type_service", adType);
        editor.apply();
    }
}
