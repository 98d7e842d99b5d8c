package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.formats.NativeAdOptions;

import java.util.Map;

/**
 * Request for native ad formats, adding native-specific options to the base mediation request.
 */
public interface NativeMediationAdRequest extends MediationAdRequest {
    NativeAdOptions getNativeAdOptions();

    boolean isAppInstallAdRequested();

    boolean isContentAdRequested();

    boolean zzmi();

    Map<String, Boolean> zzmj();
}
