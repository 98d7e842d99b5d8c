/*
 * Exercises MainActivity's paged feed grid, the drawer categories that reload it, and the
 * favourites tab fed from the detail screen. Requests.watch runs before each test so the feed URLs
 * the activity sends are collected in Requests.sent. Requests.settle is called after each action
 * so loads finish before counts are read. start() keeps the activity's controller in a field so
 * toggleFavourite can later take it through pause, stop, restart and resume.
 */
package com.obriria.wallpaperclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import java.util.Arrays;

import objects.WallpaperObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import prefs.AppPreferences;

/** Jobs 1-3: MainActivity's feed tab, the drawer's categories and the favourites tab. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    /**
     * Base URL of the most-downloaded feed; pages differ only by the last_item offset.
     */
    private static final String MOST = "http://www.imagehost.example/most?last_item=";

    private ActivityController<MainActivity> main;
    private RecyclerView grid;

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    @Before
    public void watch() throws Exception {
        // Runs before any activity is built, so the first page request from start() is recorded
        // too.
        Requests.watch();
    }

    private RecyclerView.Adapter<?> start() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        grid = main.get().findViewById(R.id.rvShuffle);
        Requests.settle();
        return grid.getAdapter();
    }

    @Test
    public void feedFillsTheGridAndPagesFromTheFooterUntilAnEmptyPage() {
        RecyclerView.Adapter<?> feed = start();
        // 22 items: 20 wallpapers, an ad slot at position 18 (type 1) between wallpapers of type
        // 0, and the footer last at 21 (type 2).
        assertEquals(22, feed.getItemCount());
        assertEquals(0, feed.getItemViewType(17));
        assertEquals(1, feed.getItemViewType(18));
        assertEquals(0, feed.getItemViewType(20));
        assertEquals(2, feed.getItemViewType(21));
        // Each scroll to the end binds the footer: 20, 20, 8 wallpapers, then an empty page.
        Requests.bindFooterTwice(grid);
        assertEquals(44, feed.getItemCount());
        // The third page of 8 wallpapers raises the count to 53; the empty fourth page leaves it
        // at 53.
        for (int count : new int[] {53, 53}) {
            grid.scrollToPosition(feed.getItemCount() - 1);
            Requests.settle();
            assertEquals(count, feed.getItemCount());
        }
        // Scrolling back to the top and down again sends nothing new: exactly four pages were
        // fetched, at offsets 0, 20, 40 and 48.
        grid.scrollToPosition(0);
        Requests.settle();
        grid.scrollToPosition(52);
        Requests.settle();
        assertEquals(Arrays.asList(MOST + "0&", MOST + "20&", MOST + "40&", MOST + "48&"), Requests.sent);
    }

    @Test
    public void premiumFeedHasNoAdSlots() {
        new AppPreferences(RuntimeEnvironment.getApplication()).setProductPurchase(true);
        RecyclerView.Adapter<?> feed = start();
        // Premium: the same 20 wallpapers and footer with no ad slot, so 21 items and the footer
        // moves to position 20.
        assertEquals(21, feed.getItemCount());
        assertEquals(0, feed.getItemViewType(18));
        assertEquals(2, feed.getItemViewType(20));
    }

    @Test
    public void categoryRetitlesAndReloadsTabZeroOnce() {
        RecyclerView.Adapter<?> feed = start();
        MainActivity a = main.get();
        NavigationView nav = a.findViewById(R.id.nav_view);
        TabLayout.Tab tab = ((TabLayout) a.findViewById(R.id.tab_layout)).getTabAt(0);
        MenuItem beach = nav.getMenu().findItem(R.id.catBeach);
        Requests.sent.clear();
        a.onNavigationItemSelected(beach);
        // Choosing a category empties the grid and retitles tab 0 at once, before its load
        // finishes.
        assertEquals(0, feed.getItemCount());
        assertEquals(a.getString(R.string.cat_beach), tab.getText());
        Requests.settle();
        assertEquals(4, feed.getItemCount());
        // The category parameter may come before or after last_item; either order passes.
        assertTrue(Requests.sent.get(0), Requests.sent.get(0).matches(".*/shuffle\\?(category=2&last_item=0|last_item=0&category=2)&"));
        // Choosing the same category again sends no request and keeps its 4 items.
        int sent = Requests.sent.size();
        a.onNavigationItemSelected(beach);
        Requests.settle();
        assertEquals(sent, Requests.sent.size());
        assertEquals(4, feed.getItemCount());
        a.onNavigationItemSelected(nav.getMenu().findItem(R.id.catMostDownloaded));
        Requests.settle();
        assertEquals(a.getString(R.string.cat_most_downloaded), tab.getText());
        // Switching to most downloaded reloads from offset 0 and brings the 22-item feed back.
        assertEquals(MOST + "0&", Requests.sent.get(sent));
        assertEquals(22, feed.getItemCount());
    }

    @Test
    public void favouriteFromTheDetailScreenShowsInTabOneAfterResume() {
        start();
        MainActivity a = main.get();
        RecyclerView favs = a.findViewById(R.id.rvFavorites);
        ImageView empty = a.findViewById(R.id.ivFavFolder);
        // With no favourites yet, the empty-folder image shows.
        assertEquals(View.VISIBLE, empty.getVisibility());
        // Opens wallpapers 0 and 1 from the grid to obtain their objects.
        WallpaperObject first = Requests.open(a, grid, 0);
        WallpaperObject second = Requests.open(a, grid, 1);
        // A yellow star background marks a favourite, grey an unfavourited one.
        toggleFavourite(first, R.drawable.shape_circle_yellow);
        toggleFavourite(second, R.drawable.shape_circle_yellow);
        Requests.settle();
        assertEquals(2, favs.getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, empty.getVisibility());
        // The favourite added last is listed first.
        assertEquals(second.getId(), Requests.open(a, favs, 0).getId());
        assertEquals(first.getId(), Requests.open(a, favs, 1).getId());
        toggleFavourite(first, R.drawable.shape_circle_grey);
        toggleFavourite(second, R.drawable.shape_circle_grey);
        assertEquals(0, favs.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    /** Opens the detail screen over the feed, taps its star, goes back. */
    private void toggleFavourite(WallpaperObject w, int colour) {
        // MainActivity is paused and stopped while the detail screen is up, as it would be behind
        // it.
        main.pause().stop();
        Intent intent = new Intent(main.get(), WallpaperActivity.class).putExtra("wallpaper_object", w);
        WallpaperActivity detail = Robolectric.buildActivity(WallpaperActivity.class, intent).setup().get();
        ImageView star = detail.findViewById(R.id.ivFav);
        star.performClick();
        assertEquals(colour, shadowOf(star.getBackground()).getCreatedFromResId());
        detail.onBackPressed();
        // Resuming MainActivity is what brings the favourites tab up to date with the detail
        // screen's change.
        main.restart().start().resume();
    }
}
