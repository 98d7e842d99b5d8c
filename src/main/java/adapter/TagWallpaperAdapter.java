/*
 * Feeds a RecyclerView with wallpapers for one search query fixed at construction, loaded page by
 * page. The constructor requests the first page at once. Later pages start when the footer row at
 * the end of the list is bound while endReached and loading are both false. loadPage posts the
 * query and lastItem offset, and addResults parses the answer, appends it through
 * WallpaperListHelper.addSpaces and counts the results into lastItem, or sets endReached on an
 * empty page. Wallpaper rows load their image with Glide and offer share, download and set
 * actions, and ad rows are filled by AdsManager.
 */
package adapter;

import static com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade;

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

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.evrarel.ads.AdsManager;
import com.obriria.wallpaperclass.R;
import com.obriria.wallpaperclass.WallpaperActivity;

import wallpaper.util.WallpaperActions;
import wallpaper.util.WallpaperJsonParser;
import wallpaper.util.WallpaperListHelper;

import requests.PostRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import objects.WallpaperObject;

public class TagWallpaperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    //FinalVariables
    private static final int NORMAL = 0;
    /**
     * Row types returned by getItemViewType, matching the item's own getViewType values 1 and 2.
     * Any other item value counts as NORMAL.
     */
    private static final int NATIVE = 1;
    private static final int BOTTOM = 2;

    //Declarations
    private ArrayList<WallpaperObject> wallpapers;

    //Others
    private Activity activity;
    /**
     * Every page, the first one included, sends this as "text".
     */
    private String searchQuery;
    /**
     * Number of parsed results received so far, sent as "last_item". Rows added by addSpaces are
     * not counted, so pages of 20 and 15 results give 35.
     */
    private int lastItem;
    /**
     * Hidden by the first response that arrives while the list is still empty.
     */
    private LinearLayout loadingLayout;
    /**
     * Nothing in this class sets it back to false, so one empty page ends paging for the adapter's
     * life.
     */
    private boolean endReached;
    /**
     * Set while a page request is out, so binding the footer again does not ask for the same page
     * twice.
     */
    private boolean loading;

    //Builder
    public TagWallpaperAdapter(Activity activity, String searchQuery, LinearLayout loadingLayout) {
        this.searchQuery = searchQuery;
        this.lastItem = 0;
        this.activity = activity;
        this.endReached = false;
        this.loadingLayout = loadingLayout;
        // The list has to exist before loadPage runs, because its response appends to it. The
        // first request passes a null view since there is no footer to collapse yet.
        this.wallpapers = new ArrayList<>();

        //Obtenemos las primeras imagenes de la busqueda
        this.loadPage(null, false);
    }

    @Override
    public int getItemCount() {
        return wallpapers == null ? 0 : wallpapers.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Stays -1 when the lookup throws, for example for a position outside the list.
        int viewType = -1;
        try {
            WallpaperObject wallpaperObject = wallpapers.get(position);
            viewType = wallpaperObject.getViewType() == 1 ? NATIVE : wallpaperObject.getViewType() == 2 ? BOTTOM : NORMAL;
        } catch (Throwable ignored) {}
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // NATIVE and BOTTOM get their own layouts, and every other type, including -1, gets the
        // wallpaper row.
        RecyclerView.ViewHolder vh;
        if (viewType == NATIVE) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_appnext_view, parent, false);
            vh = new NativeAdViewHolder(v);
        }
        else if (viewType == BOTTOM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_footer_view, parent, false);
            vh = new FooterViewHolder(v);
        }
        else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_wallpaper_view, parent, false);
            vh = new WallpaperViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Read before the type check so the listeners below capture the item bound at this
        // position.
        final WallpaperObject object = wallpapers.get(position);
        if (holder.getItemViewType() == NORMAL) {
            final WallpaperViewHolder wallpaperHolder = (WallpaperViewHolder) holder;
            // The image URL is prefixed with the quality path that
            // WallpaperJsonParser.getUrlQuality picks for this activity. The actions below pass
            // only getPicture().
            String wallpaperUrl = WallpaperJsonParser.getUrlQuality(activity) + object.getPicture();
            // A recycled holder starts over: spinner shown, tools hidden until this picture loads.
            wallpaperHolder.loadingView.setVisibility(View.VISIBLE);
            wallpaperHolder.toolsView.setVisibility(View.INVISIBLE);

            // Both listener methods return false, so Glide carries on with its normal handling and
            // the drawable still reaches pictureView.
            Glide
                .with(activity)
                .load(wallpaperUrl)
                .apply(RequestOptions.centerCropTransform())
                .transition(withCrossFade())
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // On failure only the spinner is hidden and the tools stay hidden, so the
                        // actions are not offered for a picture that did not load.
                        wallpaperHolder.loadingView.setVisibility(View.INVISIBLE);
                        return false;
                    }
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        wallpaperHolder.loadingView.setVisibility(View.INVISIBLE);
                        wallpaperHolder.toolsView.setVisibility(View.VISIBLE);
                        return false;
                    }
                })
                .into(wallpaperHolder.pictureView);

            // Listeners are replaced on every bind, so a recycled holder acts on the wallpaper it
            // now shows.
            wallpaperHolder.pictureView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (activity != null) {
                        try {
                            Intent intentWallpaper = new Intent(activity, WallpaperActivity.class);
                            intentWallpaper.putExtra("wallpaper_object", object);
                            // The start is skipped when no activity resolves the intent. Any throw
                            // in this block is swallowed, so a failed tap does nothing.
                            if (intentWallpaper.resolveActivity(activity.getPackageManager()) != null) {
                                activity.startActivity(intentWallpaper);
                                // Comes right after startActivity so the animations apply to this
                                // switch.
                                activity.overridePendingTransition(R.anim.open_translate, R.anim.close_scale);
                            }
                        } catch (Throwable ignored) {}
                    }
                }
            });

            wallpaperHolder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (activity != null) {
                        String wallpaperId = object.getId();
                        // The name gets a .jpg suffix, so "Sunset" is passed as "Sunset.jpg". The
                        // download and set listeners build the same three values.
                        String wallpaperName = object.getName() + ".jpg";
                        String wallpaperUrl = object.getPicture();
                        WallpaperActions.share(activity, wallpaperId, wallpaperUrl, wallpaperName);
                    }
                }
            });

            wallpaperHolder.downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (activity != null) {
                        String wallpaperId = object.getId();
                        String wallpaperName = object.getName() + ".jpg";
                        String wallpaperUrl = object.getPicture();
                        WallpaperActions.download(activity, wallpaperId, wallpaperUrl, wallpaperName);
                    }
                }
            });

            wallpaperHolder.setWallButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (activity != null) {
                        String wallpaperId = object.getId();
                        String wallpaperName = object.getName() + ".jpg";
                        String wallpaperUrl = object.getPicture();
                        WallpaperActions.set(activity, wallpaperId, wallpaperUrl, wallpaperName);
                    }
                }
            });
        }
        else if (holder.getItemViewType() == NATIVE) {
            final NativeAdViewHolder holderNative = (NativeAdViewHolder) holder;
            // The ad views are passed as they are, and AdsManager is called again on every bind of
            // an ad row.
            AdsManager.showNativeAdInFeed(activity, "YOUR_NATIVE_AD_PLACEMENT_ID", holderNative.bannerLayout, holderNative.iconView, holderNative.mainImageView, holderNative.privacyView, holderNative.titleView, holderNative.descriptionView, holderNative.ratingView, holderNative.installButton);
        }
        else if (holder.getItemViewType() == BOTTOM) {
            FooterViewHolder footerHolder = (FooterViewHolder) holder;
            // position + 1 == getItemCount() holds only for the last row, so a footer anywhere
            // else loads nothing. The loading check blocks a second request while one is out.
            if (position + 1 == getItemCount() && !endReached && !loading) {
                ViewGroup.LayoutParams params = footerHolder.itemView.getLayoutParams();
                // addResults collapsed the footer to 0 height, and WRAP_CONTENT makes it visible
                // again while this page loads.
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                footerHolder.itemView.setLayoutParams(params);
                // Passing false keeps the offset, so the request asks for the rows after lastItem.
                loadPage(footerHolder.itemView, false);
            }
        }
    }

    /**
     * Sends searchQuery with lastItem as the "last_item" offset, and a reset restarts the offset
     * at 0. A successful response goes to addResults with the view to collapse, and the error
     * listener only clears loading, so the next footer bind asks again.
     */
    private void loadPage(final View view, boolean reset) {
        //If we have to reset our adapter list
        if (reset)
            lastItem = 0;

        // Built fresh for each call, so the offset sent is lastItem as it stands when loadPage
        // runs.
        Map<String, String> map = new HashMap<>();
        map.put("text", searchQuery);
        map.put("last_item", String.valueOf(lastItem));
        // Set before the request is built, so a footer bind during the request cannot start
        // another one.
        loading = true;

        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loading = false;
                // The footer view handed to loadPage is passed on here, and it is null for the
                // first page.
                addResults(view, response);
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading = false;
            }
        };

        new PostRequest(activity, Request.Method.POST, "http://www.backgrounds.example/search", map, responseListener, errorListener);
    }

    /**
     * Handles one page answer in order: it hides loadingLayout on the first page, collapses the
     * footer, then either appends the rows or marks the end.
     */
    private void addResults(View view, String response) {
        //Eliminamos el loadingLayout
        if (this.getItemCount() <= 0 ) {
            loadingLayout.setVisibility(View.INVISIBLE);
        }

        //Reset view
        if (view != null) {
            // Height 0 hides the footer until a later bind sets WRAP_CONTENT again.
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.height = 0;
            view.setLayoutParams(params);
        }

        ArrayList<WallpaperObject> newItems = WallpaperJsonParser.stringToArrayList(response);
        if (newItems.size() > 0) {
            // lastItem 20 with 10 new results becomes 30, counted before addSpaces adds anything.
            lastItem += newItems.size();
            wallpapers.addAll(WallpaperListHelper.addSpaces(activity, newItems));
            // notifyDataSetChanged rebinds every row, not only the appended range.
            notifyDataSetChanged();
        }
        else {
            //No hay mas
            endReached = true;
        }
    }

    /**
     * Views of custom_wallpaper_view, looked up once when the holder is created and reused across
     * binds.
     */
    private static class WallpaperViewHolder extends RecyclerView.ViewHolder {
        ImageView pictureView;
        ProgressBar loadingView;
        LinearLayout toolsView;
        LinearLayout shareButton;
        LinearLayout downloadButton;
        LinearLayout setWallButton;

        WallpaperViewHolder(View v) {
            super(v);
            pictureView = v.findViewById(R.id.ivPicture);
            shareButton = v.findViewById(R.id.llShare);
            downloadButton = v.findViewById(R.id.llDownload);
            setWallButton = v.findViewById(R.id.llSetWall);
            loadingView = v.findViewById(R.id.pbLoading);
            toolsView = v.findViewById(R.id.llTools);
        }
    }

    /**
     * The footer has no views of its own. Only its itemView height changes, in onBindViewHolder
     * and addResults.
     */
    private static class FooterViewHolder extends RecyclerView.ViewHolder {
        FooterViewHolder(View v) {
            super(v);
        }
    }

    /**
     * Views of custom_appnext_view that AdsManager fills on each bind.
     */
    private static class NativeAdViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView, mainImageView, privacyView;
        TextView titleView, descriptionView, ratingView;
        Button installButton;
        LinearLayout bannerLayout;
        NativeAdViewHolder(View v) {
            super(v);
            this.iconView = v.findViewById(R.id.ivIconNativeAd);
            this.mainImageView = v.findViewById(R.id.ivMainImageNativeAd);
            this.privacyView = v.findViewById(R.id.ivPrivacyNativeAd);
            this.titleView = v.findViewById(R.id.tvTitleNativeAd);
            this.descriptionView = v.findViewById(R.id.tvDescriptionNativeAd);
            this.ratingView = v.findViewById(R.id.tvRatingNativeAd);
            this.installButton = v.findViewById(R.id.btnInstallNativeAd);
            this.bannerLayout = v.findViewById(R.id.bannerViewNativeAd);
        }
    }
}
