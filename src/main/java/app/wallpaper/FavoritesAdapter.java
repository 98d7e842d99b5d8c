/*
 * Shows the wallpapers stored through WallpaperDao in a RecyclerView, mixed with native ad rows.
 * refreshData reads all stored wallpapers, passes them through
 * WallpaperListHelper.addSpacesForFavorites, and replaces the adapter's list; the constructor runs
 * it once. Each item's view type chooses between a wallpaper card and an ad layout.
 * onBindViewHolder loads the low-resolution picture with Glide and wires the card's tap, share,
 * download and set actions to the bound WallpaperObject. Ad rows are handed to AdsManager to fill.
 */
package app.wallpaper;

import static com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade;
import static com.bumptech.glide.request.RequestOptions.centerCropTransform;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.evrarel.ads.AdsManager;
import com.obriria.wallpaperclass.R;
import com.obriria.wallpaperclass.WallpaperActivity;

import wallpaper.WallpaperDao;

import wallpaper.util.WallpaperActions;
import wallpaper.util.WallpaperListHelper;

import java.util.ArrayList;

import objects.WallpaperObject;

public class FavoritesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

    /**
     * Display-ordered wallpapers and ad entries; it is created in the constructor and only cleared
     * and refilled afterwards.
     */
    private ArrayList<WallpaperObject> items;

    private Activity activity;

    /**
     * The list must exist before refreshData runs, because clearItems calls clear on it.
     */
    public FavoritesAdapter(Activity activity)
    {
        this.activity = activity;
        this.items = new ArrayList<>();
        refreshData();
    }


    @Override
    public int getItemCount()
    {
        return items == null ? 0 : items.size();
    }


    /**
     * A view type of 1 gives an ad row and any other value gives a wallpaper card; -1 comes back
     * when the item is null or the position is out of range, because the exception is swallowed.
     */
    @Override
    public int getItemViewType(int position)
    {

        try
        {
            WallpaperObject item = items.get(position);
            if (item != null)
            {
                return item.getViewType() == 1 ? 1 : 0;
            }
        }
        catch (Throwable err)
        {
        }

        return -1;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Any type other than 1, including -1, gets a wallpaper card; onBindViewHolder only fills
        // it when the type is 0.
        if (viewType == 1)
        {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.custom_appnext_view, parent, false);
            return new NativeAdHolder(view);

        }
        else
        {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.custom_wallpaper_view, parent, false);
            return new WallpaperHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position)
    {
        // The item is read before the type check because the click listeners below capture it.
        final WallpaperObject object = items.get(position);

        if (holder.getItemViewType() == 0)
        {
            final WallpaperHolder wallpaperHolder = (WallpaperHolder) holder;

            // Only the item's picture name varies; it is appended to a fixed low-resolution
            // folder, so a picture "abc.jpg" loads from that folder plus "abc.jpg".
            String url = "http://www.imagehost.example/assets/images/wallpapers/low/" + object.getPicture();
            // A recycled holder starts over: spinner shown, tools hidden until this picture loads.
            wallpaperHolder.progress.setVisibility(View.VISIBLE);
            wallpaperHolder.toolsLayout.setVisibility(View.INVISIBLE);
            // Glide.with(activity) ties the load to the activity's lifecycle, and loading into the
            // same ImageView replaces any earlier request for the recycled card.
            Glide.with(activity)
                    .load(url)
                    .apply(centerCropTransform())
                    .transition(withCrossFade())
                    .listener(new RequestListener<Drawable>()
                    {
                        // On failure only the spinner is hidden; the tools stay invisible, so
                        // share, download and set cannot be used for a picture that did not load.
                        // Returning false lets Glide still update the target as usual.
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource)
                        {
                            wallpaperHolder.progress.setVisibility(View.INVISIBLE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource)
                        {
                            wallpaperHolder.progress.setVisibility(View.INVISIBLE);
                            wallpaperHolder.toolsLayout.setVisibility(View.VISIBLE);
                            return false;
                        }
                    })
                    .into(wallpaperHolder.picture);

            // Listeners are set again on every bind so a recycled card always acts on the item it
            // now shows.
            wallpaperHolder.picture.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (activity != null)
                    {
                        try
                        {
                            // Lanzo la actividad para mostrar el post de la wallpaper
                            Intent intent = new Intent(activity, WallpaperActivity.class);
                            // The whole object goes into the extra, so WallpaperObject has to be
                            // Serializable or Parcelable for this putExtra call to compile.
                            intent.putExtra("wallpaper_object", object);

                            // Verifico que la activity se pueda mostrar
                            if (intent.resolveActivity(activity.getPackageManager()) != null)
                            {
                                activity.startActivity(intent);
                                activity.overridePendingTransition(R.anim.open_translate, R.anim.close_scale);
                            }
                        }
                        catch (Throwable err)
                        {
                        }
                    }
                }
            });

            wallpaperHolder.shareButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (activity != null)
                    {
                        String id = object.getId();
                        // The file name is the item name plus ".jpg", e.g. "Sunset" becomes
                        // "Sunset.jpg"; the picture name is passed without the folder prefix used
                        // for the thumbnail.
                        String pictureName = object.getName() + ".jpg";
                        String pictureUrl = object.getPicture();
                        WallpaperActions.share(activity, id, pictureUrl, pictureName);
                    }
                }
            });

            wallpaperHolder.downloadButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (activity != null)
                    {
                        String id = object.getId();
                        String pictureName = object.getName() + ".jpg";
                        String pictureUrl = object.getPicture();
                        WallpaperActions.download(activity, id, pictureUrl, pictureName);
                    }
                }
            });

            wallpaperHolder.setButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (activity != null)
                    {
                        String id = object.getId();
                        String pictureName = object.getName() + ".jpg";
                        String pictureUrl = object.getPicture();
                        WallpaperActions.set(activity, id, pictureUrl, pictureName);
                    }
                }
            });
        }
        else if (holder.getItemViewType() == 1)
        {
            NativeAdHolder adHolder = (NativeAdHolder) holder;

            // Each ad row passes all of its views to AdsManager, which fills them for the given
            // placement.
            AdsManager.showNativeAdInFeed(
                    activity,
                    "YOUR_NATIVE_AD_PLACEMENT_ID",
                    adHolder.bannerView,
                    adHolder.icon,
                    adHolder.mainImage,
                    adHolder.privacyIcon,
                    adHolder.title,
                    adHolder.description,
                    adHolder.rating,
                    adHolder.installButton
            );
        }
    }

    /**
     * Notifies immediately so the list shows empty before the reload in refreshData.
     */
    private void clearItems()
    {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Reads the store on the calling thread and notifies again once the new list is in place; call
     * it whenever the stored wallpapers change.
     */
    public void refreshData()
    {
        clearItems();
        WallpaperDao dao = new WallpaperDao(activity);
        items.addAll(WallpaperListHelper.addSpacesForFavorites(activity, dao.getAll()));

        notifyDataSetChanged();
    }

    /**
     * Holds the views of the ad layout so AdsManager can fill them without repeated lookups.
     */
    private static class NativeAdHolder extends RecyclerView.ViewHolder
    {
        ImageView icon;
        ImageView mainImage;
        ImageView privacyIcon;
        TextView title;
        TextView description;
        TextView rating;
        Button installButton;
        LinearLayout bannerView;

        NativeAdHolder(View view)
        {
            super(view);
            icon = view.findViewById(R.id.ivIconNativeAd);
            mainImage = view.findViewById(R.id.ivMainImageNativeAd);
            privacyIcon = view.findViewById(R.id.ivPrivacyNativeAd);
            title = view.findViewById(R.id.tvTitleNativeAd);
            description = view.findViewById(R.id.tvDescriptionNativeAd);
            rating = view.findViewById(R.id.tvRatingNativeAd);
            installButton = view.findViewById(R.id.btnInstallNativeAd);
            bannerView = view.findViewById(R.id.bannerViewNativeAd);
        }
    }

    /**
     * Holds the card's picture, the three action buttons, the spinner and the tools row that
     * onBindViewHolder toggles.
     */
    private static class WallpaperHolder extends RecyclerView.ViewHolder
    {
        ImageView picture;
        LinearLayout shareButton;
        LinearLayout downloadButton;
        LinearLayout setButton;
        ProgressBar progress;
        LinearLayout toolsLayout;

        WallpaperHolder(View view)
        {
            super(view);
            picture = view.findViewById(R.id.ivPicture);
            shareButton = view.findViewById(R.id.llShare);
            downloadButton = view.findViewById(R.id.llDownload);
            setButton = view.findViewById(R.id.llSetWall);
            progress = view.findViewById(R.id.pbLoading);
            toolsLayout = view.findViewById(R.id.llTools);
        }
    }

}
