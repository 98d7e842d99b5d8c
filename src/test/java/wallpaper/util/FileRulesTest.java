/*
 * Unit checks for FileHelper and IntervalConverter, run in the Robolectric app's files dir. One
 * test probes folder paths. Another fills a backup folder with sparse .JPG files of chosen lengths
 * and reads back names, paths, size labels and a case-insensitive lookup. The last maps list
 * indexes 0 to 8 to seconds.
 */
package wallpaper.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Map;
import java.util.TreeMap;

import objects.FileObject;
import prefs.AppPreferences;

/** The folder, size and interval rules the file jobs and the settings rest on. */
@RunWith(RobolectricTestRunner.class)
public class FileRulesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void folderPathIsAcceptedWhereItIsOrCanBeMadeAndProbingLeavesNoFolder() {
        File base = app.getFilesDir();
        assertTrue(FileHelper.checkFolderPath(base.getPath()));
        File probed = new File(base, "new/deeper");
        assertTrue(FileHelper.checkFolderPath(probed.getPath()));
        // Probing a creatable path must not leave that folder behind, although its parent exists
        // afterwards.
        assertFalse(probed.exists());
        assertTrue(probed.getParentFile().isDirectory());
        assertFalse(FileHelper.checkFolderPath("/proc/no/such"));
    }

    @Test
    public void folderListsFilesWithSizesAndFindsNamesInAnyCase() throws Exception {
        File dir = new File(app.getFilesDir(), "backup");
        new AppPreferences(app).setBackupPathFolder(dir.getPath());
        // The folder does not exist yet, so the listing is empty and the lookup is false.
        assertTrue(FileHelper.getFilesFromFolder(app).isEmpty());
        assertFalse(FileHelper.checkFileIfExist(app, "a.jpg"));

        // The subfolder is not listed; only the four files appear in the sizes below.
        new File(dir, "sub").mkdirs();
        // setLength gives exact lengths without writing data; 5*1024*1024/2 is 2,621,440 bytes.
        long[] lengths = {0, 100, 1536, 5 * 1024 * 1024 / 2};
        for (long length : lengths) {
            try (RandomAccessFile f = new RandomAccessFile(new File(dir, "f" + length + ".JPG"), "rw")) {
                f.setLength(length);
            }
        }
        Map<String, String> sizes = new TreeMap<>();
        for (FileObject file : FileHelper.getFilesFromFolder(app)) {
            sizes.put(file.getName(), file.getSize());
            assertEquals(new File(dir, file.getName()).getPath(), file.getPath());
        }
        // 0 is shown bare; 1536/1024 gives 1.5 Kb and 2621440/1048576 gives 2.5 Mb. The TreeMap
        // orders the names so the string is stable.
        assertEquals("{f0.JPG=0, f100.JPG=100 B, f1536.JPG=1.5 Kb, f2621440.JPG=2.5 Mb}", sizes.toString());
        // "F100.jpg" finds f100.JPG regardless of case, while "f10.jpg" finds nothing because only
        // the whole name matches.
        assertTrue(FileHelper.checkFileIfExist(app, "F100.jpg"));
        assertFalse(FileHelper.checkFileIfExist(app, "f10.jpg"));
    }

    @Test
    public void intervalIndexesBecomeSecondsWithTenMinutesForAnyOther() {
        int[] seconds = new int[9];
        for (int i = 0; i < seconds.length; i++) {
            // Indexes are passed as strings, and index 8 is expected to fall back to 600 seconds.
            seconds[i] = IntervalConverter.valueFromListToSeconds(String.valueOf(i));
        }
        assertArrayEquals(new int[]{10, 30, 60, 300, 600, 1800, 3600, 86400, 600}, seconds);
    }
}
