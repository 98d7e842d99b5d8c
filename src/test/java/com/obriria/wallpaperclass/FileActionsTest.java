/*
 * Covers sharing, downloading and setting a wallpaper from the feed's cards and from the detail
 * screen, plus the storage-permission paths. Before each test the backup folder is pointed at a
 * fresh directory under the app's files dir. card(n) builds MainActivity, waits for card n, and
 * taps its picture to learn which wallpaper it shows and where its .jpg will be written; the test
 * then taps the card's action rows. downloads() reads the server's count, so a test can check that
 * a fetch counted once and that reusing a kept file counted nothing.
 */
package com.obriria.wallpaperclass;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import objects.WallpaperObject;
import prefs.AppPreferences;

/** Jobs 5-7 (share, download, set as wallpaper) from the grid and the detail screen. */
@RunWith(RobolectricTestRunner.class)
public class FileActionsTest {

    private Application app;
    private File dir;
    private MainActivity activity;
    /**
     * Set by card(n) from the detail intent its picture tap started.
     */
    private WallpaperObject shown;
    /**
     * Where card(n)'s wallpaper is written: the backup folder plus its name and .jpg.
     */
    private File file;

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    @Before
    public void backupFolder() {
        app = RuntimeEnvironment.getApplication();
        // Settings point the backup folder away from the default one
        dir = new File(app.getFilesDir(), "backup");
        // Created here because the permission test counts the folder's entries.
        dir.mkdirs();
        new AppPreferences(app).setBackupPathFolder(dir.getPath());
    }

    /** The server's download count, read as POST /downloads. */
    static int downloads(String id) {
        try {
            // POSTing the id returns the current count as plain text; tests read it before and
            // after an action.
            HttpURLConnection c = (HttpURLConnection) new URL("http://www.gallery.example/downloads").openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(("id=" + id).getBytes(StandardCharsets.UTF_8));
            try (InputStream in = c.getInputStream()) {
                // The whole body is parsed as one int.
                return Integer.parseInt(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            // Rethrown unchecked so the method can be called inside waitFor lambdas.
            throw new UncheckedIOException(e);
        }
    }

    static boolean isJpeg(File f) throws IOException {
        try (InputStream in = new FileInputStream(f)) {
            // Checks only the first two bytes, the JPEG start-of-image marker.
            return in.read() == 0xFF && in.read() == 0xD8;
        }
    }

    /** Card n of the feed; tapping its picture tells which wallpaper it shows. */
    private View card(int n) {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rv = activity.findViewById(R.id.rvShuffle);
        // Cards load asynchronously, so this waits until the holder for position n exists.
        TestSupport.waitFor(() -> rv.findViewHolderForAdapterPosition(n) != null);
        View card = rv.findViewHolderForAdapterPosition(n).itemView;
        card.findViewById(R.id.ivPicture).performClick();
        // Consuming the detail intent here leaves the next started intent to the action under
        // test.
        shown = shadowOf(activity).getNextStartedActivity().getParcelableExtra("wallpaper_object");
        file = new File(dir, shown.getName() + ".jpg");
        return card;
    }

    private boolean startedFolder() {
        boolean started = false;
        // Drains every started intent and reports whether any targeted FolderActivity; chooser
        // intents have no component and are skipped.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            started |= i.getComponent() != null && i.getComponent().getClassName().equals(FolderActivity.class.getName());
        }
        return started;
    }

    private static Uri sharedUri(Intent chooser) {
        // Shares are wrapped in a chooser, and the file URI sits on the inner send intent.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        return send.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    @Test
    public void shareFromGridFetchesCountsWritesAndSharesThenSharesTheKeptFileAtOnce() throws IOException {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        View card = card(0);
        // Read before sharing so the increment can be measured.
        int before = downloads(shown.getId());

        card.findViewById(R.id.llShare).performClick();
        // The file is fetched before the chooser starts, so the test waits for it.
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(Uri.fromFile(file), sharedUri(shadowOf(activity).getNextStartedActivity()));
        assertTrue(isJpeg(file));
        // The fetch counts exactly one download on the server.
        TestSupport.waitFor(() -> downloads(shown.getId()) == before + 1);

        // Already in the folder: shared at once, nothing fetched or counted
        card.findViewById(R.id.llShare).performClick();
        // No waiting: the chooser has already started when performClick returns.
        assertEquals(Uri.fromFile(file), sharedUri(shadowOf(activity).getNextStartedActivity()));
        assertEquals(before + 1, downloads(shown.getId()));
    }

    @Test
    public void shareFromDetailShowsTheNewCount() {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // Built in place and named Wolf Moon, so the shared file is Wolf Moon.jpg; its parcel says
        // 41 downloads.
        WallpaperObject w = new WallpaperObject("5", "Wolf Moon", "w5.jpg", "wolf,moon,night", 1, 41);
        WallpaperActivity detail = Robolectric.buildActivity(WallpaperActivity.class,
                new Intent(app, WallpaperActivity.class).putExtra("wallpaper_object", w)).setup().get();
        TextView count = detail.findViewById(R.id.tvDownloads);
        // First the server's figure replaces the parcel's
        TestSupport.waitFor(() -> !count.getText().toString().equals("41"));

        detail.findViewById(R.id.llShare).performClick();
        TestSupport.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        assertEquals(Uri.fromFile(new File(dir, "Wolf Moon.jpg")), sharedUri(shadowOf(detail).getNextStartedActivity()));
        // After the share the screen's count must reach 42.
        TestSupport.waitFor(() -> count.getText().toString().equals("42"));
    }

    @Test
    public void downloadFromGridWritesTheFileWithBothToasts() throws IOException {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        View card = card(1);

        card.findViewById(R.id.llDownload).performClick();
        // The downloading toast shows at once on tap, the done toast only after the write.
        assertTrue(ShadowToast.showedToast(app.getString(R.string.downloading_wallpaper)));
        TestSupport.waitFor(() -> ShadowToast.showedToast(app.getString(R.string.wallpaper_downloaded)));
        TestSupport.waitFor(() -> file.length() > 0);
        assertTrue(isJpeg(file));
    }

    @Test
    public void setFromGridGivesThePictureToWallpaperManager() {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        View card = card(2);
        WallpaperManager manager = WallpaperManager.getInstance(app);

        card.findViewById(R.id.llSetWall).performClick();
        assertTrue(ShadowToast.showedToast(app.getString(R.string.setting_wallpaper)));
        TestSupport.waitFor(() -> shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
        // The bitmap handed to WallpaperManager is 256 pixels wide, and the file is also kept in
        // the folder.
        assertEquals(256, shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth());
        assertTrue(file.isFile());
    }

    @Test
    public void withoutPermissionNothingIsFetchedAndOnlyTheFolderGrantOpensMyFolder() throws Exception {
        // No storage permission is granted in this test.
        View card = card(0);
        int before = downloads(shown.getId());

        card.findViewById(R.id.llShare).performClick();
        card.findViewById(R.id.llDownload).performClick();
        // Both taps ask for storage permission under request code 1009.
        assertEquals(1009, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Gives any background work time to run and drains the main looper, so the checks below
        // see its result.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing was written, nothing counted and no folder screen was opened.
        assertEquals(0, dir.list().length);
        assertEquals(before, downloads(shown.getId()));
        assertFalse(startedFolder());

        // The user allows: share's grant does not open the folder, the drawer's does
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // A grant under 1009 does not open the folder.
        activity.onRequestPermissionsResult(1009, new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{PERMISSION_GRANTED});
        assertFalse(startedFolder());
        // With permission denied again, the drawer's folder entry asks under 1008 instead of
        // opening the folder.
        shadowOf(app).denyPermissions(WRITE_EXTERNAL_STORAGE);
        NavigationView nav = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.menuFolder));
        assertFalse(startedFolder());
        assertEquals(1008, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // A grant under 1008 opens FolderActivity.
        activity.onRequestPermissionsResult(1008, new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{PERMISSION_GRANTED});
        assertTrue(startedFolder());
    }
}
