/*
 * Checks MainActivity's vote prompt, its drawer links and version header, and the remove-ads
 * purchase entry. start() resets ShadowDialog and binds StoreBilling before building the activity,
 * so getLatestDialog only sees dialogs from that launch and billing calls are recorded in
 * StoreBilling.asked. Preferences written in one launch are read by the next start() in the same
 * test, which is how the vote and purchase flags are checked across launches.
 */
package com.obriria.wallpaperclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import prefs.AppPreferences;
import stubs.StoreBilling;

/** The vote prompt, the drawer's links and header, and the remove-ads entry of MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class DrawerAndPromptsTest {

    /**
     * The store page that both the prompt's rate actions and the drawer's rate item open.
     */
    private static final String STORE_PAGE = "market://details?id=com.obriria.wallpaperclass";

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    private static MainActivity start() {
        ShadowDialog.reset();
        // Bound before every build so the new activity's billing calls are recorded.
        StoreBilling.bind();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void pick(MainActivity main, int item) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Calls the listener directly instead of tapping the drawer, then idles the main looper so
        // dialogs and posted work run.
        main.onNavigationItemSelected(nav.getMenu().findItem(item));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rateInTheVotePromptOpensTheStoreAndEndsThePrompt() {
        MainActivity main = start();
        // The vote prompt opens on a first launch.
        Dialog vote = ShadowDialog.getLatestDialog();
        vote.findViewById(R.id.btnRate).performClick();
        assertEquals(STORE_PAGE, shadowOf(main).getNextStartedActivity().getDataString());
        assertFalse(vote.isShowing());
        // After rating, a new launch shows no prompt.
        start();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void voteRowRatesLaterOnlyCloses() {
        MainActivity main = start();
        Dialog vote = ShadowDialog.getLatestDialog();
        // Later only dismisses: no store page is opened and the vote flag stays false.
        vote.findViewById(R.id.btnLater).performClick();
        assertFalse(vote.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(new AppPreferences(main).isUserVote());

        main = start();
        // The llRate row opens the store like Rate and also records the vote.
        ShadowDialog.getLatestDialog().findViewById(R.id.llRate).performClick();
        assertEquals(STORE_PAGE, shadowOf(main).getNextStartedActivity().getDataString());
        assertTrue(new AppPreferences(main).isUserVote());
    }

    @Test
    public void drawerLinksStartTheirIntentsAndTheHeaderShowsTheVersion() {
        // A browser, for the privacy policy page.
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
        // A browser activity with an http VIEW filter is registered so the policy link's intent
        // resolves and can be checked.
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, web);

        MainActivity main = start();
        NavigationView nav = main.findViewById(R.id.nav_view);
        // The header shows the version prefixed with v.
        assertEquals("v1.0", ((TextView) nav.getHeaderView(0).findViewById(R.id.tvVersion)).getText().toString());

        pick(main, R.id.nav_more_apps);
        assertEquals("market://search?q=pub:ExampleStudio", shadowOf(main).getNextStartedActivity().getDataString());
        pick(main, R.id.nav_rate_app);
        assertEquals(STORE_PAGE, shadowOf(main).getNextStartedActivity().getDataString());
        pick(main, R.id.nav_share_app);
        // Share goes through a chooser, so the send intent is read from its EXTRA_INTENT.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://play.google.com/store/apps/details?id=com.obriria.wallpaperclass"));
        pick(main, R.id.nav_policy);
        assertEquals("http://www.backgrounds-site.example/privacy-policy", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void removeAdsPurchaseLeavesTheAppUnpaid() {
        StoreBilling.asked.clear();
        MainActivity main = start();
        // The screen's billing helper stores what the store owns for the app: nothing.
        TestSupport.waitFor(() -> PreferenceManager.getDefaultSharedPreferences(main).contains("app_product_purchase"));
        // The owned-items query was made for in-app products.
        assertTrue(StoreBilling.asked.contains("getPurchases inapp"));
        assertFalse(new AppPreferences(main).isProductPurchase());

        pick(main, R.id.nav_remove_ads);
        Dialog premium = ShadowDialog.getLatestDialog();
        // Buying asks for a buy intent and closes the dialog, but no purchase completes, so the
        // flag stays false and the entry stays visible.
        premium.findViewById(R.id.btnPurchase).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(StoreBilling.asked.contains("getBuyIntent YOUR_REMOVE_ADS_PRODUCT_ID inapp"));
        assertFalse(premium.isShowing());
        assertFalse(new AppPreferences(main).isProductPurchase());
        NavigationView nav = main.findViewById(R.id.nav_view);
        assertTrue(nav.getMenu().findItem(R.id.nav_remove_ads).isVisible());
    }

    @Test
    public void premiumUsersSeeNeitherTheRemoveAdsEntryNorTheVotePrompt() {
        // Set before launch so MainActivity reads it during setup.
        new AppPreferences(RuntimeEnvironment.getApplication()).setProductPurchase(true);
        MainActivity main = start();
        // No dialog at all: the vote prompt is skipped for a buyer.
        assertNull(ShadowDialog.getLatestDialog());
        NavigationView nav = main.findViewById(R.id.nav_view);
        assertFalse(nav.getMenu().findItem(R.id.nav_remove_ads).isVisible());
    }
}
