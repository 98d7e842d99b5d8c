/*
 * Shows one wallpaper passed in through the launching intent, with its image, name, category,
 * download count, tags and a grid of similar wallpapers, plus favorite, share, download and
 * set-as-wallpaper actions. onCreate builds every view and listener and sends two POST requests:
 * one reply updates the count and the other fills the similar grid. It also posts toolbar setup
 * and a scroll-to-top onto the main thread handler. The wallpaper, scroll view, image, toolbar,
 * count view and menu are kept in fields so click listeners, request callbacks and the scroll
 * listener can reach them after onCreate returns. Banner ads are shown and released only while the
 * product is not purchased.
 */
package com.obriria.wallpaperclass;

import app.wallpaper.SimilarWallpapersAdapter;
import app.wallpaper.TagAdapter;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import startup.AppInitializer;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evrarel.ads.AdsManager;

import prefs.AppPreferences;

import wallpaper.WallpaperDao;
import wallpaper.util.ColorHelper;
import wallpaper.util.NumberFormatter;
import wallpaper.util.WallpaperActions;
import wallpaper.util.WallpaperJsonParser;
import wallpaper.util.WallpaperListHelper;

import requests.PostRequest;

import java.util.HashMap;
import java.util.Map;

import objects.WallpaperObject;

import static com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade;

public class WallpaperActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private ScrollView scrollView;
    private ImageView wallpaperImage;
    /**
     * Parcel read from the "wallpaper_object" extra; the click listeners read its id, name,
     * picture and count at tap time, not at setup.
     */
    private WallpaperObject wallpaper;
    private TextView downloadsView;
    private WallpaperDao favoritesManager;
    /**
     * Set in onCreateOptionsMenu and null until the menu exists; the scroll listener leaves the
     * toolbar alone while this or the toolbar is null.
     */
    private Menu optionsMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // All of setup sits in one try, so a throwable at any step skips every step after it; it
        // is printed and the half-built screen closes.
        try {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_wallpaper);

            AppPreferences appPreferences = new AppPreferences(WallpaperActivity.this);
            new AppInitializer(WallpaperActivity.this);

            // Purchase state is read once here; the banner is shown only to users without the
            // product, matching the release checks in onDestroy and onBackPressed.
            if (!appPreferences.isProductPurchase()) {
                AdsManager.showBannerAd(WallpaperActivity.this, "YOUR_BANNER_PLACEMENT_ID",
                        findViewById(R.id.banner_view),
                        findViewById(R.id.banner_privacy),
                        findViewById(R.id.banner_icon),
                        findViewById(R.id.banner_title),
                        findViewById(R.id.banner_rating),
                        findViewById(R.id.banner_install));
            }
            favoritesManager = new WallpaperDao(getApplicationContext());

            // change statusBar color
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                //get window
                Window window = getWindow();
                //change statusBar color
                window.setStatusBarColor(ColorHelper.getColor(WallpaperActivity.this, R.color.black));
            }
            //Create Handler
            Handler handler = new Handler();

            //Post Setup Toolbar
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Runs on a later pass of the main looper, after onCreate returns, so the
                    // toolbar field stays null until then.
                    setupToolbar();
                }
            });

            // Without extras nothing below runs, leaving only the layout, banner and toolbar; if
            // the extra itself is missing, wallpaper is null and the first call on it throws,
            // which the catch turns into finish().
            if (getIntent() != null && getIntent().getExtras() != null) {
                Bundle b = getIntent().getExtras();
                wallpaper = b.getParcelable("wallpaper_object");

                //getScrollView
                scrollView = findViewById(R.id.svCard);
                // Each scroll change moves the image and restyles the toolbar through
                // WallpaperScrollListener.
                scrollView.getViewTreeObserver().addOnScrollChangedListener(new WallpaperScrollListener());

                //getImageView
                wallpaperImage = findViewById(R.id.ivWallpaper);

                //Get Wallpaper
                String wallpaperUrl = WallpaperJsonParser.getUrlQuality(WallpaperActivity.this) + wallpaper.getPicture();
                // The address is the quality prefix WallpaperJsonParser picks for this context
                // followed by the picture path; Glide crops it to fill the view and cross-fades it
                // in.
                Glide.with(WallpaperActivity.this)
                        .load(wallpaperUrl)
                        .apply(RequestOptions.centerCropTransform())
                        .transition(withCrossFade())
                        .into(wallpaperImage);

                //getFavButton
                final ImageView favButton = findViewById(R.id.ivFav);
                favButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Toggle: an id not yet stored is added and the button turns yellow; a
                        // stored id is deleted and the button turns grey, so repeated taps
                        // alternate.
                        if (!favoritesManager.exist(wallpaper.getId())) {
                            favoritesManager.add(wallpaper);
                            favButton.setBackgroundResource(R.drawable.shape_circle_yellow);
                        } else {
                            favoritesManager.delete(wallpaper.getId());
                            favButton.setBackgroundResource(R.drawable.shape_circle_grey);
                        }
                    }
                });
                // Starting color follows the stored state, so a wallpaper saved earlier opens with
                // a yellow button.
                if (!favoritesManager.exist(wallpaper.getId())) {
                    favButton.setBackgroundResource(R.drawable.shape_circle_grey);
                } else {
                    favButton.setBackgroundResource(R.drawable.shape_circle_yellow);
                }
                //Get Title
                TextView title = findViewById(R.id.tvTitle);
                title.setText(wallpaper.getName());

                //get Category
                TextView category = findViewById(R.id.tvCategory);
                String categoryText = WallpaperListHelper.getCategoryByIndex(WallpaperActivity.this, wallpaper.getCategory());
                category.setText(categoryText);

                downloadsView = findViewById(R.id.tvDownloads);
                // Shows the count carried in the parcel at once; the downloads request below
                // replaces it when its reply arrives.
                downloadsView.setText(NumberFormatter.formatNumber(wallpaper.getDownloads()));
                Map<String, String> idParameters = new HashMap<>();
                idParameters.put("id", wallpaper.getId());

                // Posts the wallpaper id and reads the reply body as a plain integer count; the
                // error listener does nothing, so on failure the parcel count stays on screen.
                new PostRequest(
                        WallpaperActivity.this,
                        Request.Method.POST,
                        "http://www.gallery.example/downloads",
                        idParameters,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {

                                downloadsView.setText(NumberFormatter.formatNumber(Integer.parseInt(response)));
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                            }
                        });

                //getShare
                LinearLayout sharePicture = findViewById(R.id.llShare);
                sharePicture.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Inputs are read from the field at tap time; ".jpg" is appended to the
                        // name, so "Sunset" becomes "Sunset.jpg", and the count view is passed
                        // with the current count.
                        String id = wallpaper.getId();
                        String nameWallpaper = wallpaper.getName() + ".jpg";
                        String wallpaperResource = wallpaper.getPicture();
                        int numDownloads = wallpaper.getDownloads();
                        WallpaperActions.share(WallpaperActivity.this, id, wallpaperResource, nameWallpaper, downloadsView, numDownloads);
                    }
                });

                //getDownload
                LinearLayout downloadPicture = findViewById(R.id.llDownload);
                downloadPicture.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String id = wallpaper.getId();
                        String nameWallpaper = wallpaper.getName() + ".jpg";
                        String wallpaperResource = wallpaper.getPicture();
                        int numDownloads = wallpaper.getDownloads();
                        // Same inputs as the share action, handed to the download action instead.
                        WallpaperActions.download(WallpaperActivity.this, id, wallpaperResource, nameWallpaper, downloadsView, numDownloads);
                    }
                });

                //getSetWallpaper
                LinearLayout setWallButton = findViewById(R.id.llSetWall);
                setWallButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String id = wallpaper.getId();
                        String nameWallpaper = wallpaper.getName() + ".jpg";
                        String wallpaperResource = wallpaper.getPicture();
                        int numDownloads = wallpaper.getDownloads();
                        WallpaperActions.set(WallpaperActivity.this, id, wallpaperResource, nameWallpaper, downloadsView, numDownloads);
                    }
                });

                //Get tags GridView
                GridView tagsGrid = findViewById(R.id.gvTags);
                //split the comma separated tags
                String[] tags = wallpaper.getTags().split(",");
                // The split drops trailing empty entries, so "sea,sky," gives two tags, while an
                // empty tag string gives a single empty tag.
                tagsGrid.setAdapter(new TagAdapter(WallpaperActivity.this, tags));


                // Similar wallpapers are asked for by id and category index; the reply string is
                // handed to loadSimilarWallpapers.
                Map<String, String> parameters = new HashMap<>();
                parameters.put("id", wallpaper.getId());
                parameters.put("category", String.valueOf(wallpaper.getCategory()));

                // Built with the application context, unlike the downloads request, which is given
                // the activity.
                new PostRequest(
                        getApplicationContext(),
                        Request.Method.POST,
                        "http://www.gallery.example/similar",
                        parameters,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                loadSimilarWallpapers(response);
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                            }
                        });

                // Runs 300 ms after setup, forcing the scroll view back to its top once the
                // content above is set; the scroll listener then sees this as a scroll change and
                // resets the image offset and toolbar style.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(ScrollView.FOCUS_UP);
                    }
                }, 300);
            }
        } catch (Throwable e) {
            // Any throwable, such as a null wallpaper or a missing view, is printed and the screen
            // closes instead of staying partly built.
            e.printStackTrace();
            finish();
        }
    }

    /**
     * Called from the similar-request reply; each call replaces the grid's adapter with one built
     * from the parsed list.
     */
    private void loadSimilarWallpapers(String data) {
        GridView gridView = findViewById(R.id.gvSimilar);
        gridView.setAdapter(new SimilarWallpapersAdapter(WallpaperActivity.this, WallpaperJsonParser.stringToArrayList(data)));
    }

    /**
     * Clears the title so the image shows alone at first, installs the toolbar as the action bar
     * with the up arrow, and uses the white back icon to match the transparent starting state the
     * scroll listener uses.
     */
    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle("");
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null)
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationIcon(R.mipmap.ic_back_white);
        }
    }

    /**
     * Keeps the menu so the scroll listener can swap the icon of item 0, the first item inflated
     * from menu_wallpaper.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        optionsMenu = menu;
        getMenuInflater().inflate(R.menu.menu_wallpaper, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Settings opens the preferences screen. The toolbar up arrow runs the inherited back
        // handling, which skips this class's onBackPressed override; the banner is still released
        // in onDestroy.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            openPreferences();
            return true;
        } else if (id == android.R.id.home) {
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts the preferences screen only when an activity resolves for the intent, with custom
     * enter and exit animations; any throwable is swallowed, so a failed launch leaves this screen
     * as it is.
     */
    private void openPreferences() {
        try {
            Intent intent = new Intent(WallpaperActivity.this, PreferencesActivity.class);
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
                overridePendingTransition(R.anim.open_translate, R.anim.close_scale);
            }
        } catch (Throwable e) {
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Applies the scale and translate transition when coming back here, the reverse pair of
        // the one used in openPreferences.
        overridePendingTransition(R.anim.open_scale, R.anim.close_translate);
    }

    @Override
    protected void onDestroy() {
        // Releases the banner before super.onDestroy; if anything throws, super runs first and the
        // release is tried again, so super.onDestroy is called on either path.
        try {
            AppPreferences appPreferences = new AppPreferences(WallpaperActivity.this);
            if (!appPreferences.isProductPurchase()) {
                AdsManager.onDestroyBannerAd();
            }
            super.onDestroy();
        } catch (Throwable e) {
            super.onDestroy();
            AppPreferences appPreferences = new AppPreferences(WallpaperActivity.this);
            if (!appPreferences.isProductPurchase()) {
                AdsManager.onDestroyBannerAd();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the inherited back behaviour: releases the banner for users without the product
        // and finishes directly.
        AppPreferences appPreferences = new AppPreferences(WallpaperActivity.this);
        if (!appPreferences.isProductPurchase()) {
            AdsManager.onDestroyBannerAd();
        }
        finish();
    }


    /*Listener Scroll*/
    private class WallpaperScrollListener implements ViewTreeObserver.OnScrollChangedListener {
        /**
         * Pixel sizes are read once, when the listener is created in onCreate.
         */
        private int wallpaperHeight = getResources().getDimensionPixelSize(R.dimen.wallpaper_height);
        private int whiteOffset = getResources().getDimensionPixelSize(R.dimen.wallpaper_offset_white);

        @Override
        public void onScrollChanged() {
            int y = scrollView.getScrollY();

            //Clamp the scroll offset to the wallpaper height
            int translation = Math.min(Math.max(y, 0), wallpaperHeight);
            // With wallpaperHeight 600: scrollY -20 clamps to 0, scrollY 551 gives an image shift
            // of 275 (integer division), and scrollY 900 clamps to 600, so the image moves at half
            // the scroll speed and stops once the wallpaper height is passed.
            wallpaperImage.setTranslationY(translation / 2);

            //Sets toolbar icon, title, and color
            if (toolbar != null && optionsMenu != null) {
                // Three bands: below wallpaperHeight minus whiteOffset the toolbar is transparent
                // with white icons, from there it turns white with dark icons, and at the full
                // height it also shows name and category. With 600 and 100, a translation of 551
                // is in the second band and 600 is in the third.
                if (translation >= (wallpaperHeight - whiteOffset)) {

                    optionsMenu.getItem(0).setIcon(R.mipmap.ic_info);

                    if (translation >= wallpaperHeight) {
                        toolbar.setTitle(wallpaper.getName());
                        toolbar.setSubtitle(WallpaperListHelper.getCategoryByIndex(getApplicationContext(), wallpaper.getCategory()));
                    } else {
                        toolbar.setTitle("");
                        toolbar.setSubtitle("");
                    }
                    toolbar.setNavigationIcon(R.mipmap.ic_back);
                    toolbar.setBackgroundColor(ColorHelper.getColor(getApplicationContext(), R.color.white));
                } else {
                    optionsMenu.getItem(0).setIcon(R.mipmap.ic_info_white);
                    toolbar.setTitle("");
                    toolbar.setSubtitle("");
                    toolbar.setNavigationIcon(R.mipmap.ic_back_white);

                    toolbar.setBackgroundColor(ColorHelper.getColor(getApplicationContext(), R.color.transparent));
                }
            }
        }
    }
}
