/*
 * Runs a tag search over wallpapers shown in a two-column grid. Typing in the toolbar's SearchView
 * updates the title and, once the query has two or more characters, posts it to a suggestions
 * service. The reply is parsed into a cursor and shown through SuggestionAdapter. Submitting a
 * query and tapping a suggestion both clear SearchWallpaperAdapter and ask it to load results for
 * that text, showing the loading layout first when the grid is empty. The toolbar is set up on a
 * posted Runnable, so the listeners check it for null before changing the title.
 */
package com.obriria.wallpaperclass;

import adapter.SearchWallpaperAdapter;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import startup.AppInitializer;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import wallpaper.util.ColorHelper;
import wallpaper.util.WallpaperJsonParser;

import requests.PostRequest;

import java.util.HashMap;
import java.util.Map;

public class SearchActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private LinearLayout loadingLayout;
    private SearchWallpaperAdapter adapter;
    private SearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any Throwable during setup is swallowed, so the screen may open without a grid instead
        // of crashing.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_search);

            new AppInitializer(this);

            // Change the status bar for API 21 and up
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(ColorHelper.getColor(this, R.color.black));
            }

            // Posting defers toolbar setup until after onCreate returns; until then the toolbar
            // field is null.
            Handler h = new Handler();
            h.post(new Runnable() {
                @Override
                public void run() {
                    setupToolbar();
                }
            });

            loadingLayout = findViewById(R.id.llSearchLoading);

            RecyclerView recyclerView = findViewById(R.id.rvSearch);
            GridLayoutManager glm = new GridLayoutManager(this, 2);
            // The adapter gets the loading layout, the same view this activity makes visible
            // before a new search.
            adapter = new SearchWallpaperAdapter(this, loadingLayout);
            glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int i) {
                    // With two spans per row, type 0 items fill one column and any other view type
                    // takes the whole row. For example, two consecutive type 0 items share a row,
                    // while a non-zero item sits alone.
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
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(getString(R.string.search_by));
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            // Icon to close
            toolbar.setNavigationIcon(R.mipmap.ic_back);
        }
    }

    /**
     * Inflates the search menu and sets up the search view.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        MenuItem searchMenuItem = menu.findItem(R.id.action_search_widget);
        searchView = (SearchView) searchMenuItem.getActionView();
        // Expands the search field at once so the user can type without tapping the icon.
        searchView.onActionViewExpanded();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Collapsing closes the field and its suggestion list once a search starts.
                // Returning true below marks the submit as handled, so SearchView takes no default
                // action.
                searchView.onActionViewCollapsed();
                if (toolbar != null) {
                    String text = getString(R.string.search_by) + " " + query;
                    toolbar.setTitle(text);
                }
                // The loading view is made visible only when the grid has no items yet.
                if (adapter.getItemCount() <= 0)
                    loadingLayout.setVisibility(View.VISIBLE);
                // Old results are cleared before the new query is requested, so the grid never
                // mixes two searches.
                adapter.clearData();
                adapter.refreshData(null, query, true);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                if (toolbar != null) {
                    String text = getString(R.string.search_by) + " " + query;
                    toolbar.setTitle(text);
                }
                loadSuggestions(query);
                // Returning false leaves SearchView its default handling, which includes showing
                // the suggestions adapter set in showSuggestions.
                return false;
            }
        });
        return true;
    }

    private void loadSuggestions(String searchQuery) {
        // Queries shorter than two characters send no request; for example, "a" is skipped and
        // "ab" is sent.
        if (!searchQuery.isEmpty() && searchQuery.length() > 1) {
            Map<String, String> params = new HashMap<>();
            params.put("text", searchQuery);
            // The query goes as the POST form field text. Errors are ignored, so the previous
            // suggestions stay in place.
            new PostRequest(getApplicationContext(), Request.Method.POST, "http://www.photo-backdrops.example/suggested", params,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            showSuggestions(response);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
        }
    }

    private void showSuggestions(String response) {
        // Each reply builds a fresh cursor and adapter that replace the previous suggestions. The
        // cursor must have a tag column for bindView.
        MatrixCursor matrixCursor = WallpaperJsonParser.stringToMatrixCursor(getApplicationContext(), response);
        SuggestionAdapter suggestionAdapter = new SuggestionAdapter(getApplicationContext(), matrixCursor, 0);
        searchView.setSuggestionsAdapter(suggestionAdapter);
        searchView.refreshDrawableState();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Calls the base back handling directly, bypassing this class's onBackPressed
            // override.
            super.onBackPressed();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        overridePendingTransition(R.anim.open_scale, R.anim.close_translate);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Shows each suggestion row and turns a tap into the same search as a submitted query.
     */
    private class SuggestionAdapter extends CursorAdapter {

        private SuggestionAdapter(Context context, Cursor cursor, int flags) {
            super(context, cursor, flags);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.custom_tags_view, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            TextView textView = view.findViewById(R.id.tvSuggestedTag);

            // getColumnIndexOrThrow throws IllegalArgumentException if the cursor has no tag
            // column.
            final String tag = cursor.getString(cursor.getColumnIndexOrThrow("tag"));

            // The row and the title show the tag with a leading #, but the search below sends the
            // bare tag; for example, tag sea appears as #sea and searches for sea.
            textView.setText("#" + tag);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchView.onActionViewCollapsed();
                    if (toolbar != null) {
                        String text = getString(R.string.search_by) + " #" + tag;
                        toolbar.setTitle(text);
                    }
                    if (adapter.getItemCount() <= 0)
                        loadingLayout.setVisibility(View.VISIBLE);
                    adapter.clearData();
                    adapter.refreshData(null, tag, true);
                }
            });
        }
    }
}
