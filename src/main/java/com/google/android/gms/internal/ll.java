package com.google.android.gms.internal;

import android.content.Context;

import com.google.android.gms.ads.internal.am;
import com.google.android.gms.ads.internal.bo;

@awp
public final class ll {
    /**
     * Any Throwable thrown while building the result, an Error included, is rethrown as ln with
     * the original cause attached.
     */
    public final lb zza(Context context, mr adRequestInfo, String value, boolean firstOption, boolean secondOption, ri versionInfo, zzaiy adSizeInfo, akv adSettings, am adsInternalManager, bo adsInternalBridge, agh adsSettingsHolder) throws ln {
        try {
            return ho.zzb(context, new lm(this, context, adRequestInfo, value, firstOption, secondOption, versionInfo, adSizeInfo, adSettings, adsInternalManager, adsInternalBridge, adsSettingsHolder));
        }
        catch (Throwable e) {
            throw new ln(this, "Webview initialization failed.", e);
        }
    }
}
