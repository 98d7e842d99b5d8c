/*
 * Shows wallpapers for a single tag, taken from the launching Intent's tag extra, in a two-column
 * grid backed by TagWallpaperAdapter, with the tag as the toolbar title. The menu offers a
 * settings entry that opens PreferencesActivity, and the back button leaves the screen.
 */
package com.obriria.wallpaperclass;

import adapter.TagWallpaperAdapter;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import startup.AppInitializer;

import wallpaper.util.ColorHelper;

public class TagActivity extends AppCompatActivity {

    /**
     * Read from the intent in onCreate before the adapter is built and before the posted toolbar
     * setup runs, so both see the same value.
     */
    private String tag = "";
    private TagWallpaperAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any Throwable during setup is swallowed, so the screen can open without a grid.
        try {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_tag);

            new AppInitializer(this);

            // Change the status bar for API 21 and up
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(ColorHelper.getColor(this, R.color.black));
            }

            if (getIntent() != null) {
                tag = getIntent().getStringExtra("tag");
            }

            // Toolbar setup is posted so it runs after onCreate returns.
            Handler h = new Handler();
            h.post(new Runnable() {
                @Override
                public void run() {
                    setupToolbar();
                }
            });

            LinearLayout loadingLayout = findViewById(R.id.llSearchLoading);

            RecyclerView recyclerView = findViewById(R.id.rvTag);
            GridLayoutManager glm = new GridLayoutManager(this, 2);

            adapter = new TagWallpaperAdapter(this, tag, loadingLayout);
            glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int i) {
                    // Type 0 items take one of the two columns; any other view type spans the full
                    // row.
                    return (adapter.getItemViewType(i) == 0) ? 1 : 2;
                }
            });

            recyclerView.setLayoutManager(glm);
            recyclerView.setAdapter(adapter);

        } catch (Throwable ignored) {
        }
    }

    /**
     * Method to setup the toolbar
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle("#" + tag);
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            // Icon to close
            toolbar.setNavigationIcon(R.mipmap.ic_back);
        }
    }

    /**
     * Inflates the options menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_folder, menu);
        return true;
    }

    /**
     * Method that responds to the actions that are selected in the menu
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Starts true so the settings and home branches report the item as handled; only the
        // fallback asks the superclass.
        boolean result = true;
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            openPreferences();
        } else if (id == android.R.id.home) {
            // Calls the base back handling directly, bypassing the onBackPressed override below.
            super.onBackPressed();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void openPreferences() {
        try {
            Intent intent = new Intent(TagActivity.this, PreferencesActivity.class);
            // resolveActivity returns null if no activity matches, and in that case nothing is
            // started and no animation is applied.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
                overridePendingTransition(R.anim.open_translate, R.anim.close_scale);
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    protected void onRestart() {
        overridePendingTransition(R.anim.open_scale, R.anim.close_translate);
        super.onRestart();
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
