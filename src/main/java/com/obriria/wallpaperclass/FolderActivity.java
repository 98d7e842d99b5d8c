/*
 * Shows the user's saved folder as a two-column grid filled by a FolderAdapter, with a toolbar
 * back arrow and a menu that opens the settings and search screens. onCreate builds the views and
 * stores the adapter in a field. The swipe-refresh listener and onRestart both reuse that field to
 * reload the grid, so the grid is refreshed on a pull and whenever the user returns from another
 * screen. If any setup step throws, the activity finishes at once instead of staying half built.
 */
package com.obriria.wallpaperclass;

import app.wallpaper.FolderAdapter;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;

import startup.AppInitializer;

import wallpaper.util.ColorHelper;

public class FolderActivity extends AppCompatActivity {
    /**
     * Assigned once in onCreate and read later by the swipe listener and onRestart, so both reload
     * the same adapter the RecyclerView shows.
     */
    private FolderAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Any failure during setup is caught, printed and closes the screen, so no half-built
        // screen stays open.
        try {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_folder);

            // The instance is not kept; only its construction with this activity is used.
            new AppInitializer(this);

            //Make status bar black
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(ColorHelper.getColor(this, R.color.black));
            }

            // Create the Toolbar
            setupToolbar();

            // Account for Folder data
            LinearLayout loadingLayout = this.findViewById(R.id.llFolderLoading);
            ImageView emptyFolderView = findViewById(R.id.ivMyFolder);

            // Setup folder list
            RecyclerView rvFolder = findViewById(R.id.rvFolder);
            // A span count of 2 puts two folder items on each row.
            GridLayoutManager layoutFolderManager = new GridLayoutManager(this, 2);
            // This activity never changes the visibility of the loading layout or the empty-folder
            // image itself; both are only passed to the adapter.
            adapter = new FolderAdapter(this, loadingLayout, emptyFolderView);
            rvFolder.setLayoutManager(layoutFolderManager);
            rvFolder.setAdapter(adapter);

            // Swipe to refresh folder
            final SwipeRefreshLayout swipeRefresh = findViewById(R.id.swipeRefresh);

            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    adapter.refreshData();
                    // The spinner is turned off as soon as refreshData returns, so it stays
                    // visible only while that call runs.
                    swipeRefresh.setRefreshing(false);
                }
            });

        } catch (Throwable e) {
            e.printStackTrace();
            finish();
        }
    }

    private void setupToolbar() {

        // Create the Toolbar
        final Toolbar toolbar = this.findViewById(R.id.toolbar);

        // With no toolbar in the layout, no support action bar is set, so neither the title nor
        // the back arrow appears.
        if (toolbar != null) {

            // Setup toolbar title
            toolbar.setTitle(getString(R.string.my_folder));
            // Must come before getSupportActionBar below, which returns the bar installed by this
            // call.
            this.setSupportActionBar(toolbar);

            // Add back arrow tip
            if (this.getSupportActionBar() != null) {
                this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }

            // Toolbar nav icon
            toolbar.setNavigationIcon(R.mipmap.ic_back);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Register Menu XML
        this.getMenuInflater().inflate(R.menu.menu_folder, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Starts true so the three matched items report the event as consumed; only the fallback
        // branch asks the superclass.
        boolean handle = true;

        // Menu Properties
        final int id = item.getItemId();

        if (id == R.id.action_settings) {
            openSettings();

        } else if (id == R.id.action_search) {
            openSearch();

        } else if (id == android.R.id.home) {
            // The toolbar back arrow calls the superclass back handling directly, not the
            // onBackPressed override below.
            super.onBackPressed();

        } else {
            handle = super.onOptionsItemSelected(item);
        }

        return handle;
    }

    private void openSearch() {

        try {
            // Open search screen
            final Intent i = new Intent(this, SearchActivity.class);

            // The screen starts only if some activity resolves the intent; otherwise nothing
            // happens and no error is shown.
            if (i.resolveActivity(this.getPackageManager()) != null) {
                startActivity(i);
                // Called right after startActivity so the new screen uses these enter and exit
                // animations.
                overridePendingTransition(R.anim.open_translate, R.anim.close_scale);
            }

        } catch (Throwable e) { /* Ignore Exception */ }
    }

    private void openSettings() {

        try {
            // Open Preferences screen
            final Intent i = new Intent(this, PreferencesActivity.class);

            // Same pattern as openSearch: start only when the intent resolves, then apply the same
            // animation pair.
            if (i.resolveActivity(this.getPackageManager()) != null) {
                startActivity(i);
                overridePendingTransition(R.anim.open_translate, R.anim.close_scale);
            }

        } catch (Throwable e) { /* Ignore Exception */ }
    }

    @Override
    protected void onRestart() {

        // Runs when this screen comes back after being stopped, for example after leaving the
        // settings or search screen.
        super.onRestart();

        // Animation back press
        overridePendingTransition(R.anim.open_scale, R.anim.close_translate);

        // Refresh folder files
        adapter.refreshData();
    }

    @Override
    public void onBackPressed() {
        // The back key only closes this screen.
        this.finish();
    }
}
