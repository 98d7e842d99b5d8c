/*
 * Feeds a list of wallpapers to a list-style view as square, center-cropped thumbnails loaded by
 * Glide from a fixed remote base path plus each wallpaper's picture name. A tap on a thumbnail
 * opens WallpaperActivity with the tapped WallpaperObject passed as the "wallpaper_object" extra.
 */
package app.wallpaper;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.obriria.wallpaperclass.R;
import com.obriria.wallpaperclass.WallpaperActivity;

import java.util.ArrayList;

import objects.WallpaperObject;

import static com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade;
import static com.bumptech.glide.request.RequestOptions.centerCropTransform;

public class SimilarWallpapersAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<WallpaperObject> wallpapers;

    public SimilarWallpapersAdapter(Activity activity, ArrayList<WallpaperObject> wallpapersList){
        // The caller's list is kept as given, so later changes to it show up on the next getView.
        this.wallpapers = wallpapersList;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return (wallpapers == null) ? 0 : wallpapers.size();
    }

    @Override
    public WallpaperObject getItem(int position) {
        return wallpapers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled views are reused as they are; only new ImageViews get the padding and the
        // square size, which is a single dimension used for both width and height.
        ImageView picture = (ImageView) convertView;
        if (picture == null) {
            picture = new ImageView(activity);
            picture.setPadding(20, 20, 20, 20);
            int itemHeight = activity.getResources().getDimensionPixelSize(R.dimen.similar_height);
            picture.setLayoutParams(new AbsListView.LayoutParams(itemHeight, itemHeight));
        }

        String wallpaperImage = "http://www.gallery.example/assets/images/wallpapers/low/" + wallpapers.get(position).getPicture();
        Glide.with(activity)
                .load(wallpaperImage)
                .apply(centerCropTransform())
                .transition(withCrossFade())
                .into(picture);

        // The listener is set again on every getView call, so a recycled view always opens the
        // wallpaper at its current position.
        picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(activity != null){
                    try{
                        Intent intent = new Intent(activity, WallpaperActivity.class);
                        intent.putExtra("wallpaper_object", wallpapers.get(position));
                        // The activity starts only if the intent resolves. Any error raised while
                        // building or starting it is swallowed, so a failed tap does nothing.
                        if (intent.resolveActivity(activity.getPackageManager()) != null) {
                            activity.startActivity(intent);
                            activity.overridePendingTransition(R.anim.open_translate, R.anim.close_scale);
                        }
                    }catch(Throwable ignored){}
                }
            }
        });

        return picture;
    }
}
