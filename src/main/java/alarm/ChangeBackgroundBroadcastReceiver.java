/*
 * On each alarm, applies the next background in a rotation and schedules the following alarm
 * through AlarmScheduler. Saved wallpapers are used when any exist, otherwise files from the
 * folder, each with its own position counter kept in AppPreferences between broadcasts. A counter
 * wraps to the first item once it reaches the list size. When the setting or permission is off, or
 * both sources are empty, nothing is rescheduled and the chain of alarms stops.
 */
package alarm;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import prefs.AppPreferences;

import permissions.StoragePermissions;

import wallpaper.WallpaperDao;
import wallpaper.util.FileHelper;
import wallpaper.util.WallpaperActions;

import java.util.ArrayList;

import objects.FileObject;
import objects.WallpaperObject;

public class ChangeBackgroundBroadcastReceiver extends BroadcastReceiver {
    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    @Override
    public void onReceive(Context context, Intent intent) {
        WallpaperObject wallpaperObject;
        FileObject fileObject;
        System.out.println("Broadcast Background!");
        try {
            AppPreferences preferences = new AppPreferences(context);
            if (preferences.isAutoBackgroundEnabled() && StoragePermissions.isWriteSettingsEnabled(context)) {
                WallpaperDao dao = new WallpaperDao(context);
                ArrayList<WallpaperObject> wallpapers = dao.getAll();
                // Saved wallpapers take priority; files from the folder are used only when none are saved
                if (wallpapers.size() > 0) {
                    // The stored position is the index to use next: with 3 wallpapers, positions
                    // 0, 1 and 2 pick those items and store 1, 2 and 3, then at 3 the else branch
                    // picks item 0 and stores 1, which also recovers when the list has shrunk.
                    if (preferences.getBackgroundPosition() < wallpapers.size()) {
                        wallpaperObject = wallpapers.get(preferences.getBackgroundPosition());
                        preferences.setBackgroundPosition(preferences.getBackgroundPosition() + 1);
                    } else {
                        wallpaperObject = wallpapers.get(0);
                        preferences.setBackgroundPosition(1);
                    }
                    // The wallpaper's name plus ".jpg" is passed as the file name.
                    WallpaperActions.setAutoBackground(context, wallpaperObject.getId(), wallpaperObject.getPicture(), wallpaperObject.getName() + ".jpg");
                    // The next alarm is scheduled once the change is under way. A
                    // RuntimeException before this point is caught below, which sets it too.
                    AlarmScheduler scheduler = new AlarmScheduler(context);
                    // start already cancels an existing alarm, so this check repeats that step.
                    if (scheduler.exist()) {
                        scheduler.stop();
                    }
                    scheduler.start();
                } else {
                    ArrayList<FileObject> list = FileHelper.getFilesFromFolder(context);
                    if (list.size() > 0) {
                        // Same rotation as above, using the separate file counter so each source
                        // keeps its own place.
                        if (preferences.getFileBackgroundPosition() < list.size()) {
                            fileObject = list.get(preferences.getFileBackgroundPosition());
                            preferences.setFileBackgroundPosition(preferences.getFileBackgroundPosition() + 1);
                        } else {
                            fileObject = list.get(0);
                            preferences.setFileBackgroundPosition(1);
                        }
                        WallpaperActions.setAutoFileBackground(context, fileObject.getName());
                        AlarmScheduler scheduler = new AlarmScheduler(context);
                        if (scheduler.exist()) {
                            scheduler.stop();
                        }
                        scheduler.start();
                    }
                }
            }
        } catch (RuntimeException e) {
            // A failed change does not end the rotation: the next alarm tries again.
            e.printStackTrace();
            new AlarmScheduler(context).start();
        }
    }
}
