/*
 * Main screen with a navigation drawer, a toolbar and two pager tabs: a shuffle grid of wallpapers
 * and a favorites grid. The two tab fragments store their adapters, layout managers and empty view
 * in static fields, which the activity then uses to reload a category, refresh favorites on resume
 * and scroll a tab back to the top. The category shown in the first tab is tracked in
 * selectedCategory, which starts at -1 and triggers a reload only when it changes. Purchase state
 * from AppPreferences hides the remove-ads item and gates the vote and premium dialogs and the ad
 * cleanup. Opening the folder screen passes through a write-settings check using request code
 * 1008.
 */
package com.obriria.wallpaperclass;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.wallpaper.FavoritesAdapter;
import app.wallpaper.WallpaperAdapter;

import startup.AppInitializer;

import com.evrarel.ads.AdsManager;

import dialogs.AlertDialogPremium;
import dialogs.AlertDialogVote;

import permissions.StoragePermissions;

import prefs.AppPreferences;

import wallpaper.util.AppLinks;
import wallpaper.util.ColorHelper;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    /**
     * The first tab, whose text selectCategory renames to the chosen category; each drawer click
     * selects it again.
     */
    private TabLayout.Tab mostDownloadedTab;
    private ViewPager viewPager;
    /**
     * Created in onCreate before any method that reads the purchase or vote flags is called.
     */
    private AppPreferences purchaseManager;

    /**
     * These static fields are written by the fragments' onCreateView, not by the activity, so they
     * stay null until a fragment has built its view; selectCategory and onResume check for null
     * for that reason.
     */
    @SuppressLint("StaticFieldLeak")
    private static FavoritesAdapter favoritesAdapter;
    @SuppressLint("StaticFieldLeak")
    private static WallpaperAdapter shuffleAdapter;
    @SuppressLint("StaticFieldLeak")
    private static ImageView emptyFavoritesView;

    /**
     * Read by onTabReselected to scroll the matching grid back to its first item.
     */
    private static GridLayoutManager shuffleLayoutManager;
    private static GridLayoutManager favoritesLayoutManager;
    /**
     * -1 stands for most downloaded, and 0 to 13 are the drawer categories in the order
     * onNavigationItemSelected passes them.
     */
    private int selectedCategory;

    private void checkVotePrompt() {

        // Only non-purchasers go on to showVoteDialog, which repeats this check and also skips
        // users who have already voted.
        if (!purchaseManager.isProductPurchase()) {
            showVoteDialog();
        }
    }

    private void showVoteDialog() {

        // Check if the activity still running
        if (getFragmentManager() != null && purchaseManager != null && !isFinishing()) {

            // Load only if not purchased
            if (!purchaseManager.isProductPurchase()) {
                // Load only if not voted
                if (!purchaseManager.isUserVote()) {
                    AlertDialogVote dialogVote = new AlertDialogVote();
                    // The dialog is shown through the framework fragment manager with an empty
                    // tag.
                    dialogVote.show(getFragmentManager(), "");
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {
            // The whole setup runs inside one try; if a step throws, the remaining steps are
            // skipped and the exception is dropped.
            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_main);

            purchaseManager = new AppPreferences(this);

            new AppInitializer(this);

            // All categories selected
            selectedCategory = -1;

            // Vote prompt
            checkVotePrompt();

            //Make status bar black
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(ColorHelper.getColor(this, R.color.black));
            }

            // Create the Toolbar
            setupToolbar();

            //Setup drawable nav
            drawerLayout = findViewById(R.id.drawer_layout);
            // Linking the toggle to the toolbar puts the drawer icon on the toolbar; syncState
            // below sets that icon to match the drawer's current open or closed state.
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this, drawerLayout, toolbar, R.string.navigation_drawer_open,
                    R.string.navigation_drawer_close);

            drawerLayout.addDrawerListener(toggle);
            toggle.syncState();

            //Register navigation view
            navigationView = findViewById(R.id.nav_view);
            // Drawer clicks are routed to onNavigationItemSelected in this activity.
            navigationView.setNavigationItemSelectedListener(this);

            //Set item selected
            navigationView.getMenu().findItem(R.id.catMostDownloaded).setChecked(true);

            //Show version
            View hView = navigationView.getHeaderView(0);
            TextView txtVersion = hView.findViewById(R.id.tvVersion);
            // Shows "v" followed by the version name, or nothing if the lookup fails.
            txtVersion.setText(getVersionLabel());

            // Check ads state
            if (purchaseManager.isProductPurchase()) {
                // Hide button remove ads
                navigationView.getMenu().findItem(R.id.nav_remove_ads).setVisible(false);
            }

            //Setup tab layout
            TabLayout tabLayout = findViewById(R.id.tab_layout);
            // Tab order fixes the page meaning used everywhere else: 0 is the shuffle grid and 1
            // is favorites, matching CategoryPagerAdapter.getItem and onTabReselected.
            tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.cat_most_downloaded)));
            tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.favorites)));

            //First tab
            mostDownloadedTab = tabLayout.getTabAt(0);

            //Setup ViewPager and data
            viewPager = findViewById(R.id.pager);
            // With a limit equal to the tab count (2), both pages stay alive while the other is
            // shown, so neither fragment's view is destroyed while it is off screen.
            viewPager.setOffscreenPageLimit(tabLayout.getTabCount());

            //Pager adapter with one page per tab
            final CategoryPagerAdapter adapter = new CategoryPagerAdapter(getSupportFragmentManager(),
                    tabLayout.getTabCount());
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(0);
            viewPager.setOffscreenPageLimit(tabLayout.getTabCount());

            // This listener moves the tab strip when the pager is swiped; the tab listener below
            // does the reverse, keeping the two in step.
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    viewPager.setCurrentItem(tab.getPosition());
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                    // Scroll recycle view
                    if (tab.getPosition() == 0) {
                        // Tapping the already-selected tab scrolls its grid back to the first
                        // item.
                        shuffleLayoutManager.scrollToPosition(0);
                    } else if (tab.getPosition() == 1) {
                        favoritesLayoutManager.scrollToPosition(0);
                    }
                }
            });

        } catch (Throwable e) {
        }
    }

    private void setupToolbar() {

        // Create the Toolbar
        toolbar = this.findViewById(R.id.toolbar);
        if (toolbar != null) {
            this.setSupportActionBar(toolbar);
        }
    }

    private String getVersionLabel() {

        // Stays empty when the package lookup throws, so the header then shows no version text.
        String versionLabel = "";

        try {
            // App version
            final PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // For example, a versionName of "2.1" produces "v2.1".
            versionLabel = "v" + packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) { /* Ignore Exception */ }

        return versionLabel;
    }

    @Override
    protected void onDestroy() {

        try {

            // Destroy ads
            if (!purchaseManager.isProductPurchase()) {
                AdsManager.onDestroyNativeAdInFeed();
            }

            super.onDestroy();
        } catch (Throwable e) {
            // If the try block throws, the superclass teardown still happens, and the ad cleanup
            // is run again after it.
            super.onDestroy();

            // Destroy ads
            if (!purchaseManager.isProductPurchase()) {
                AdsManager.onDestroyNativeAdInFeed();
            }
        }
    }

    @Override
    public void onBackPressed() {

        // Check if menu drawer is opened
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);

        } else {

            // Destroy ads
            if (!purchaseManager.isProductPurchase()) {
                AdsManager.onDestroyNativeAdInFeed();
            }

            this.finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Register Menu XML
        this.getMenuInflater().inflate(R.menu.menu_main, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Starts true so settings and search report the event as consumed; other items, including
        // the drawer toggle's home button, go to the superclass.
        boolean handle = true;

        // Menu Properties
        final int id = item.getItemId();

        if (id == R.id.action_settings) {
            openSettings();

        } else if (id == R.id.action_search) {
            openSearch();
        }else {
            handle = super.onOptionsItemSelected(item);
        }

        return handle;
    }

    private void openSettings() {

        // Same pattern as openSearch: start only when the intent resolves, then apply the custom
        // animations.
        try {
            // Open Preferences screen
            final Intent i = new Intent(this, PreferencesActivity.class);

            if (i.resolveActivity(this.getPackageManager()) != null) {
                startActivity(i);
                overridePendingTransition(R.anim.open_translate, R.anim.close_scale);
            }

        } catch (Throwable t) { /* Ignore Exception */ }
    }

    private void openSearch() {

        try {
            // Open search screen
            final Intent i = new Intent(this, SearchActivity.class);

            if (i.resolveActivity(this.getPackageManager()) != null) {
                startActivity(i);
                overridePendingTransition(R.anim.open_translate, R.anim.close_scale);
            }

        } catch (Throwable t) { /* Ignore Exception */ }
    }

    /**
     * The folder screen opens only when the write-settings check passes. Otherwise the check asks
     * with request code 1008, and onRequestPermissionsResult opens the folder once it is granted.
     */
    private void openFolder() {

        // Check write settings permission
        if (StoragePermissions.checkWriteSettings(this, 1008)) {

            try {
                // Open folder screen
                final Intent i = new Intent(this, FolderActivity.class);

                if (i.resolveActivity(this.getPackageManager()) != null) {
                    // Uses the same animation pair as the settings and search screens.
                    startActivity(i);
                    overridePendingTransition(R.anim.open_translate, R.anim.close_scale);
                }

            } catch (Throwable t) { /* Ignore Exception */ }
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // Every branch falls through to the shared steps at the end, so any drawer item also
        // resets the pager to the first tab and closes the drawer.
        final int id = item.getItemId();

        // CLICK DRAWER ITEM NAV MENU
        if (id == R.id.menuFolder) {
            openFolder();

        } else if (id == R.id.catMostDownloaded) {

            // Uncheck item
            navigationView.getMenu().findItem(R.id.catMostDownloaded).setChecked(false);

            // The most-downloaded entry passes true with category -1, the same pair the activity
            // starts with.
            selectCategory(true, R.string.cat_most_downloaded, -1);

        } else if (id == R.id.catAbstract) {

            // Uncheck item
            navigationView.getMenu().findItem(R.id.catMostDownloaded).setChecked(false);

            // The remaining category entries pass false and an index from 0 (abstract) to 13
            // (designs), in menu order.
            selectCategory(false, R.string.cat_abstract, 0);

        } else if (id == R.id.catAnimals) {

            // Uncheck item
            navigationView.getMenu().findItem(R.id.catMostDownloaded).setChecked(false);

            selectCategory(false, R.string.cat_animals, 1);

        } else if (id == R.id.catBeach) {

            // Uncheck item
            navigationView.getMenu().findItem(R.id.catMostDownloaded).setChecked(false);

            selectCategory(false, R.string.cat_beach, 2);

        } else if (id == R.id.catCelebrations) {

            // Uncheck item
            navigationView.getMenu().findItem(R.id.catMostDownloaded).setChecked(false);

            selectCategory(false, R.string.cat_celebrations, 3);

        } else if (id == R.id.catChristmas) {

            // Uncheck item
            navigationView.getMenu().findItem(R.id.catMostDownloaded).setChecked(false);

            selectCategory(false, R.string.cat_christmas, 4);

        } else if (id == R.id.catCreative) {

            // Uncheck item
            navigationView.getMenu().findItem(R.id.catMostDownloaded).setChecked(false);

            selectCategory(false, R.string.cat_creative, 5);

        } else if (id == R.id.catUniverse) {

            // Uncheck item
            navigationView.getMenu().findItem(R.id.catMostDownloaded).setChecked(false);

            selectCategory(false, R.string.cat_universe, 6);

        } else if (id == R.id.catDreamy) {

            // Uncheck item
            navigationView.getMenu().findItem(R.id.catMostDownloaded).setChecked(false);

            selectCategory(false, R.string.cat_dreamy, 7);

        } else if (id == R.id.catFlowers) {

            // Uncheck item
            navigationView.getMenu().findItem(R.id.catMostDownloaded).setChecked(false);

            selectCategory(false, R.string.cat_flowers, 8);

        } else if (id == R.id.catLove) {

            // Uncheck item
            navigationView.getMenu().findItem(R.id.catMostDownloaded).setChecked(false);

            selectCategory(false, R.string.cat_love, 9);

        } else if (id == R.id.catNature) {

            // Uncheck item
            navigationView.getMenu().findItem(R.id.catMostDownloaded).setChecked(false);

            selectCategory(false, R.string.cat_nature, 10);

        } else if (id == R.id.catPhotography) {

            // Uncheck item
            navigationView.getMenu().findItem(R.id.catMostDownloaded).setChecked(false);

            selectCategory(false, R.string.cat_photography, 11);

        } else if (id == R.id.catTravel) {

            // Uncheck item
            navigationView.getMenu().findItem(R.id.catMostDownloaded).setChecked(false);

            selectCategory(false, R.string.cat_travel, 12);

        } else if (id == R.id.catDesigns) {

            // Uncheck item
            navigationView.getMenu().findItem(R.id.catMostDownloaded).setChecked(false);

            selectCategory(false, R.string.cat_designs, 13);

        }
        else if (id == R.id.nav_more_apps) {
            AppLinks.moreApps(this, "ExampleStudio", "DEVELOPER_ID_PLACEHOLDER");

        } else if (id == R.id.nav_rate_app) {
            AppLinks.rateApp(this);

        } else if (id == R.id.nav_share_app) {
            AppLinks.shareApp(this);

        } else if (id == R.id.nav_remove_ads) {
            // Shows the premium dialog only when the product has not been bought.
            showPremiumDialog();

        } else if (id == R.id.nav_policy) {
            AppLinks.showPolicy(this);
        }

        // Select first tab
        mostDownloadedTab.select();

        // Hide drawable menu
        drawerLayout.closeDrawer(GravityCompat.START);

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request 1008 with a granted first result goes on; openFolder then runs its
        // permission check again before starting the screen.
        if (1008 == requestCode && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openFolder();
        }
    }

    private void showPremiumDialog() {

        // A fresh AppPreferences is read here instead of the field; the local name hides the field
        // within this method.
        final AppPreferences purchaseManager = new AppPreferences(this);

        if (!purchaseManager.isProductPurchase()) {
            final AlertDialogPremium premiumDialog = new AlertDialogPremium();
            premiumDialog.show(getFragmentManager(), "");
        }
    }

    /**
     * For example, with selectedCategory at -1, choosing beach passes 2; since 2 != -1 the grid is
     * cleared, the tab becomes the beach title and refreshData runs with false, null, 2, true.
     * Choosing beach again passes 2 == 2 and does nothing.
     */
    private void selectCategory(boolean mostDownloaded, int titleId, int selectedCategory) {

        //Make sure it has not been destroyed
        if (mostDownloadedTab != null && shuffleAdapter != null) {

            if (selectedCategory != this.selectedCategory) {

                this.selectedCategory = selectedCategory;

                // Clear current data
                shuffleAdapter.clearData();

                // Set tab title
                mostDownloadedTab.setText(getString(titleId));

                // Load data
                shuffleAdapter.refreshData(mostDownloaded, null, selectedCategory, true);
            }
        }
    }

    /**
     * Builds the favorites tab and stores its adapter, layout manager and empty-state image in the
     * activity's static fields for onResume and onTabReselected.
     */
    public static class FavoritesFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View rootView = inflater.inflate(R.layout.fragment_favorite, container, false);

            //Setup for Favorites tab
            emptyFavoritesView = rootView.findViewById(R.id.ivFavFolder);
            RecyclerView rvFavorites = rootView.findViewById(R.id.rvFavorites);
            favoritesLayoutManager = new GridLayoutManager(getActivity(), 2);
            favoritesAdapter = new FavoritesAdapter(getActivity());

            favoritesLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Items whose view type is 0 take one of the two columns; any other type spans
                    // the full row. For example, two type-0 items sit side by side, while a
                    // non-zero item fills a row by itself.
                    return favoritesAdapter.getItemViewType(position) == 0 ? 1 : 2;
                }
            });

            rvFavorites.setLayoutManager(favoritesLayoutManager);
            rvFavorites.setAdapter(favoritesAdapter);

            // Swipe to refresh favorites
            final SwipeRefreshLayout swipeRefresh = rootView.findViewById(R.id.swipeRefresh);
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    favoritesAdapter.refreshData();
                    // The spinner is turned off as soon as refreshData returns.
                    swipeRefresh.setRefreshing(false);
                }
            });

            // INVISIBLE, not GONE, hides the empty image while keeping its space in the layout.
            if (favoritesAdapter.getItemCount() > 0) {
                emptyFavoritesView.setVisibility(View.INVISIBLE);

            } else {
                emptyFavoritesView.setVisibility(View.VISIBLE);
            }

            return rootView;
        }
    }

    /**
     * Builds the shuffle tab and publishes its adapter and layout manager in the static fields
     * that selectCategory and onTabReselected use.
     */
    public static class ShuffleFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View rootView = inflater.inflate(R.layout.fragment_shuffle, container, false);

            LinearLayout loadingLayout = rootView.findViewById(R.id.llShuffleCategoryLoading);
            RecyclerView rvShuffle = rootView.findViewById(R.id.rvShuffle);

            // Created with -1 and true, the same category value and flag that selectCategory
            // passes for most downloaded, which matches the activity's starting selectedCategory.
            shuffleAdapter = new WallpaperAdapter(getActivity(), loadingLayout, -1, true);
            shuffleLayoutManager = new GridLayoutManager(getActivity(), 2);

            shuffleLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Same span rule as favorites: view type 0 takes one column, anything else
                    // spans both.
                    return shuffleAdapter.getItemViewType(position) == 0 ? 1 : 2;
                }
            });

            rvShuffle.setLayoutManager(shuffleLayoutManager);
            rvShuffle.setAdapter(shuffleAdapter);

            // The loading layout shows only while the adapter has no items at the time the view is
            // built.
            if (shuffleAdapter.getItemCount() > 0) {
                loadingLayout.setVisibility(View.INVISIBLE);

            } else {
                loadingLayout.setVisibility(View.VISIBLE);
            }

            return rootView;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Null until the favorites fragment has built its view; after that, each return to this
        // screen reloads favorites and updates the empty image to match the new count.
        if (favoritesAdapter != null) {
            favoritesAdapter.refreshData();

            if (favoritesAdapter.getItemCount() > 0) {
                emptyFavoritesView.setVisibility(View.INVISIBLE);

            } else {
                emptyFavoritesView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onRestart() {

        super.onRestart();

        // Animation back press
        overridePendingTransition(R.anim.open_scale, R.anim.close_translate);
    }

    /**
     * Supplies one fragment per tab; pageCount is the tab count passed from onCreate.
     */
    private class CategoryPagerAdapter extends FragmentPagerAdapter {

        private int pageCount;

        private CategoryPagerAdapter(FragmentManager fragmentManager, int pageCount) {
            super(fragmentManager);
            this.pageCount = pageCount;
        }

        @Override
        public Fragment getItem(int position) {

            //Create the fragments
            if (position == 0) {
                // A new fragment is created each time the pager asks for position 0, and its
                // onCreateView replaces the static shuffle fields.
                return new ShuffleFragment();

            } else if (position == 1) {
                return new FavoritesFragment();

            } else {
                // Positions above 1 get a blank fragment; with two tabs these positions are never
                // requested.
                return new Fragment();
            }
        }

        @Override
        public int getCount() {
            return pageCount;
        }
    }
}
