/*
 * Stores saved wallpapers in the Wallpapers table that WallpaperDbHelper creates. The constructor
 * opens a writable database and keeps it for the object's lifetime. add inserts a row, delete and
 * exist match on the text id column, and getAll reads every row through fromCursor, newest first.
 * The schema does not make id unique, so add can insert the same wallpaper twice. Callers can
 * check exist first, and delete removes every matching row.
 */
package wallpaper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import objects.WallpaperObject;

public class WallpaperDao {

    private SQLiteDatabase db;

    public WallpaperDao(Context context){
        WallpaperDbHelper dbHelper = new WallpaperDbHelper(context);
        this.db = dbHelper.getWritableDatabase();
    }

    public boolean add(WallpaperObject wallpaperObject){
        ContentValues newData = new ContentValues();
        newData.put("id", wallpaperObject.getId());
        newData.put("name", wallpaperObject.getName());
        newData.put("picture", wallpaperObject.getPicture());
        newData.put("tags", wallpaperObject.getTags());
        newData.put("category", wallpaperObject.getCategory());
        newData.put("downloads", wallpaperObject.getDownloads());
        // SQLiteDatabase.insert returns -1 on failure and the new row id otherwise.
        long insert = this.db.insert("Wallpapers", null, newData);
        return insert != -1;
    }

    public boolean delete(String id){
        String clause = "id= ?";
        // String.valueOf on a null id yields the text null, which matches no real wallpaper.
        int delete = this.db.delete("Wallpapers", clause, new String[]{String.valueOf(id)});
        return delete > 0;
    }

    public boolean exist(String id){
        boolean exist;

        String[] args = new String[]{id};
        String[] fields = new String[]{"id"};
        String clause = "id= ?";

        // Only the id column is fetched, because only the row count matters.
        Cursor cursor = this.db.query("Wallpapers", fields, clause, args, null, null, null);
        int count = cursor.getCount();
        cursor.close();

        exist = count > 0;

        return exist;
    }

    public ArrayList<WallpaperObject> getAll(){
        String[] fields = new String[]{"id", "name", "picture", "tags", "category", "downloads"};
        // id_auto grows with each insert, so rows inserted as 1, 2, 3 come back as 3, 2, 1.
        Cursor cursor = this.db.query("Wallpapers", fields, null, null, null, null, "id_auto DESC");
        ArrayList<WallpaperObject> all = this.fromCursor(cursor);
        cursor.close();
        return all;
    }

    private ArrayList<WallpaperObject> fromCursor(Cursor cursor) {
        ArrayList<WallpaperObject> wallpapers = new ArrayList<>();
        // An empty table gives an empty list, never null.
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndex("id"));
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    String picture = cursor.getString(cursor.getColumnIndex("picture"));
                    String tags = cursor.getString(cursor.getColumnIndex("tags"));
                    int category = cursor.getInt(cursor.getColumnIndex("category"));
                    int downloads = cursor.getInt(cursor.getColumnIndex("downloads"));
                    WallpaperObject wallpaperObject = new WallpaperObject(id, name, picture, tags, category, downloads);
                    wallpapers.add(wallpaperObject);
                } while (cursor.moveToNext());
            }
        }
        return wallpapers;
    }
}
