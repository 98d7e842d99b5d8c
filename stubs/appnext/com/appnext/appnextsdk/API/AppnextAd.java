// Stand-in for the Appnext SDK's native ad, for running the app here: one entry of the ads file.
package com.appnext.appnextsdk.API;

import org.json.JSONException;
import org.json.JSONObject;

public class AppnextAd {

    private final String title;
    private final String description;
    private final String rating;
    private final String buttonText;
    private final String imageUrl;
    private final String wideImageUrl;

    AppnextAd(JSONObject json) throws JSONException {
        title = json.getString("title");
        description = json.getString("description");
        rating = json.getString("rating");
        buttonText = json.getString("button_text");
        imageUrl = json.getString("icon_url");
        wideImageUrl = json.getString("wide_image_url");
    }

    public String getAdTitle() {
        return title;
    }

    public String getAdDescription() {
        return description;
    }

    public String getStoreRating() {
        return rating;
    }

    public String getButtonText() {
        return buttonText;
    }

    /**
     * The icon's URL.
     */
    public String getImageURL() {
        return imageUrl;
    }

    public String getWideImageURL() {
        return wideImageUrl;
    }
}
