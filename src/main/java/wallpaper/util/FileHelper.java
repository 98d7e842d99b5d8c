/*
 * Handles file work on the wallpaper backup folder whose path AppPreferences supplies: writing a
 * Bitmap as a JPEG, looking up a name case-insensitively, and listing files as FileObject entries
 * with readable sizes. Each of these methods reads the path anew, so a changed preference takes
 * effect at the next call. getWallpaperPath instead builds a fixed folder under external storage,
 * and the remaining methods create, test and delete by plain path.
 */
package wallpaper.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;

import prefs.AppPreferences;
import objects.FileObject;

public class FileHelper {

    public static String getWallpaperPath() {
        // Creates the folder on first use; the returned path ends with a separator, so a file name
        // can be appended directly.
        File directory = new File(Environment.getExternalStorageDirectory(), "Wallpaper Class");
        if (!directory.exists()) {
            directory.setWritable(true);
            directory.mkdirs();
        }
        return directory.getAbsolutePath() + File.separator;
    }

    public static void createFolder(String path) {
        File file = new File(path);
        if (!file.exists())
            file.mkdirs();
    }

    public static void createFileFromBitmap(Context context, Bitmap bitmap, String fileName) {
        OutputStream outStream = null;
        try {
            AppPreferences appPreferences = new AppPreferences(context);
            // Any failure, such as a missing backup folder making FileOutputStream throw, is
            // printed and swallowed, so the caller gets no signal that the write failed.
            File file = new File(appPreferences.getBackupPathFolder(), fileName);
            outStream = new FileOutputStream(file);
            // Quality 100 is the highest JPEG setting, and the output is JPEG whatever extension
            // fileName carries.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            outStream.flush();
            outStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            // A failed write still releases the file.
            try {
                if (outStream != null)
                    outStream.close();
            } catch (Exception ignored) {
            }
        }
    }

    public static boolean checkFileIfExist(Context context, String fileNameToCheck) {
        AppPreferences appPreferences = new AppPreferences(context);
        boolean fileExist = false;
        File directory = new File(appPreferences.getBackupPathFolder());
        // listFiles returns null when the folder is missing or unreadable, which leaves the result
        // false.
        File[] filesList = directory.listFiles();
        if (filesList != null) {
            int index = 0;
            while (index < filesList.length && !fileExist) {
                // Names are compared lower-cased, so "Sea.JPG" matches "sea.jpg"; the loop stops
                // at the first match.
                if (fileNameToCheck.toLowerCase().equals(filesList[index].getName().toLowerCase()))
                    fileExist = true;
                else
                    index++;
            }
        }
        return fileExist;
    }

    public static ArrayList<FileObject> getFilesFromFolder(Context context) {
        AppPreferences appPreferences = new AppPreferences(context);
        ArrayList<FileObject> wallpapers = new ArrayList<>();
        File directory = new File(appPreferences.getBackupPathFolder());
        File[] filesList = directory.listFiles();
        if (filesList != null) {
            for (File file : filesList) {
                // Subfolders are left out; only plain files become entries, in the order listFiles
                // gives, which is not sorted.
                if (file != null && !file.isDirectory()) {
                    String fileName = file.getName();
                    String fileSize = getFileSizeText(file);
                    String pathName = file.getAbsolutePath();
                    FileObject fileObject = new FileObject(fileName, fileSize, pathName);
                    wallpapers.add(fileObject);
                }
            }
        }
        return wallpapers;
    }

    /**
     * Tests whether a path is usable: an existing folder must be writable; otherwise the result is
     * whether mkdirs could create it, and delete then removes the deepest folder just made.
     */
    public static boolean checkFolderPath(String folderPath) {
        boolean result;
        File directory = new File(folderPath);
        if (directory.exists())
            result = directory.canWrite();
        else {
            boolean created = directory.mkdirs();
            directory.delete();
            result = created;
        }
        return result;
    }

    public static void deleteFile(String fileName) {
        File file = new File(fileName);
        if (file.exists())
            file.delete();
    }

    /**
     * Picks the unit from the base-1024 logarithm: 1536 bytes gives digit 1 and "1.5 Kb", while
     * 1000 bytes gives digit 0 and "1,000 B". An empty file gives "0" with no unit, and a caught
     * NullPointerException leaves "".
     */
    private static String getFileSizeText(File file) {
        String size = "";
        try {
            long b = file.length();
            if (b <= 0)
                size = "0";
            else {
                final String[] units = new String[]{"B", "Kb", "Mb", "Gb", "Tb"};
                int digit = (int) (Math.log10(b) / Math.log10(1024));
                size = new DecimalFormat("#,##0.#").format(b / Math.pow(1024, digit)) + " " + units[digit];
            }
        } catch (NullPointerException ex) {
            //ignore
        }
        return size;
    }

}
