/*
 * Carries out share, download and set-as-wallpaper actions for a wallpaper known by a server id
 * and a picture id, stored locally under fileName in the backup folder from AppPreferences. Each
 * Activity-based action first checks storage permission through StoragePermissions, then looks for
 * the file with FileHelper.checkFileIfExist. If the file is there, it is reused; if not, a
 * download-count increment is sent, the image is fetched with ImageRequest, and the Bitmap goes to
 * a background task. The tasks write the JPEG through FileHelper and then share it or apply it
 * with WallpaperManager, all on AsyncTask.SERIAL_EXECUTOR, so they run one at a time in the order
 * queued. Overloads taking a TextView also show the new count there.
 */
package wallpaper.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obriria.wallpaperclass.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import permissions.StoragePermissions;
import prefs.AppPreferences;
import requests.ImageRequest;
import requests.PostRequest;

public class WallpaperActions
{

    /**
     * Posts the wallpaper id as the "id" parameter so the server counts a download. Both listeners
     * are empty, so the response and any error are dropped, and a null context skips the request.
     * The request object is not kept, so nothing here can cancel it.
     */
    private static void sendIncrement(Context context, String wallpaperId)
    {
        if (context != null)
        {
            Map<String, String> params = new HashMap<>();
            params.put("id", wallpaperId);

            PostRequest postRequest = new PostRequest(context, Request.Method.POST, "http://www.backgrounds-site.example/increment", params,
                    new Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String response)
                        {

                        }
                    }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {

                }
            });
        }
    }

    /**
     * Like sendIncrement, but on success it shows downloads + 1 in the given view, so 41 becomes
     * "42". On failure the view keeps its text.
     */
    private static void sendIncrementAndUpdateView(Context context, String wallpaperId, final TextView itemDownload, final int downloads)
    {
        if (context != null) {
            Map<String, String> params = new HashMap<>();
            params.put("id", wallpaperId);
            PostRequest postRequest = new PostRequest(context, Request.Method.POST, "http://www.backgrounds-site.example/increment", params,
                    new Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String response)
                        {
                            itemDownload.setText(String.valueOf(downloads + 1));
                        }
                    }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {

                }
            });
        }
    }

    /**
     * Shares the wallpaper, downloading it first when it is not in the backup folder. With a null
     * activity or without the permission it does nothing. The increment is sent before the image
     * request, whether or not the fetch later succeeds, and a failed fetch shows nothing.
     */
    public static void share(final Activity activity, String wallpaperId, String pictureId, final String fileName)
    {
        if (activity != null && StoragePermissions.checkWriteSettings(activity, 1009))
        {
            boolean wallpaperExist = FileHelper.checkFileIfExist(activity, fileName);
            if (!wallpaperExist)
            {
                sendIncrement(activity, wallpaperId);
                String url = "http://www.backgrounds-site.example/assets/images/wallpapers/download/" + pictureId;
                ImageRequest request = new ImageRequest(activity, url, new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        // ShareTask writes the file on its background thread and starts the share
                        // only afterwards in onPostExecute, so the chooser is not opened before
                        // the write returns.
                        ShareTask shareTask = new ShareTask(activity, bitmap, fileName);
                        shareTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                    }
                }, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
            }
            else
                startShareIntent(activity, fileName);
        }
    }

    /**
     * Same as the four-argument share, but the increment goes through sendIncrementAndUpdateView,
     * so itemDownload shows downloads + 1 once the server answers; when the file already exists,
     * neither the count nor the view changes.
     */
    public static void share(final Activity activity, String wallpaperId, String pictureId, final String fileName, final TextView itemDownload, final int downloads)
    {
        if (activity != null && StoragePermissions.checkWriteSettings(activity, 1009))
        {
            boolean wallpaperExist = FileHelper.checkFileIfExist(activity, fileName);
            if (!wallpaperExist)
            {
                sendIncrementAndUpdateView(activity, wallpaperId, itemDownload, downloads);
                String url = "http://www.backgrounds-site.example/assets/images/wallpapers/download/" + pictureId;
                ImageRequest request = new ImageRequest(activity, url, new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        ShareTask shareTask = new ShareTask(activity, bitmap, fileName);
                        shareTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                    }
                }, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
            }
            else
                startShareIntent(activity, fileName);
        }
    }

    /**
     * Builds a file Uri from the backup folder plus the name, with the app's store link as
     * text.
     */
    private static void startShareIntent(Context context, String filename)
    {
        if (context != null)
        {
            Uri imageUri = Uri.fromFile(new File(new AppPreferences(context).getBackupPathFolder(), filename));
            Intent share = new Intent(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name) + " | " + context.getString(R.string.get_it_on) +
                    " -> http://play.google.com/store/apps/details?id=" + context.getPackageName());
            share.putExtra(Intent.EXTRA_STREAM, imageUri);
            share.setType("image/*");
            // createChooser shows a picker each time, titled with the share_to string, instead of
            // opening a default app.
            context.startActivity(Intent.createChooser(share, context.getString(R.string.share_to)));
        }
    }

    /**
     * Shares several images at once with ACTION_SEND_MULTIPLE, passing the Uris as given along
     * with the same app text as single shares. No permission or file check is made here.
     */
    public static void shareMultiple(Context context, ArrayList<Uri> uris)
    {
        if (context != null)
        {
            Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE);
            share.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name) + " | " + context.getString(R.string.get_it_on) +
                    " -> http://play.google.com/store/apps/details?id=" + context.getPackageName());
            share.setType("image/*");
            share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            context.startActivity(Intent.createChooser(share, context.getString(R.string.share_to)));
        }
    }

    /**
     * Saves the wallpaper into the backup folder. The "downloading" toast shows first; if the file
     * already exists, only the "downloaded" toast follows. Otherwise the count is increased, the
     * image fetched, and DownloadTask queued to write it.
     */
    public static void download(final Activity activity, String wallpaperId, String pictureId, final String fileName) {
        if (activity != null && StoragePermissions.checkWriteSettings(activity, 1009)) {
            Toast.makeText(activity, R.string.downloading_wallpaper, Toast.LENGTH_SHORT).show();
            boolean wallpaperExist = FileHelper.checkFileIfExist(activity, fileName);
            if (!wallpaperExist) {
                sendIncrement(activity, wallpaperId);
                String url = "http://www.backgrounds-site.example/assets/images/wallpapers/download/" + pictureId;
                ImageRequest request = new ImageRequest(activity, url, new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        DownloadTask downloadTask = new DownloadTask(activity, bitmap, fileName);
                        downloadTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                        // This toast appears once the write is queued, before DownloadTask has
                        // run, and a fetch error shows no second toast at all.
                        Toast.makeText(activity, R.string.wallpaper_downloaded, Toast.LENGTH_SHORT).show();
                    }
                }, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
            }
            else
                Toast.makeText(activity, R.string.wallpaper_downloaded, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same as the four-argument download, with itemDownload showing downloads + 1 after a
     * successful increment.
     */
    public static void download(final Activity activity, String wallpaperId, String pictureId, final String fileName, final TextView itemDownload, final int downloads) {
        if (activity != null && StoragePermissions.checkWriteSettings(activity, 1009)) {
            Toast.makeText(activity, R.string.downloading_wallpaper, Toast.LENGTH_SHORT).show();
            boolean wallpaperExist = FileHelper.checkFileIfExist(activity, fileName);
            if (!wallpaperExist) {
                sendIncrementAndUpdateView(activity, wallpaperId, itemDownload, downloads);
                String url = "http://www.backgrounds-site.example/assets/images/wallpapers/download/" + pictureId;
                ImageRequest request = new ImageRequest(activity, url, new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        DownloadTask downloadTask = new DownloadTask(activity, bitmap, fileName);
                        downloadTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                        Toast.makeText(activity, R.string.wallpaper_downloaded, Toast.LENGTH_SHORT).show();
                    }
                }, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
            }
            else
                Toast.makeText(activity, R.string.wallpaper_downloaded, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Applies the wallpaper as the device background. A file already in the backup folder goes
     * straight to SetWallpaperTask; otherwise the image is fetched and SetBackgroundTask writes it
     * before applying it.
     */
    public static void set(final Activity activity, String wallpaperId, String pictureId, final String fileName)
    {
        if (activity != null && StoragePermissions.checkWriteSettings(activity, 1009))
        {
            Toast.makeText(activity, R.string.setting_wallpaper, Toast.LENGTH_SHORT).show();
            boolean wallpaperExist = FileHelper.checkFileIfExist(activity, fileName);
            if (!wallpaperExist)
            {
                sendIncrement(activity, wallpaperId);
                String url = "http://www.backgrounds-site.example/assets/images/wallpapers/download/" + pictureId;
                ImageRequest request = new ImageRequest(activity, url, new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        SetBackgroundTask backgroundTask = new SetBackgroundTask(activity, bitmap, fileName);
                        backgroundTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                    }
                }, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
            }
            else
            {
                SetWallpaperTask wallpaperTask = new SetWallpaperTask(activity, fileName);
                wallpaperTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            }
        }
    }

    /**
     * Same flow as set, but it takes any Context and makes no permission check and shows no
     * toasts. The download count is still increased when the file has to be fetched.
     */
    public static void setAutoBackground(final Context context, String wallpaperId, String pictureId, final String fileName)
    {
        if (context != null)
        {
            boolean wallpaperExist = FileHelper.checkFileIfExist(context, fileName);
            if (!wallpaperExist)
            {
                sendIncrement(context, wallpaperId);
                String url = "http://www.backgrounds-site.example/assets/images/wallpapers/download/" + pictureId;
                ImageRequest request = new ImageRequest(context, url, new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        SetBackgroundTask backgroundTask = new SetBackgroundTask(context, bitmap, fileName);
                        backgroundTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                    }
                }, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
            }
            else
            {
                SetWallpaperTask wallpaperTask = new SetWallpaperTask(context, fileName);
                wallpaperTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            }
        }
    }

    /**
     * Applies a file already in the backup folder with no network step; a null filename is skipped
     * here rather than passed on to setWallpaper.
     */
    public static void setAutoFileBackground(Context context, String filename)
    {
        if (context != null && filename != null)
        {
            SetWallpaperTask wallpaperTask = new SetWallpaperTask(context, filename);
            wallpaperTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
    }

    /**
     * Same as the four-argument set, and itemDownload also shows downloads + 1 once the increment
     * succeeds.
     */
    public static void set(final Activity activity, String wallpaperId, String pictureId, final String fileName, final TextView itemDownload, final int downloads)
    {
        if (activity != null && StoragePermissions.checkWriteSettings(activity, 1009)) {
            Toast.makeText(activity, R.string.setting_wallpaper, Toast.LENGTH_SHORT).show();
            boolean wallpaperExist = FileHelper.checkFileIfExist(activity, fileName);
            if (!wallpaperExist) {
                sendIncrementAndUpdateView(activity, wallpaperId, itemDownload, downloads);
                String url = "http://www.backgrounds-site.example/assets/images/wallpapers/download/" + pictureId;
                ImageRequest request = new ImageRequest(activity, url, new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        SetBackgroundTask backgroundTask = new SetBackgroundTask(activity, bitmap, fileName);
                        backgroundTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                    }
                }, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
            }
            else {
                SetWallpaperTask wallpaperTask = new SetWallpaperTask(activity, fileName);
                wallpaperTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            }
        }
    }

    /**
     * Decodes a file from the backup folder and hands it to WallpaperManager. It does nothing when
     * the file is missing, is a directory, or has a name not ending in jpg, png or jpeg,
     * case-insensitively. Every Throwable, including an OutOfMemoryError from decoding or an
     * IOException from setBitmap, is swallowed, so the caller learns nothing of a failure. The
     * tasks call it from doInBackground, which keeps this disk and bitmap work off the main
     * thread.
     */
    public static void setWallpaper(Context context, String fileToSet)
    {
        if (context != null)
        {
            try
            {
                File file = new File(new AppPreferences(context).getBackupPathFolder(), fileToSet);
                if (file.exists() && file.isFile())
                {
                    String[] acceptedExt = new String[]{"jpg", "png", "jpeg"};
                    boolean isSupportedExt = false;
                    int index = 0;
                    while (index < acceptedExt.length && !isSupportedExt) {
                        if (file.getName().toLowerCase().endsWith(acceptedExt[index]))
                            isSupportedExt = true;
                        else
                            index++;
                    }
                    if (isSupportedExt)
                    {
                        // decodeFile reads the image format from the file content, so the JPEG
                        // written under any of the accepted names decodes; undecodable data gives
                        // null, and setBitmap is then skipped.
                        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                        if (bitmap != null)
                        {
                            WallpaperManager manager = WallpaperManager.getInstance(context);
                            if (manager != null)
                                manager.setBitmap(bitmap);
                        }
                    }
                }
            }
            catch (Throwable tr)
            {
                //ignore
            }
        }
    }

    /**
     * Writes the fetched Bitmap to the backup folder on a background thread and does nothing
     * afterwards. The annotation silences lint's warning about keeping a Context in a task field,
     * and the task holds that reference until it finishes.
     */
    private static class DownloadTask extends AsyncTask<Void, Void, Void>
    {
        @SuppressLint("StaticFieldLeak")
        private Context context;
        private Bitmap bitmap;
        private String fileName;

        DownloadTask(Context context, Bitmap bitmap, String filename)
        {
            this.bitmap = bitmap;
            this.context = context;
            this.fileName = filename;
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            FileHelper.createFileFromBitmap(context, bitmap, fileName);
            return null;
        }

    }

    /**
     * Writes the Bitmap in doInBackground and starts the share in onPostExecute, which AsyncTask
     * runs on the main thread only after doInBackground has returned, so the chooser is opened
     * from the main thread after the write.
     */
    private static class ShareTask extends AsyncTask<Void, Void, Void>
    {
        @SuppressLint("StaticFieldLeak")
        private Context context;
        private Bitmap bitmap;
        private String fileName;

        ShareTask(Context context, Bitmap bitmap, String filename)
        {
            this.bitmap = bitmap;
            this.context = context;
            this.fileName = filename;
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            FileHelper.createFileFromBitmap(context, bitmap, fileName);
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            startShareIntent(context, fileName);
        }

    }

    /**
     * Runs setWallpaper for a file already on disk, keeping the decoding and WallpaperManager work
     * off the main thread.
     */
    private static class SetWallpaperTask extends AsyncTask<Void, Void, Void>
    {
        @SuppressLint("StaticFieldLeak")
        private Context context;
        private String fileName;

        SetWallpaperTask(Context context, String filename)
        {
            this.context = context;
            this.fileName = filename;
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            setWallpaper(context, fileName);
            return null;
        }

    }

    /**
     * Writes the fetched Bitmap and then applies it. The order matters because setWallpaper reads
     * the image back from the backup folder, not from the Bitmap held here, so swapping the two
     * calls would apply a missing or older file.
     */
    private static class SetBackgroundTask extends AsyncTask<Void, Void, Void>
    {
        @SuppressLint("StaticFieldLeak")
        private Context context;
        private Bitmap bitmap;
        private String fileName;

        SetBackgroundTask(Context context, Bitmap bitmap, String filename)
        {
            this.bitmap = bitmap;
            this.context = context;
            this.fileName = filename;
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            FileHelper.createFileFromBitmap(context, bitmap, fileName);
            setWallpaper(context, fileName);
            return null;
        }

    }

}
