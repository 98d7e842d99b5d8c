/*
 * Drives the backup-folder screen under Robolectric. Setup writes two JPEGs of different sizes
 * into a folder under the app's files dir, stores that folder as the backup path, starts the
 * activity and waits until both cards are laid out. The first test clicks cards to open the
 * adapter's action mode, reads that mode by reflection on the adapter's private field, and fires
 * its menu items to set a wallpaper, share, toggle select-all and delete. The second test empties
 * the folder, calls the refresh listener directly, and checks the empty image and the toolbar
 * menu. Waits go through TestSupport.waitFor, which pumps the main looper, because the list fills
 * and the files are deleted asynchronously.
 */
package com.obriria.wallpaperclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

import app.wallpaper.FolderAdapter;
import prefs.AppPreferences;

/** Job 10: My folder lists the backup folder and acts on the selected files. */
@RunWith(RobolectricTestRunner.class)
public class FolderActivityTest {

    private File dir;
    private FolderActivity activity;
    private RecyclerView rv;

    /**
     * Writes a size-by-size bitmap as a JPEG at quality 100, so the side length can be read back
     * later from the decoded wallpaper; sides 8 and 16 give the two files different widths and
     * byte lengths.
     */
    static void jpeg(File file, int size) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
    }

    @Before
    public void folder() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        dir = new File(app.getFilesDir(), "backup");
        dir.mkdirs();
        // The activity reads its folder from this stored preference, so the path must be saved
        // before the activity is built below.
        new AppPreferences(app).setBackupPathFolder(dir.getPath());
        jpeg(new File(dir, "a.jpg"), 8);
        jpeg(new File(dir, "b.jpg"), 16);
        // setup() runs create, start, resume and visible, so the folder load has already been
        // requested when it returns.
        activity = Robolectric.buildActivity(FolderActivity.class).setup().get();
        rv = activity.findViewById(R.id.rvFolder);
        waitForCards(2);
    }

    private void waitForCards(int n) {
        // Both counts are needed: the adapter can report n items before the RecyclerView has laid
        // out n child views, and card() only searches laid-out children.
        TestSupport.waitFor(() -> rv.getAdapter().getItemCount() == n && rv.getChildCount() == n);
    }

    /**
     * Returns the laid-out card whose name label equals name exactly, and fails the test with the
     * name as message when no child matches.
     */
    private View card(String name) {
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (((TextView) rv.getChildAt(i).findViewById(R.id.tvName)).getText().toString().equals(name)) {
                return rv.getChildAt(i);
            }
        }
        throw new AssertionError(name);
    }

    /**
     * Null from this field means no selection mode is open, which the first test waits for after
     * setting the wallpaper.
     */
    private ActionMode mode() throws ReflectiveOperationException {
        Field f = FolderAdapter.class.getDeclaredField("actionMode");
        f.setAccessible(true);
        return (ActionMode) f.get(rv.getAdapter());
    }

    @Test
    public void listsFilesAndActsOnTheSelection() throws Exception {
        View a = card("a.jpg");
        // The size label is expected as the raw byte length followed by " B" for a file this
        // small.
        assertEquals(new File(dir, "a.jpg").length() + " B", ((TextView) a.findViewById(R.id.tvSize)).getText().toString());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.ivMyFolder).getVisibility());

        // One file: set as wallpaper
        a.performClick();
        // A single click opens the action mode with one file selected, where set-as-wallpaper is
        // offered.
        mode().getMenu().performIdentifierAction(R.id.action_set_wall, 0);
        WallpaperManager manager = WallpaperManager.getInstance(activity);
        TestSupport.waitFor(() -> shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
        // A width of 8 proves that a.jpg, not the 16-pixel b.jpg, became the system wallpaper.
        assertEquals(8, shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth());
        // Setting the wallpaper is expected to close the action mode; a failed reflective lookup
        // counts as not yet closed, so the wait keeps polling.
        TestSupport.waitFor(() -> {
            try {
                return mode() == null;
            } catch (ReflectiveOperationException e) {
                return false;
            }
        });

        // Two files: no set as wallpaper, share both
        card("a.jpg").performClick();
        // The mode closed after the wallpaper was set, so these two clicks start a fresh selection
        // holding both files.
        card("b.jpg").performClick();
        assertFalse(mode().getMenu().findItem(R.id.action_set_wall).isVisible());
        mode().getMenu().performIdentifierAction(R.id.action_share, 0);
        // Share starts a chooser, and the send intent sits inside its EXTRA_INTENT with both file
        // URIs in EXTRA_STREAM.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        // Select all, then none, then all again and delete
        card("b.jpg").performClick();
        mode().getMenu().performIdentifierAction(R.id.action_select_all, 0);
        // After the first toggle both files are selected, so set-as-wallpaper is hidden again.
        assertFalse(mode().getMenu().findItem(R.id.action_set_wall).isVisible());
        mode().getMenu().performIdentifierAction(R.id.action_select_all, 0);
        // After the second toggle the test expects set-as-wallpaper to be shown.
        assertTrue(mode().getMenu().findItem(R.id.action_set_wall).isVisible());
        mode().getMenu().performIdentifierAction(R.id.action_select_all, 0);
        // The third toggle selects both files again, so the delete acts on both.
        mode().getMenu().performIdentifierAction(R.id.action_delete, 0);
        // The worker deletes the files; the list the grid binds from shrinks only on the main thread.
        for (long end = System.currentTimeMillis() + 10_000; dir.list().length > 0 && System.currentTimeMillis() < end; ) {
            // Plain sleeps rather than waitFor: the main looper is not idled here, so the posted
            // list update stays queued.
            Thread.sleep(20);
        }
        // The files are gone from disk while the adapter still reports two items, which shows that
        // the removal reaches the adapter only through the main thread.
        assertEquals(2, rv.getAdapter().getItemCount());
        // waitFor now idles the looper, letting the queued update empty the grid.
        TestSupport.waitFor(() -> dir.list().length == 0 && rv.getChildCount() == 0);
    }

    @Test
    public void swipeRefreshesToTheEmptyImageAndMenuOpensSearchAndSettings() throws Exception {
        // The folder is emptied on disk only, so the refresh below has to reread it to see the
        // change.
        for (File f : dir.listFiles()) {
            f.delete();
        }
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeRefresh);
        // No swipe gesture is simulated; the listener is fetched from the layout's private field
        // and called as a swipe would call it.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
        TestSupport.waitFor(() -> activity.findViewById(R.id.ivMyFolder).getVisibility() == View.VISIBLE);
        assertEquals(0, rv.getAdapter().getItemCount());
        // Once the reload has finished, the refresh spinner must be stopped.
        assertFalse(swipe.isRefreshing());

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Each menu item goes straight to onOptionsItemSelected, and each started intent is read
        // off the shadow in the order it was started.
        activity.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.action_search));
        assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.action_settings));
        assertEquals(PreferencesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
