package activities;

import android.os.Bundle;

import cache.AdCache;

/**
 * InterstitialActivity in the caller's layout (AdCache.customLayout, with the same view ids) and
 * colour style (AdCache.customStyle, 0 for the black colours).
 */
public class InterstitialCustomActivity extends InterstitialActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String interstitialStyle = AdCache.interstitialStyle;
        AdCache.interstitialStyle = String.valueOf(AdCache.customStyle);
        super.onCreate(savedInstanceState);
        AdCache.interstitialStyle = interstitialStyle;
        AdCache.closeFromCustom = AdCache.closeFromInterstitial;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(AdCache.customLayout);
    }
}
