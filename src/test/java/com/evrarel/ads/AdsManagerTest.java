/*
 * Robolectric tests of the native ads in the feed grid and of the banner on the wallpaper detail
 * screen, with the ad source chosen by the appnext.ads system property. They check four things: a
 * filled slot shows the ad's texts and images and reports impression, click and privacy click in
 * the ad library's log; a failed load hides the slot; leaving a screen leaves the ad views empty;
 * and a stored purchase removes both the slots and the banner.
 */
package com.evrarel.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obriria.wallpaperclass.MainActivity;
import com.obriria.wallpaperclass.R;
import com.obriria.wallpaperclass.TestSupport;
import com.obriria.wallpaperclass.WallpaperActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import objects.WallpaperObject;
import prefs.AppPreferences;

/** The Appnext ads of the app's feeds and detail screen, against the Appnext stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdsManagerTest {

    /**
     * Read once when the class loads, so restoreAds can put back the configured source after a
     * test changes it.
     */
    private static final String ADS = System.getProperty("appnext.ads");

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    @After
    public void restoreAds() {
        System.setProperty("appnext.ads", ADS);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The ad library logs each reported event under this tag. The tests match messages such as
     * adImpression followed by the ad's title.
     */
    private static List<String> appnextLog() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppnextAPI")) {
            lines.add(item.msg);
        }
        return lines;
    }

    /** An ad slot of the feeds, filled the way the feed adapters fill theirs. */
    private static View slot(Activity activity) {
        // Inflates the ad layout without a parent and fills it directly, without going through the
        // grid.
        View slot = LayoutInflater.from(activity).inflate(R.layout.custom_appnext_view, null);
        AdsManager.showNativeAdInFeed(activity, "slot", (LinearLayout) slot, (ImageView) slot.findViewById(R.id.ivIconNativeAd),
                (ImageView) slot.findViewById(R.id.ivMainImageNativeAd), (ImageView) slot.findViewById(R.id.ivPrivacyNativeAd),
                (TextView) slot.findViewById(R.id.tvTitleNativeAd), (TextView) slot.findViewById(R.id.tvDescriptionNativeAd),
                (TextView) slot.findViewById(R.id.tvRatingNativeAd), (Button) slot.findViewById(R.id.btnInstallNativeAd));
        return slot;
    }

    @Test
    public void feedAdSlotShowsTheAdAndReportsItsUse() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = main.findViewById(R.id.rvShuffle);
        // The test expects an ad slot at adapter position 18. It waits until the feed holds more
        // rows than that, then until that row is bound and visible.
        TestSupport.waitFor(() -> grid.getAdapter().getItemCount() > 18);
        grid.scrollToPosition(18);
        TestSupport.waitFor(() -> grid.findViewHolderForAdapterPosition(18) != null
                && grid.findViewHolderForAdapterPosition(18).itemView.getVisibility() == View.VISIBLE);
        View slot = grid.findViewHolderForAdapterPosition(18).itemView;
        assertEquals("Puzzle Garden", text(slot, R.id.tvTitleNativeAd));
        assertEquals("Match tiles and grow a garden, one level at a time.", text(slot, R.id.tvDescriptionNativeAd));
        assertEquals("4.5", text(slot, R.id.tvRatingNativeAd));
        assertEquals("Install", text(slot, R.id.btnInstallNativeAd));
        assertNotNull(((ImageView) slot.findViewById(R.id.ivMainImageNativeAd)).getDrawable());
        // The main image is checked at once, but the icon only after waiting, because it may
        // arrive later.
        TestSupport.waitFor(() -> ((ImageView) slot.findViewById(R.id.ivIconNativeAd)).getDrawable() != null);
        slot.findViewById(R.id.btnInstallNativeAd).performClick();
        slot.findViewById(R.id.ivPrivacyNativeAd).performClick();
        // containsAll allows other log lines and any order, but all three events must appear.
        assertTrue(appnextLog().containsAll(List.of("adImpression Puzzle Garden", "adClicked Puzzle Garden",
                "privacyClicked Puzzle Garden")));
    }

    @Test
    public void feedAdSlotIsHiddenOnErrorAndReleasedOnLeaving() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Pointing the ad source at a missing file makes the load fail. The slot is made visible
        // first, so a GONE result shows that the failure hid it.
        System.setProperty("appnext.ads", "stubs/missing.json");
        View failed = slot(main);
        failed.setVisibility(View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, failed.getVisibility());

        // Restores the working source so the second slot loads normally before the screen is left.
        restoreAds();
        View left = slot(main);
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // The title is expected to be empty once the screen has been left and the looper idled.
        assertEquals("", text(left, R.id.tvTitleNativeAd));
    }

    private static Intent detail() {
        // Each call builds a fresh intent that carries the wallpaper under the wallpaper_object
        // key.
        return new Intent().putExtra("wallpaper_object", new WallpaperObject("1", "Blue Swirl", "w1.jpg", "blue,swirl,shapes", 0, 840));
    }

    @Test
    public void detailBannerShowsWhenItsIconArrivesAndIsReleasedOnLeaving() {
        WallpaperActivity screen = Robolectric.buildActivity(WallpaperActivity.class, detail()).setup().get();
        View banner = screen.findViewById(R.id.banner_view);
        // The banner starts hidden and becomes visible only when its ad is ready, so the test
        // waits on visibility.
        TestSupport.waitFor(() -> banner.getVisibility() == View.VISIBLE);
        assertNotNull(((ImageView) screen.findViewById(R.id.banner_icon)).getDrawable());
        assertEquals("Puzzle Garden", text(banner, R.id.banner_title));
        assertEquals("4.5", text(banner, R.id.banner_rating));
        assertEquals("Install", text(banner, R.id.banner_install));
        banner.performClick();
        screen.findViewById(R.id.banner_privacy).performClick();
        assertTrue(appnextLog().containsAll(List.of("adImpression Puzzle Garden", "adClicked Puzzle Garden",
                "privacyClicked Puzzle Garden")));

        // This screen is only created, not started or resumed, and is left at once. Its banner
        // title must end up empty.
        WallpaperActivity left = Robolectric.buildActivity(WallpaperActivity.class, detail()).create().get();
        left.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", text(left.findViewById(R.id.banner_view), R.id.banner_title));
    }

    @Test
    public void premiumUsersGetNoFeedSlotsNorBanner() {
        // The purchase flag is stored before either screen starts, so both screens see it when
        // they are created.
        new AppPreferences(RuntimeEnvironment.getApplication()).setProductPurchase(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = main.findViewById(R.id.rvShuffle);
        TestSupport.waitFor(() -> grid.getAdapter().getItemCount() > 18);
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            // View type 1 marks an ad slot among the feed rows, so no row may have it.
            assertTrue(grid.getAdapter().getItemViewType(i) != 1);
        }
        WallpaperActivity screen = Robolectric.buildActivity(WallpaperActivity.class, detail()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // An empty banner title shows that no ad was bound on the detail screen.
        assertEquals("", text(screen.findViewById(R.id.banner_view), R.id.banner_title));
    }
}
