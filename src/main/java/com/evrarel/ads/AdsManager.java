/*
 * Loads a single ad from an AppnextAPI placement and binds it into views the caller supplies, in
 * two layouts: an in-feed native card with icon, wide image, description and privacy icon, and a
 * smaller banner with icon, title and rating. Each show call builds a fresh AppnextAPI, stores it
 * in the static field for its format, registers a listener and requests one ad. The listener fills
 * the views, routes click and privacy taps back to the stored instance and reports an impression.
 * The container becomes visible once a downloaded image arrives and is hidden when loading reports
 * an error. The matching onDestroy method calls finish on whatever instance the latest show call
 * stored, so it belongs in the hosting screen's teardown.
 */
package com.evrarel.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.appnext.appnextsdk.API.AppnextAPI;
import com.appnext.appnextsdk.API.AppnextAd;
import com.appnext.appnextsdk.API.AppnextAdRequest;

import requests.ImageRequest;

import java.util.ArrayList;

public class AdsManager {
    /**
     * Holds the instance from the latest showNativeAdInFeed call; the click listeners and
     * onDestroyNativeAdInFeed read this field at the moment they run, so they act on whichever
     * instance is stored then.
     */
    @SuppressLint("StaticFieldLeak")
    private static AppnextAPI nativeAdInFeed;
    /**
     * Same role as nativeAdInFeed, for the instance from the latest showBannerAd call.
     */
    @SuppressLint("StaticFieldLeak")
    private static AppnextAPI bannerAd;

    /**
     * A null activity makes this a no-op. bannerView is the container whose visibility reflects
     * the load result; it keeps its current visibility until either the wide image arrives or
     * loading fails.
     */
    public static void showNativeAdInFeed(final Activity activity,
                                          final String placementId,
                                          final LinearLayout bannerView,
                                          final ImageView ivIcon,
                                          final ImageView ivMainImage,
                                          final ImageView ivPrivacy,
                                          final TextView tvTitle,
                                          final TextView tvDescription,
                                          final TextView tvRating,
                                          final Button btnInstall) {
        if (activity != null) {
            // Exceptions thrown while creating the instance, setting the listener or starting the
            // load are discarded, leaving the views as they were.
            try {
                nativeAdInFeed = new AppnextAPI(activity, placementId);
                nativeAdInFeed.setAdListener(new AppnextAPI.AppnextAdListener() {
                    @Override
                    public void onAdsLoaded(ArrayList<AppnextAd> adArray) {
                        // Only the first ad is used, matching the request for one ad below; a null
                        // entry leaves every view unchanged and reports no impression.
                        final AppnextAd nativeAd = adArray.get(0);
                        if (nativeAd != null) {
                            // Icon download; a failed or null result keeps whatever ivIcon showed
                            // before and has no effect on the card's visibility.
                            new ImageRequest(activity, nativeAd.getImageURL(), new Response.Listener<Bitmap>() {
                                @Override
                                public void onResponse(Bitmap response) {
                                    if (response != null) {
                                        ivIcon.setImageBitmap(response);
                                    }
                                }
                            }, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                }
                            });

                            // The card becomes visible only here, when the wide image decodes, so
                            // if this image fails the text is still set but the card keeps its
                            // previous visibility.
                            new ImageRequest(activity, nativeAd.getWideImageURL(), new Response.Listener<Bitmap>() {
                                @Override
                                public void onResponse(Bitmap response) {
                                    if (response != null) {
                                        ivMainImage.setImageBitmap(response);
                                        bannerView.setVisibility(View.VISIBLE);
                                    }
                                }
                            }, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {

                                }
                            });

                            tvTitle.setText(nativeAd.getAdTitle());
                            tvDescription.setText(nativeAd.getAdDescription());
                            tvRating.setText(nativeAd.getStoreRating());
                            btnInstall.setText(nativeAd.getButtonText());

                            btnInstall.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Reads the static field at tap time rather than a captured
                                    // copy, so the tap goes to the instance stored at that moment.
                                    nativeAdInFeed.adClicked(nativeAd);
                                }
                            });

                            ivPrivacy.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    nativeAdInFeed.privacyClicked(nativeAd);
                                }
                            });

                            // The impression is reported as soon as the text is bound, without
                            // waiting for either image request to finish.
                            nativeAdInFeed.adImpression(nativeAd);
                        }
                    }

                    @Override
                    public void onError(String error) {
                        // Hides the container so a card with no ad takes no space in the layout.
                        bannerView.setVisibility(View.GONE);
                    }
                });
                nativeAdInFeed.loadAds(new AppnextAdRequest().setCount(1));
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Same flow as showNativeAdInFeed with fewer views: visibility follows the icon download, and
     * both the whole container and the install button count as ad clicks.
     */
    public static void showBannerAd(final Activity activity,
                                    final String placementId,
                                    final LinearLayout bannerView,
                                    final ImageView bannerPrivacy,
                                    final ImageView ivIcon,
                                    final TextView tvTitle,
                                    final TextView tvRating,
                                    final Button btnInstall) {
        if (activity != null) {
            try {
                bannerAd = new AppnextAPI(activity, placementId);
                bannerAd.setAdListener(new AppnextAPI.AppnextAdListener() {
                    @Override
                    public void onAdsLoaded(ArrayList<AppnextAd> adArray) {
                        final AppnextAd appNextAd = adArray.get(0);
                        if (appNextAd != null) {
                            new ImageRequest(activity, appNextAd.getImageURL(), new Response.Listener<Bitmap>() {
                                @Override
                                public void onResponse(Bitmap response) {
                                    if (response != null) {
                                        ivIcon.setImageBitmap(response);
                                        // The icon is this layout's only image, so its arrival is
                                        // what reveals the banner.
                                        bannerView.setVisibility(View.VISIBLE);
                                    }
                                }
                            }, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {

                                }
                            });

                            tvTitle.setText(appNextAd.getAdTitle());
                            tvRating.setText(appNextAd.getStoreRating());
                            btnInstall.setText(appNextAd.getButtonText());

                            // A tap anywhere on the container and a tap on the button both call
                            // adClicked with the same ad.
                            bannerView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    bannerAd.adClicked(appNextAd);
                                }
                            });

                            btnInstall.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    bannerAd.adClicked(appNextAd);
                                }
                            });

                            bannerPrivacy.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    bannerAd.privacyClicked(appNextAd);
                                }
                            });

                            bannerAd.adImpression(appNextAd);
                        }
                    }

                    @Override
                    public void onError(String error) {
                        bannerView.setVisibility(View.GONE);
                    }
                });
                bannerAd.loadAds(new AppnextAdRequest().setCount(1));
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Calls finish on the most recent native instance; does nothing if showNativeAdInFeed never
     * created one, and any exception from finish is discarded.
     */
    public static void onDestroyNativeAdInFeed() {
        try {
            if (nativeAdInFeed != null) {
                nativeAdInFeed.finish();
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Calls finish on the most recent banner instance; does nothing if none was created, and
     * exceptions are discarded.
     */
    public static void onDestroyBannerAd() {
        try {
            if (bannerAd != null) {
                bannerAd.finish();
            }
        } catch (Throwable ignored) {
        }
    }
}
