/*
 * Feeds a RecyclerView with wallpaper search results that arrive page by page from a POST request.
 * refreshData sends the text and the running lastItem offset. Its response listener parses the
 * JSON, appends the results through WallpaperListHelper.addSpaces and notifies the list, and an
 * empty page sets endReached instead. Binding the footer row at the end of the list asks for the
 * next page with the stored searchText, guarded by endReached and loading. Rows are wallpapers
 * with image loading and share, download and set actions, native ads filled by AdsManager, or the
 * footer.
 */
package adapter;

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

import static com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade;
import static com.bumptech.glide.request.RequestOptions.centerCropTransform;

public class SearchWallpaperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The last text passed to refreshData, which footer-triggered pages reuse. It starts empty, so
     * a footer load before any refresh would send an empty text.
     */
    private String searchText = "";

    /**
     * Wallpaper, ad and footer rows in display order. It grows only through addAll in a response
     * and empties only through clearData.
     */
    private ArrayList<WallpaperObject> wallpapers;
    /**
     * Set when a page comes back with no results, which stops the footer from asking for more.
     * Only clearData sets it back to false.
     */
    private boolean endReached;
    /**
     * Set while a page request is out, so binding the footer again does not ask for the same page
     * twice.
     */
    private boolean loading;
    private Activity activity;

    /**
     * Count of parsed results received so far, sent as the "last_item" offset. It counts results
     * before addSpaces runs, so rows that helper adds do not shift it; pages of 20 and 15 results
     * make it 35. Only refreshData with clear set puts it back to 0.
     */
    private int lastItem = 0;

    /**
     * Hidden by the first response that arrives while the list is still empty.
     */
    private LinearLayout loadingLayout;

    /**
     * Starts with an empty list and sends no request, so the first page needs a refreshData call.
     */
    public SearchWallpaperAdapter(Activity activity,
                            LinearLayout loadingLayout) {

        this.activity = activity;
        this.endReached = false;
        this.loadingLayout = loadingLayout;
        this.wallpapers = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        // With no items nothing is bound, so the footer check in onBindViewHolder can never start
        // the first page.
        return (wallpapers == null) ? 0 : wallpapers.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Stays -1 when the lookup throws, for example for a position outside the list. Any type
        // other than 1 or 2, including -1, falls to the wallpaper layout in onCreateViewHolder.
        int viewType = -1;

        try {
            WallpaperObject wallpaper = wallpapers.get(position);
            //0: normal, 1: ads, 2: footer
            viewType = (wallpaper.getViewType() == 1) ? 1 : (wallpaper.getViewType() == 2) ? 2 : 0;
        } catch (Throwable ignored){}

        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_appnext_view, parent, false);
            return new AdViewHolder(view);
        } else if(viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_footer_view, parent, false);
            return new FooterViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_wallpaper_view, parent, false);
            return new WallpaperViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Read before the type check so that each branch's listeners capture the item bound at
        // this position.
        final WallpaperObject wallpaper = wallpapers.get(position);

        if (holder.getItemViewType() == 0) {//Wallpaper View

            final WallpaperViewHolder wallpaperViewHolder = (WallpaperViewHolder) holder;

            // The full URL joins the fixed low-quality image path with the picture file name. The
            // share, download and set actions below pass only getPicture().
            final String wallpaperImage = "http://www.gallery.example/assets/images/wallpapers/low/" + wallpaper.getPicture();
            // A recycled holder starts over: spinner shown, tools hidden until this picture loads.
            wallpaperViewHolder.progressBar.setVisibility(View.VISIBLE);
            wallpaperViewHolder.toolsLayout.setVisibility(View.INVISIBLE);

            // Both listener methods return false, so Glide carries on with its normal handling and
            // the result still reaches the ImageView.
            Glide.with(activity)
                    .load(wallpaperImage)
                    .apply(centerCropTransform())
                    .transition(withCrossFade())
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // On failure only the spinner is hidden and the tools stay hidden, so
                            // the actions are not offered for a picture that did not load.
                            wallpaperViewHolder.progressBar.setVisibility(View.INVISIBLE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            wallpaperViewHolder.progressBar.setVisibility(View.INVISIBLE);
                            wallpaperViewHolder.toolsLayout.setVisibility(View.VISIBLE);
                            return false;
                        }
                    })
                    .into(wallpaperViewHolder.picture);

            // Listeners are replaced on every bind, so a recycled holder acts on the wallpaper it
            // now shows and not on an earlier one.
            wallpaperViewHolder.picture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(activity != null){
                        try{
                            Intent intent = new Intent(activity, WallpaperActivity.class);
                            // The whole WallpaperObject travels as an extra under
                            // "wallpaper_object".
                            intent.putExtra("wallpaper_object", wallpaper);
                            // The start is skipped when no activity resolves the intent. Any throw
                            // in this block is swallowed, so a failed tap does nothing.
                            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                                activity.startActivity(intent);
                                // Comes right after startActivity so the open and close animations
                                // apply to this switch.
                                activity.overridePendingTransition(R.anim.open_translate, R.anim.close_scale);
                            }
                        }catch(Throwable ignored){}
                    }
                }
            });

            wallpaperViewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(activity != null){
                        String idWallpaper = wallpaper.getId();
                        // The name gets a .jpg suffix, so a wallpaper named "Sunset" is passed as
                        // "Sunset.jpg". The download and set listeners build the same three
                        // values.
                        String nameWallpaper = wallpaper.getName() + ".jpg";
                        String urlImage = wallpaper.getPicture();

                        WallpaperActions.share(activity, idWallpaper, urlImage, nameWallpaper);
                    }
                }
            });

            wallpaperViewHolder.downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(activity != null){
                        String idWallpaper = wallpaper.getId();
                        String nameWallpaper = wallpaper.getName() + ".jpg";
                        String urlImage = wallpaper.getPicture();

                        WallpaperActions.download(activity, idWallpaper, urlImage, nameWallpaper);
                    }
                }
            });

            wallpaperViewHolder.setWallButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(activity != null){
                        String idWallpaper = wallpaper.getId();
                        String nameWallpaper = wallpaper.getName() + ".jpg";
                        String urlImage = wallpaper.getPicture();

                        WallpaperActions.set(activity, idWallpaper, urlImage, nameWallpaper);
                    }
                }
            });
        } else if (holder.getItemViewType() == 1){//Ads View
            AdViewHolder adViewHolder = (AdViewHolder) holder;

            // The ad views are handed over as they are, and AdsManager is called again on every
            // bind of an ad row.
            AdsManager.showNativeAdInFeed(activity, "YOUR_AD_PLACEMENT_ID",
                    adViewHolder.adBanner,
                    adViewHolder.adIcon,
                    adViewHolder.adImage,
                    adViewHolder.adPrivacy,
                    adViewHolder.adTitle,
                    adViewHolder.adDescription,
                    adViewHolder.adRating,
                    adViewHolder.adInstallButton
            );
        } else if (holder.getItemViewType() == 2){//Footer View
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;

            // Reaching the footer loads the next page of results
            if((position + 1) == getItemCount() && !endReached && !loading){
                // The response listener collapses the footer to 0 height, and WRAP_CONTENT makes
                // it visible again while this page loads.
                ViewGroup.LayoutParams params = footerViewHolder.itemView.getLayoutParams();
                params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                footerViewHolder.itemView.setLayoutParams(params);

                // Passing false keeps lastItem, so the request asks for the rows after those
                // already received.
                refreshData(footerViewHolder.itemView, searchText, false);
            }
        }
    }

    /**
     * Empties the list and turns paging back on, but lastItem and searchText stay as they were.
     * Only refreshData with clear set restarts the offset at 0.
     */
    public void clearData(){
        wallpapers.clear();
        endReached = false;
        notifyDataSetChanged();
    }

    /**
     * Sends one page request for text at the current offset. The view is the footer to collapse
     * when the answer comes, or null, and clear restarts the offset at 0 before sending. loading
     * is set here and cleared by both listeners.
     */
    public void refreshData(final View view, String text, boolean clear) {

        searchText = text;

        if(clear) { lastItem = 0; }

        Map<String, String> params = new HashMap<>();
        params.put("text", text);
        params.put("last_item", String.valueOf(lastItem));
        // Set before the request is built, so a footer bind during the request cannot start
        // another one.
        loading = true;

        PostRequest request = new PostRequest(activity, Request.Method.POST, "http://www.gallery.example/search", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        loading = false;
                        // The list is empty only until the first non-empty page is added, so this
                        // hides loadingLayout on the first answer.
                        if(getItemCount() <= 0) {
                            loadingLayout.setVisibility(View.INVISIBLE);
                        }

                        if(view != null){
                            // Collapsing the footer to 0 height hides it until a later bind
                            // expands it again.
                            ViewGroup.LayoutParams params = view.getLayoutParams();
                            params.height = 0;
                            view.setLayoutParams(params);
                        }

                        ArrayList<WallpaperObject> result = WallpaperJsonParser.stringToArrayList(response);

                        if(result.size() > 0){
                            // Advanced by the parsed count before addSpaces is applied, so
                            // lastItem 20 with 10 new results becomes 30.
                            lastItem = lastItem + result.size();

                            wallpapers.addAll(WallpaperListHelper.addSpaces(activity, result));
                            // notifyDataSetChanged rebinds every row, not only the appended range.
                            notifyDataSetChanged();
                        } else {
                            // An empty page ends paging. The footer stays collapsed because its
                            // height was already set to 0 above.
                            endReached = true;
                        }
                    }
                },
                new Response.ErrorListener() {
                    // The footer stays expanded and endReached is unchanged, so the next footer bind
                    // sends the same request again.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loading = false;
                    }
                }
        );
    }


    /**
     * Views of custom_wallpaper_view, looked up once when the holder is created and reused across
     * binds.
     */
    private static class WallpaperViewHolder extends RecyclerView.ViewHolder {

        ImageView picture;
        LinearLayout shareButton;
        LinearLayout downloadButton;
        LinearLayout setWallButton;
        ProgressBar progressBar;
        LinearLayout toolsLayout;

        WallpaperViewHolder(View itemView) {
            super(itemView);

            picture = itemView.findViewById(R.id.ivPicture);
            shareButton = itemView.findViewById(R.id.llShare);
            downloadButton = itemView.findViewById(R.id.llDownload);
            setWallButton = itemView.findViewById(R.id.llSetWall);
            progressBar = itemView.findViewById(R.id.pbLoading);
            toolsLayout = itemView.findViewById(R.id.llTools);
        }
    }

    /**
     * Views of custom_appnext_view that AdsManager fills on each bind.
     */
    private static class AdViewHolder extends RecyclerView.ViewHolder {

        ImageView adIcon;
        ImageView adImage;
        ImageView adPrivacy;
        TextView adTitle;
        TextView adDescription;
        TextView adRating;
        Button adInstallButton;
        LinearLayout adBanner;

        AdViewHolder(View itemView) {
            super(itemView);

            adIcon = itemView.findViewById(R.id.ivIconNativeAd);
            adImage = itemView.findViewById(R.id.ivMainImageNativeAd);
            adPrivacy = itemView.findViewById(R.id.ivPrivacyNativeAd);
            adTitle = itemView.findViewById(R.id.tvTitleNativeAd);
            adDescription = itemView.findViewById(R.id.tvDescriptionNativeAd);
            adRating = itemView.findViewById(R.id.tvRatingNativeAd);
            adInstallButton = itemView.findViewById(R.id.btnInstallNativeAd);
            adBanner = itemView.findViewById(R.id.bannerViewNativeAd);
        }
    }

    /**
     * The footer has no views of its own. Only its itemView height changes, in onBindViewHolder
     * and in the response listener.
     */
    private static class FooterViewHolder extends RecyclerView.ViewHolder {

        FooterViewHolder(View itemView) {
            super(itemView);
        }
    }
}
