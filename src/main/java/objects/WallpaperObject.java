/*
 * Carries the data for one grid row and flattens every field to a Parcel in a fixed order so it
 * can pass between screens. The view-type constructor leaves all strings null and both counts at
 * zero. Code that reads an ad-slot or footer row must therefore check the view type before using
 * the other getters.
 */
package objects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A wallpaper row, or with only a view type an ad slot (1) or the footer (2). Wallpapers have view
 * type 0. Travels between screens as the "wallpaper_object" extra.
 */
public class WallpaperObject implements Parcelable {

    private String id;
    private String name;
    private String picture;
    private String tags;
    private int category;
    private int downloads;
    private int viewType;

    public WallpaperObject(String id, String name, String picture, String tags, int category, int downloads) {
        this.id = id;
        this.name = name;
        this.picture = picture;
        this.tags = tags;
        this.category = category;
        this.downloads = downloads;
        this.viewType = 0;
    }

    /**
     * Stores the value as given and checks nothing. It is used for rows that carry no wallpaper
     * data.
     */
    public WallpaperObject(int viewType) {
        this.viewType = viewType;
    }

    /**
     * Mirrors writeToParcel: four strings, then category, downloads and viewType as ints. If the
     * order differs, values land in the wrong fields.
     */
    private WallpaperObject(Parcel in) {
        id = in.readString();
        name = in.readString();
        picture = in.readString();
        tags = in.readString();
        category = in.readInt();
        downloads = in.readInt();
        viewType = in.readInt();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPicture() {
        return picture;
    }

    public String getTags() {
        return tags;
    }

    public int getCategory() {
        return category;
    }

    public int getDownloads() {
        return downloads;
    }

    public int getViewType() {
        return viewType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(picture);
        dest.writeString(tags);
        dest.writeInt(category);
        dest.writeInt(downloads);
        dest.writeInt(viewType);
    }

    public static final Creator<WallpaperObject> CREATOR = new Creator<WallpaperObject>() {
        @Override
        public WallpaperObject createFromParcel(Parcel in) {
            return new WallpaperObject(in);
        }

        @Override
        public WallpaperObject[] newArray(int size) {
            return new WallpaperObject[size];
        }
    };
}
