/*
 * Pages wallpapers from a server into a RecyclerView, mixing in native ad rows and footer rows
 * (view type 2). Binding the last footer row asks for the next page. The constructor starts the
 * first request. refreshData posts the category, unless the most-downloaded list is wanted, and
 * the running lastItem offset to one of two endpoints. addItems parses the JSON answer, advances
 * the offset by the number of wallpapers received, and appends them through
 * WallpaperListHelper.addSpaces. clearData empties the list and resets endReached but not
 * lastItem, so a restart also needs refreshData with firstCall true.
 */
package app.wallpaper;

import static com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade;
import static com.bumptech.glide.request.RequestOptions.centerCropTransform;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.evrarel.ads.AdsManager;
import com.obriria.wallpaperclass.R;
import com.obriria.wallpaperclass.WallpaperActivity;

import requests.PostRequest;

import wallpaper.util.WallpaperActions;
import wallpaper.util.WallpaperJsonParser;
import wallpaper.util.WallpaperListHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import objects.WallpaperObject;

public class WallpaperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        /**
         * Wallpapers, ad entries and footer entries in display order; only addItems appends to it
         * and clearData empties it.
         */
        private static ArrayList<WallpaperObject> items;
        /**
         * A full-screen progress view, hidden when the first answer arrives while the list is
         * still empty.
         */
        private LinearLayout progressContainer;
        private FragmentActivity activity;
        /**
         * Count of wallpapers received so far, sent as last_item; ad and footer entries are not
         * counted. After pages of 20 and 20 the next request sends 40.
         */
        private int lastItem;
        /**
         * Last category passed to refreshData; footer-triggered pages reuse it.
         */
        private int category;
        /**
         * Last mostDownloaded flag passed to refreshData; it picks the endpoint and whether the
         * category is sent.
         */
        private boolean mostDownloaded;
        /**
         * Set by an empty page and cleared only by clearData; while set, binding the footer asks
         * for nothing.
         */
        private boolean endReached;
        /**
         * Set while a page request is out, so binding the footer again does not ask for the same
         * page twice.
         */
        private boolean loading;

        /**
         * The first page is requested with no footer view and firstCall true, so the offset starts
         * at 0.
         */
        public WallpaperAdapter(FragmentActivity activity, LinearLayout progressContainer, int category, boolean mostDownloaded)
        {
            items = new ArrayList<>();
            this.activity = activity;
            this.lastItem = 0;
            this.category = category;
            this.progressContainer = progressContainer;
            this.mostDownloaded = mostDownloaded;
            this.endReached = false;
            refreshData(mostDownloaded, null, category, true);
        }

        @Override
        public int getItemCount()
        {
            return items == null ? 0 : items.size();
        }

        /**
         * Type 1 is an ad row, 2 a footer row and any other value a wallpaper card; -1 means a
         * null item or an out-of-range position, with the exception swallowed.
         */
        @Override
        public int getItemViewType(int position)
        {
            try
            {
                WallpaperObject item = items.get(position);

                if (item != null)
                {
                    if (item.getViewType() == 1)
                    {
                        return 1;
                    }
                    else if (item.getViewType() == 2)
                    {
                        return 2;
                    }
                    else
                    {
                        return 0;
                    }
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
            // A -1 type falls through to a wallpaper card, which onBindViewHolder leaves unfilled
            // because only type 0 is bound.
            if (viewType == 1)
            {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.custom_appnext_view, parent, false);
                return new NativeAdHolder(view);
            }
            else if (viewType == 2)
            {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.custom_footer_view, parent, false);
                return new FooterHolder(view);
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
            // The item is read first because the wallpaper click listeners capture it.
            final WallpaperObject object = items.get(position);

            if (holder.getItemViewType() == 0)
            {
                final WallpaperHolder wallpaperHolder = (WallpaperHolder) holder;

                // The thumbnail URL is the fixed low-resolution folder plus the item's picture
                // name.
                String url = "http://www.imagehost.example/assets/images/wallpapers/low/" + object.getPicture();
                // A recycled holder starts over: spinner shown, tools hidden until this picture loads.
                wallpaperHolder.progress.setVisibility(View.VISIBLE);
                wallpaperHolder.toolsLayout.setVisibility(View.INVISIBLE);

                // Glide is tied to the activity's lifecycle, and a new load into the same
                // ImageView replaces the request left from the card's previous item.
                Glide.with(activity)
                        .load(url)
                        .apply(centerCropTransform())
                        .transition(withCrossFade())
                        .listener(new RequestListener<Drawable>()
                        {
                            // A failed load hides only the spinner; the tools stay invisible, so
                            // the actions cannot be used for that card. Returning false lets Glide
                            // handle the target as usual.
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

                // Listeners are replaced on each bind so a recycled card acts on its current item.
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
                                // The object travels whole in the extra, so WallpaperObject must
                                // be Serializable or Parcelable for this putExtra to compile.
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
                            // The saved file name is the item name plus ".jpg", e.g. "Sunset"
                            // gives "Sunset.jpg".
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

                // The ad row's views are handed to AdsManager to fill for the given placement.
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
            else if (holder.getItemViewType() == 2)
            {
                FooterHolder footerHolder = (FooterHolder) holder;

                // Only the footer at the very last position loads more: with 41 items the footer
                // at position 40 passes because 40 + 1 equals 41. A footer in the middle of the
                // list does nothing.
                if ((position + 1) == getItemCount() && (endReached == false) && !loading)
                {
                    // The footer is grown to its content height so it shows while the page loads;
                    // addItems collapses it to height 0 when the answer arrives.
                    ViewGroup.LayoutParams layoutParams = footerHolder.itemView.getLayoutParams();
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    footerHolder.itemView.setLayoutParams(layoutParams);

                    // The stored flag and category are reused, and firstCall false keeps the
                    // current offset.
                    refreshData(mostDownloaded, footerHolder.itemView, category, false);
                }
            }
        }

        /**
         * lastItem is not reset here; the caller must pass firstCall true to refreshData to start
         * again from offset 0.
         */
        public void clearData()
        {
            items.clear();
            endReached = false;
            notifyDataSetChanged();
        }

        /**
         * The arguments overwrite the stored flag and category, so later footer-triggered pages
         * repeat the same query. Items are not cleared here.
         */
        public void refreshData(boolean mostDownloaded, final View footerView, int category, boolean firstCall)
        {
            this.mostDownloaded = mostDownloaded;
            this.category = category;

            if (firstCall)
            {
                // Only a first call rewinds the offset; later calls continue from the wallpapers
                // already counted.
                lastItem = 0;
            }

            Map<String, String> params = new HashMap<>();

            // The category goes out only when not asking for the most downloaded.
            if (this.mostDownloaded == false)
            {
                params.put("category", String.valueOf(this.category));
            }

            // The offset is sent as a decimal string, e.g. "40" after two pages of 20.
            params.put("last_item", String.valueOf(lastItem));
            // Set before the request goes out so a footer bound again meanwhile does not start a
            // second request.
            loading = true;

            // Obtengo la url a la que voy a hacer la peticion
            String url = (this.mostDownloaded == false ? "http://www.imagehost.example/shuffle" : "http://www.imagehost.example/most");

            // Construyo la peticion
            new PostRequest(activity, Request.Method.POST, url, params,
                    new Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String response)
                        {
                            // On error nothing else changes, so binding the footer again requests
                            // the same offset.
                            loading = false;
                            addItems(footerView, response);
                        }
                    },
                    new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error)
                        {
                            loading = false;
                        }
                    });
        }

        /**
         * Runs for each successful answer: hides the loading views, then appends the parsed
         * wallpapers or marks the end of paging.
         */
        private void addItems(View footerView, String jSonResponse)
        {
            // Oculto el progress loading
            if (this.getItemCount() <= 0)
            {
                progressContainer.setVisibility(View.INVISIBLE);
            }

            if (footerView != null)
            {
                // Oculto el footer
                ViewGroup.LayoutParams layoutParams = footerView.getLayoutParams();
                // Height 0 collapses the footer row without removing its entry from the list.
                layoutParams.height = 0;
                footerView.setLayoutParams(layoutParams);
            }
            // Obtengo la lista en formato ArrayList
            ArrayList<WallpaperObject> newItems = WallpaperJsonParser.stringToArrayList(jSonResponse);

            if (newItems.size() > 0)
            {
                // Actualizo el valor del ultimo item, para poder seguir haciendo scroll
                lastItem += newItems.size();

                // Agrego una posicion mas al NativeAd que se mostrara luego
                items.addAll(WallpaperListHelper.addSpaces(activity, newItems));

                // Actualizo la lista
                notifyDataSetChanged();
            }
            else
            {
                // Evito que se sigua pidiendo si ya no hay mas
                endReached = true;
            }
        }

        /**
         * Holds the ad layout's views so AdsManager can fill them on each bind.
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
         * Holds no child views; only its itemView height is changed when a page is requested and
         * when the answer arrives.
         */
        private static class FooterHolder extends RecyclerView.ViewHolder
        {
            FooterHolder(View view)
            {
                super(view);
            }
        }

        /**
         * Holds the card's picture, action buttons, spinner and tools row toggled during binding.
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
