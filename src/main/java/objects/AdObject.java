/*
 * Holds one ad's fields as read from the ad server, plus an ad type that is set after construction
 * through setAdType. The public constructor leaves the ad type null. The Parcel constructor
 * restores all eight fields, so writeToParcel and that constructor must keep the same field order
 * for a round trip to give back the same values.
 */
package objects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One ad from the ad server. The ad type is stamped by the screen that shows it and is reported
 * with its statistics. Kept across recreation as the "ad_object" state.
 */
public class AdObject implements Parcelable {

    private String developerId;
    private String platform;
    private String country;
    private String name;
    private String packageName;
    private String icon;
    private String description;
    /**
     * The public constructor does not set this, so it stays null until setAdType is called.
     */
    private String adType;

    public AdObject(String developerId, String platform, String country, String name, String packageName, String icon, String description) {
        this.developerId = developerId;
        this.platform = platform;
        this.country = country;
        this.name = name;
        this.packageName = packageName;
        this.icon = icon;
        this.description = description;
    }

    /**
     * Reads in exactly the order writeToParcel writes: the seven constructor strings, then adType.
     * A new field must be added at the same place in both methods.
     */
    private AdObject(Parcel in) {
        developerId = in.readString();
        platform = in.readString();
        country = in.readString();
        name = in.readString();
        packageName = in.readString();
        icon = in.readString();
        description = in.readString();
        adType = in.readString();
    }

    public String getDeveloperId() {
        return developerId;
    }

    public String getPlatform() {
        return platform;
    }

    public String getCountry() {
        return country;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * The icon path without the quality prefix, also the key of the icon caches.
     */
    public String getIcon() {
        return icon;
    }

    public String getDescription() {
        return description;
    }

    public String getAdType() {
        return adType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(developerId);
        dest.writeString(platform);
        dest.writeString(country);
        dest.writeString(name);
        dest.writeString(packageName);
        dest.writeString(icon);
        dest.writeString(description);
        dest.writeString(adType);
    }

    /**
     * Parcelable requires this field, and the platform finds it by the name CREATOR. newArray
     * returns an array of nulls for the platform to fill.
     */
    public static final Creator<AdObject> CREATOR = new Creator<AdObject>() {
        @Override
        public AdObject createFromParcel(Parcel in) {
            return new AdObject(in);
        }

        @Override
        public AdObject[] newArray(int size) {
            return new AdObject[size];
        }
    };
}
