/*
 * Creates WallpaperClass.db at version 1 with a single Wallpapers table. Its autoincrement id_auto
 * records insertion order, which WallpaperDao.getAll sorts on.
 */
package wallpaper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class WallpaperDbHelper extends SQLiteOpenHelper {

    public WallpaperDbHelper(Context context) {
        super(context, "WallpaperClass.db", null, 1);
    }


    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("CREATE TABLE Wallpapers (id_auto INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, name TEXT, picture TEXT, tags TEXT, category INTEGER , downloads INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Raising the version drops and recreates the table, so every saved wallpaper is lost.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS 'Wallpapers'");
        this.onCreate(sqLiteDatabase);
    }
}
