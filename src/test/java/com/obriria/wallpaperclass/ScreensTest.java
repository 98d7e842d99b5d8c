/*
 * Runs the detail, tag and search screens against the stub server while Requests records each sent
 * POST as "url?form" and waits until no request is pending. The first test opens the first card of
 * the main grid and rebuilds the detail screen from a parcel with a wrong download count, so the
 * server's value can be seen replacing it. It then checks the toolbar fading in on scroll and
 * follows a tag to the tag screen and its paging. The second drives the search view through
 * suggestions, a picked suggestion, submitted queries and footer paging. next() turns the last
 * started intent into a running activity and settles its requests.
 */
package com.obriria.wallpaperclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ScrollView;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import objects.WallpaperObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import wallpaper.util.NumberFormatter;

/** Jobs 4, 8 and 9: the detail screen, the tag screen and the search screen. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    @Before
    public void watch() throws Exception {
        // Clears the sent list before each test; the listener itself is added to the shared queue
        // only once across tests.
        Requests.watch();
    }

    /**
     * Asserts that the last started intent targets type, then builds and starts that activity from
     * the same intent so it receives the extras.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T started = Robolectric.buildActivity(type, intent).setup().get();
        Requests.settle();
        return started;
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    @Test
    public void detailScreenFromAGridTapThenATagScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Requests.settle();
        // Returns the parcel that the detail screen was launched with, so w carries the values the
        // server gave for the first card.
        WallpaperObject w = Requests.open(main, main.findViewById(R.id.rvShuffle), 0);
        // The same wallpaper with another count: the server's figure must replace it.
        WallpaperObject parcel = new WallpaperObject(w.getId(), w.getName(), w.getPicture(), w.getTags(), w.getCategory(), 7);
        Intent intent = new Intent(main, WallpaperActivity.class).putExtra("wallpaper_object", parcel);
        Requests.sent.clear();
        // Only create() runs here, so the count from the parcel can be checked before the later
        // lifecycle steps send the download-count request.
        ActivityController<WallpaperActivity> c = Robolectric.buildActivity(WallpaperActivity.class, intent).create();
        WallpaperActivity detail = c.get();
        assertEquals("7", text(detail.findViewById(R.id.tvDownloads)));
        c.start().postCreate(null).resume().visible();
        Requests.settle();
        assertEquals(NumberFormatter.formatNumber(w.getDownloads()), text(detail.findViewById(R.id.tvDownloads)));
        // Each form field is followed by "&", so the recorded entry ends with "&".
        assertTrue(Requests.sent.contains("http://www.gallery.example/downloads?id=" + w.getId() + "&"));
        assertEquals(w.getName(), text(detail.findViewById(R.id.tvTitle)));
        assertEquals("Universe", text(detail.findViewById(R.id.tvCategory)));
        GridView tags = detail.findViewById(R.id.gvTags);
        // One tag view is expected per comma-separated tag.
        assertEquals(w.getTags().split(",").length, tags.getChildCount());
        assertEquals(3, ((GridView) detail.findViewById(R.id.gvSimilar)).getAdapter().getCount());

        Toolbar bar = detail.findViewById(R.id.toolbar);
        // The toolbar starts fully transparent.
        assertEquals(0, ((ColorDrawable) bar.getBackground()).getAlpha());
        ScrollView card = detail.findViewById(R.id.svCard);
        // Scrolling far past the content clamps the view at its bottom.
        card.scrollTo(0, 5000);
        // Robolectric draws no frame: dispatch the scroll notice that drawing would.
        Method dispatch = ViewTreeObserver.class.getDeclaredMethod("dispatchOnScrollChanged");
        dispatch.setAccessible(true);
        dispatch.invoke(card.getViewTreeObserver());
        // After the scroll notice the bar is expected to be opaque white and to show the wallpaper
        // name as its title.
        assertEquals(detail.getColor(R.color.white), ((ColorDrawable) bar.getBackground()).getColor());
        assertEquals(w.getName(), bar.getTitle().toString());

        detail.onOptionsItemSelected(bar.getMenu().findItem(R.id.action_settings));
        assertEquals(PreferencesActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        // A tag opens "#tag": its wallpapers, then the footer asks for more until an empty page.
        assertEquals("#night", text(tags.getChildAt(2)));
        tags.getChildAt(2).performClick();
        // Cleared after the click so that only the tag screen's requests are recorded.
        Requests.sent.clear();
        TagActivity tag = next(detail, TagActivity.class);
        assertEquals("#night", ((Toolbar) tag.findViewById(R.id.toolbar)).getTitle());
        RecyclerView grid = tag.findViewById(R.id.rvTag);
        // Ten rows with the last as the footer leaves nine wallpapers, which matches last_item=9
        // in the next-page request.
        assertEquals(10, grid.getAdapter().getItemCount());
        Requests.bindFooterTwice(grid);
        grid.scrollToPosition(9);
        Requests.settle();
        String search = "http://www.backgrounds.example/search?";
        // Exactly two requests: the first page and a single next page, despite two footer binds
        // and a scroll to the footer; the empty answer stops any further request.
        assertEquals(Arrays.asList(search + "last_item=0&text=night&", search + "last_item=9&text=night&"), Requests.sent);

        // The toolbar's navigation button is found by its type, and clicking it is expected to
        // finish the detail screen.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) {
                bar.getChildAt(i).performClick();
            }
        }
        assertTrue(detail.isFinishing());
    }

    @Test
    public void searchSuggestsTagsAndListsResults() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onOptionsItemSelected(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search));
        Requests.sent.clear();
        SearchActivity a = next(main, SearchActivity.class);
        Toolbar bar = a.findViewById(R.id.toolbar);
        SearchView search = (SearchView) bar.getMenu().findItem(R.id.action_search_widget).getActionView();
        RecyclerView grid = a.findViewById(R.id.rvSearch);

        search.setQuery("w", false);
        Requests.settle();
        // One letter sends nothing; the suggestion request starts at two letters.
        assertEquals(0, Requests.sent.size());
        search.setQuery("wo", false);
        Requests.settle();
        assertEquals(Arrays.asList("http://www.photo-backdrops.example/suggested?text=wo&"), Requests.sent);
        // Each tag that holds the text, once, and no other.
        ListAdapter suggestions = search.getSuggestionsAdapter();
        List<String> tags = new ArrayList<>();
        for (int i = 0; i < suggestions.getCount(); i++) {
            // A fresh FrameLayout parent is passed so that each suggestion row is inflated on its
            // own.
            tags.add(text(suggestions.getView(i, null, new FrameLayout(a)).findViewById(R.id.tvSuggestedTag)));
        }
        assertEquals(Arrays.asList("#fireworks", "#wolf"), tags);
        View wolf = suggestions.getView(1, null, new FrameLayout(a));

        // Picking a suggestion searches by that tag, and the title shows it with "#".
        wolf.performClick();
        Requests.settle();
        assertEquals(a.getString(R.string.search_by) + " #wolf", bar.getTitle());
        assertEquals(2, grid.getAdapter().getItemCount());
        // The footer shows under the one result, asks for the next page and gets an empty one.
        String found = "http://www.gallery.example/search?";
        // subList(1, 3) skips the suggestion request recorded at index 0.
        assertEquals(Arrays.asList(found + "last_item=0&text=wolf&", found + "last_item=1&text=wolf&"), Requests.sent.subList(1, 3));

        search.setQuery("night", true);
        Requests.settle();
        assertEquals(a.getString(R.string.search_by) + " night", bar.getTitle());
        // A submitted plain text is titled without "#", and yields ten rows.
        assertEquals(10, grid.getAdapter().getItemCount());
        // More than a page: the footer is below the screen, and binding it twice asks once.
        search.setQuery("e", true);
        Requests.settle();
        Requests.sent.clear();
        Requests.bindFooterTwice(grid);
        // With 20 results already loaded, the next page starts at last_item=20.
        assertEquals(Arrays.asList(found + "last_item=20&text=e&"), Requests.sent);

        search.setQuery("zz", false);
        Requests.settle();
        View none = search.getSuggestionsAdapter().getView(0, null, new FrameLayout(a));
        // Text that matches no tag gives a row containing the no-suggestions string.
        assertTrue(text(none.findViewById(R.id.tvSuggestedTag)).contains(a.getString(R.string.no_suggestions)));
    }
}
