/*
 * Turns JSON array text into app objects: a list of WallpaperObject entries, or a MatrixCursor of
 * tag suggestions. getUrlQuality picks the high- or low-quality image base address from
 * NetworkUtils' connection speed.
 */
package wallpaper.util;

import android.content.Context;
import android.database.MatrixCursor;

import com.obriria.wallpaperclass.R;

import java.util.ArrayList;

import objects.WallpaperObject;

import org.json.JSONArray;
import org.json.JSONException;

public class WallpaperJsonParser {

    public static ArrayList<WallpaperObject> stringToArrayList(String data) {
        ArrayList<WallpaperObject> wallpaperList;
        // Any JSONException, whether from bad text, a missing key or a non-numeric category or
        // downloads value, discards the objects already parsed and gives an empty list, never a
        // partial one.
        try {
            JSONArray jsonArray = new JSONArray(data);
            wallpaperList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                String id = jsonArray.getJSONObject(i).getString("id");
                String name = jsonArray.getJSONObject(i).getString("name");
                String picture = jsonArray.getJSONObject(i).getString("picture");
                String tags = jsonArray.getJSONObject(i).getString("tags");
                int category = jsonArray.getJSONObject(i).getInt("category");
                int downloads = jsonArray.getJSONObject(i).getInt("downloads");
                WallpaperObject wallpaperObject = new WallpaperObject(id, name, picture, tags, category, downloads);
                wallpaperList.add(wallpaperObject);
            }
        } catch (JSONException e) {
            wallpaperList = new ArrayList<>();
        }
        return wallpaperList;
    }

    public static MatrixCursor stringToMatrixCursor(Context context, String data) {
        // Android cursor adapters require an "_id" column; here it holds the index of the source
        // object, not a unique row id.
        String[] columns = new String[]{"_id", "tag"};
        MatrixCursor cursor = new MatrixCursor(columns);
        try {
            JSONArray jsonArray = new JSONArray(data);
            // An empty array gives a single row with id "0" and the no_suggestions text, so the
            // cursor is never empty for valid input.
            if (jsonArray.length() <= 0) {
                String[] row = new String[]{"0", context.getString(R.string.no_suggestions)};
                cursor.addRow(row);
            } else {
                for (int i = 0; i < jsonArray.length(); i++) {
                    String strTags = jsonArray.getJSONObject(i).getString("tags");
                    String[] arrayTags = strTags.split(",");
                    for (String tag : arrayTags) {
                        if (!tag.trim().isEmpty()) {
                            // Each non-blank tag becomes a row with its object's index, so tags
                            // "sea, sun" at index 2 give ("2", "sea") and ("2", " sun"): the tag
                            // is tested trimmed but stored as is. A JSONException keeps the rows
                            // added so far.
                            String[] row = new String[]{"" + i, tag};
                            cursor.addRow(row);
                        }
                    }
                }
            }
        } catch (JSONException ignored) {
        }
        return cursor;
    }

    public static String getUrlQuality(Context context) {
        if (NetworkUtils.isConnectionFast(context))
            return "http://www.backgrounds-site.example/assets/images/wallpapers/high/";
        else
            return "http://www.backgrounds-site.example/assets/images/wallpapers/low/";
    }

}
