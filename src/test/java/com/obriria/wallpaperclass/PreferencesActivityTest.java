/*
 * Exercises the settings screen through its list rows, as a user would. Setup grants write-storage
 * permission, builds the activity, idles the main looper and keeps the preference fragment. tap(n)
 * clicks row n: row 0 opens the folder-path dialog, row 1 toggles auto background and row 2 opens
 * the interval list. Each tap idles the looper so dialogs and alarms are in place before
 * assertions. Stored values are read back through AppPreferences, and alarms through the shadow
 * AlarmManager.
 */
package com.obriria.wallpaperclass;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import prefs.AppPreferences;
import wallpaper.util.FileHelper;

/** Job 11: the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest {

    private Application app;
    private PreferencesActivity activity;
    private PreferenceFragment fragment;

    @Before
    public void open() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        // Fragment transactions are posted, so the looper is idled before findFragmentById, which
        // could otherwise find nothing.
        shadowOf(Looper.getMainLooper()).idle();
        fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Taps row n of the settings list, as a user does. */
    private void tap(int n) {
        ListView list = fragment.getView().findViewById(android.R.id.list);
        // The view argument may be null because only the position and id are needed to reach the
        // list's click listener.
        list.performItemClick(null, n, n);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Dialog pathDialog() {
        tap(0);
        // Opens row 0 and returns the dialog of the fragment that the row shows.
        return ((DialogFragment) activity.getFragmentManager().findFragmentByTag("")).getDialog();
    }

    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        // The shadow lists only alarms that are still scheduled, so a cancelled alarm drops out
        // and a size of 0 means the schedule is stopped.
        return shadowOf((AlarmManager) app.getSystemService(AlarmManager.class)).getScheduledAlarms();
    }

    @Test
    public void backupFolderDialogWarnsOffersTheDefaultAndSavesOrLeaves() {
        String chosen = new File(app.getFilesDir(), "mine/walls").getPath();
        // Before any change, the summary shows the default wallpaper path, which also pre-fills
        // the dialog's field.
        assertEquals(FileHelper.getWallpaperPath(), fragment.findPreference("folder_path").getSummary());
        Dialog dialog = pathDialog();
        EditText path = dialog.findViewById(R.id.etPath);
        View warning = dialog.findViewById(R.id.tvInfo);
        assertEquals(FileHelper.getWallpaperPath(), path.getText().toString());

        // A path that the folder check rejects makes the warning appear as soon as the text
        // changes.
        path.setText("/proc/no/such");
        assertEquals(View.VISIBLE, warning.getVisibility());
        dialog.findViewById(R.id.ivDefaultPath).performClick();
        assertEquals(FileHelper.getWallpaperPath(), path.getText().toString());
        assertEquals(View.INVISIBLE, warning.getVisibility());

        path.setText(chosen);
        // Clicking btnRate is expected to close the dialog, store the path, create the folder and
        // update the summary.
        dialog.findViewById(R.id.btnRate).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(chosen, new AppPreferences(app).getBackupPathFolder());
        assertTrue(new File(chosen).isDirectory());
        assertEquals(chosen, fragment.findPreference("folder_path").getSummary());

        // Later keeps the stored path
        dialog = pathDialog();
        ((EditText) dialog.findViewById(R.id.etPath)).setText(app.getFilesDir().getPath());
        // btnLater closes without saving, so the edited text is dropped and the earlier chosen
        // path stays stored.
        dialog.findViewById(R.id.btnLater).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(chosen, new AppPreferences(app).getBackupPathFolder());
    }

    @Test
    public void switchStartsAndStopsTheAlarmAndTheIntervalRestartsIt() {
        assertEquals("1.0", fragment.findPreference("version").getSummary());
        tap(1);
        assertTrue(new AppPreferences(app).isAutoBackgroundEnabled());
        assertEquals(1, alarms().size());
        // Enabling auto background is expected to schedule one alarm about 600,000 ms ahead; the 5
        // s tolerance absorbs the time between scheduling and this check.
        assertEquals(600_000, alarms().get(0).getTriggerAtMs() - System.currentTimeMillis(), 5_000);
        tap(1);
        assertFalse(new AppPreferences(app).isAutoBackgroundEnabled());
        // Switching off cancels the alarm.
        assertEquals(0, alarms().size());

        // "1 hour" in the interval list
        tap(2);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 6, 6);
        shadowOf(Looper.getMainLooper()).idle();
        // 3600 seconds is stored for that row.
        assertEquals(3600, new AppPreferences(app).getTimeChangeBackground());
        // The switch is off at this point, yet the test expects choosing an interval to schedule
        // one alarm an hour ahead.
        assertEquals(1, alarms().size());
        assertEquals(3_600_000, alarms().get(0).getTriggerAtMs() - System.currentTimeMillis(), 5_000);
    }
}
