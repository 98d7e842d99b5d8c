/*
 * Robolectric tests that drive the wallpaper rotation by firing the scheduled alarm, then check
 * the system wallpaper and the stored positions. setUp points the backup folder into app storage,
 * turns rotation on, grants storage permission and starts the alarm chain, so each test begins
 * with one alarm pending. Saved wallpapers take turns on one stored position and folder files on
 * another. A switched-off setting or a denied permission stops the chain.
 */
package alarm;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.obriria.wallpaperclass.TestSupport;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import objects.WallpaperObject;
import prefs.AppPreferences;
import wallpaper.WallpaperDao;
import wallpaper.util.FileHelper;

/** Job 12: each alarm sets the next wallpaper in turn and sets the alarm again. */
@RunWith(RobolectricTestRunner.class)
public class ChangeBackgroundBroadcastReceiverTest {

    private Application app;
    private File dir;
    private AppPreferences prefs;
    private ShadowAlarmManager alarms;

    @BeforeClass
    public static void server() {
        // Starts the shared test server once, before any test in the class.
        TestSupport.startServer();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        dir = new File(app.getFilesDir(), "backup");
        dir.mkdirs();
        prefs = new AppPreferences(app);
        // The saved wallpapers' files are expected in this folder, and the folder rotation reads
        // its files from here.
        prefs.setBackupPathFolder(dir.getPath());
        prefs.setAutoBackgroundEnabled(true);
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // Schedules the first alarm, which fire later finds as the next scheduled one.
        new AlarmScheduler(app).start();
    }

    /** The alarm goes off: its broadcast reaches the receiver. */
    private void fire() {
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // The broadcast is delivered on the main looper, which must be idled for the receiver to
        // run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int colour(Bitmap b) {
        // A null bitmap gives 1, a value no fully opaque pixel can have, so it cannot be mistaken
        // for a real top-left colour.
        return b == null ? 1 : b.getPixel(0, 0);
    }

    /** Waits until the wallpaper is the picture of that file in the backup folder. */
    private void waitForWallpaper(String name) {
        WallpaperManager manager = WallpaperManager.getInstance(app);
        File f = new File(dir, name);
        // Compares only the top-left pixel. The length check skips files that are not there yet or
        // are still empty.
        TestSupport.waitFor(() -> f.length() > 0 && colour(shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM))
                == colour(BitmapFactory.decodeFile(f.getPath())));
    }

    @Test
    public void favouritesTakeTurnsAndStartOverWithTheAlarmSetAgain() {
        WallpaperDao dao = new WallpaperDao(app);
        dao.add(new WallpaperObject("1", "Blue Swirl", "w1.jpg", "blue", 0, 840));
        dao.add(new WallpaperObject("2", "Neon Lines", "w2.jpg", "neon", 0, 1310));

        // Expected sequence: Neon Lines with position 1, Blue Swirl with position 2, then Neon
        // Lines again with position 1. After the last row the rotation wraps to the first.
        fire();
        waitForWallpaper("Neon Lines.jpg");
        assertEquals(1, prefs.getBackgroundPosition());
        fire();
        waitForWallpaper("Blue Swirl.jpg");
        assertEquals(2, prefs.getBackgroundPosition());
        fire();
        waitForWallpaper("Neon Lines.jpg");
        assertEquals(1, prefs.getBackgroundPosition());
        // Each alarm sets the next one, yet only one stays pending, so setting the alarm again
        // replaces it instead of adding another.
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void withoutFavouritesTheFolderFilesTakeTurnsOnTheirOwnPosition() throws IOException {
        for (int size : new int[]{8, 16}) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, size + ".jpg"))) {
                Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                // Gives each file a distinct solid colour: size 8 gives 0xFF787878 and size 16
                // gives 0xFFF0F0F0.
                b.eraseColor(0xFF000000 | size * 0x0F0F0F);
                b.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
        }
        // The saved-wallpaper position of 7 must stay untouched, which shows that the folder
        // rotation keeps its own counter.
        prefs.setBackgroundPosition(7);
        // The expected order comes from FileHelper's listing rather than being assumed from the
        // file names.
        String first = FileHelper.getFilesFromFolder(app).get(0).getName();
        String second = FileHelper.getFilesFromFolder(app).get(1).getName();

        fire();
        waitForWallpaper(first);
        fire();
        waitForWallpaper(second);
        // After two alarms the file position is 2. The third alarm wraps to the first file and
        // stores 1, the same way the saved-wallpaper rotation wraps.
        assertEquals(2, prefs.getFileBackgroundPosition());
        fire();
        waitForWallpaper(first);
        assertEquals(1, prefs.getFileBackgroundPosition());
        assertEquals(7, prefs.getBackgroundPosition());
    }

    @Test
    public void switchedOffOrWithoutPermissionNothingChangesAndTheChainEnds() {
        new WallpaperDao(app).add(new WallpaperObject("1", "Blue Swirl", "w1.jpg", "blue", 0, 840));
        // The first alarm fires with rotation off, and the restarted chain fires without storage
        // permission. Neither may move the position or leave an alarm pending.
        prefs.setAutoBackgroundEnabled(false);
        fire();
        prefs.setAutoBackgroundEnabled(true);
        shadowOf(app).denyPermissions(WRITE_EXTERNAL_STORAGE);
        new AlarmScheduler(app).start();
        fire();
        assertEquals(0, prefs.getBackgroundPosition());
        assertNull(alarms.peekNextScheduledAlarm());
    }
}
