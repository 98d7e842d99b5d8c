/*
 * Drives the ad library end to end from a bare Robolectric activity, checking both what its
 * screens show and which events reach the ad server. setUp clears the static AdCache fields and
 * the server's event log before each test, so every test starts with no ads, callback, theme or
 * cached icons. load() runs init and waits for its background work until every ad has an icon
 * cached. seen and waitSeen match logged events by their JSON field/value text. open() turns the
 * next intent the host started into a built screen, so a test must call a show method before open.
 * Installed packages are set through the shadow package manager, which is how ad filtering and the
 * install watch are exercised.
 */
package com.evrarel.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obriria.wallpaperclass.TestSupport;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import activities.InterstitialActivity;
import activities.InterstitialCustomActivity;
import activities.ListActivity;
import cache.AdCache;
import dialogs.AlertDialogPrivacy;
import events.InstallAppService;
import objects.AdObject;
import prefs.AdPreferences;
import stubs.StubServer;

/** The ad library as an app calls it, from a plain activity; the ad server is the stand-in's (HTTPS). */
@RunWith(RobolectricTestRunner.class)
public class EvraRelTest {

    /**
     * The plain activity every ad call is made from; it is rebuilt for each test so intents and
     * services started in one test are not read in another.
     */
    private Activity host;
    /**
     * Collects the flag each close callback receives, in call order; tests compare the whole list,
     * e.g. [true, true, true] when no ad was there to show.
     */
    private final List<Boolean> closes = new ArrayList<>();

    @BeforeClass
    public static void server() {
        // Started once for the class, ahead of any test that calls init or waits on reported
        // events.
        TestSupport.startServer();
    }

    @Before
    public void setUp() {
        // AdCache keeps its state in static fields that outlive a test, so each one is cleared
        // below; otherwise a test could see ads, a theme or icons loaded by an earlier one.
        host = Robolectric.buildActivity(Activity.class).setup().get();
        AdCache.ads = null;
        AdCache.callback = null;
        AdCache.theme = null;
        AdCache.getBitmapHashMap().clear();
        // Clearing the log keeps seen() counts local to the test, so waitSeen(1, ...) means
        // exactly one event from this test.
        StubServer.clearStatistics();
    }

    private void load() {
        // Cleared first so the wait below cannot pass on ads left by an earlier load; one test
        // calls load twice.
        AdCache.ads = null;
        // The developer id, maturity and category passed here are the values the first test
        // expects the server to receive.
        EvraRel.init(host, "dev1", EvraRel.MATURITY_MEDIUM, EvraRel.GAME, null);
        // Init finishes off the test thread, so this waits until the ad list is set and the bitmap
        // map holds at least one entry per ad, e.g. 2 ads need 2 icons.
        TestSupport.waitFor(() -> AdCache.ads != null && AdCache.getBitmapHashMap().size() >= AdCache.ads.size());
    }

    private void install(String name) {
        PackageInfo info = new PackageInfo();
        // Package names follow com.example.<name>, matching the ads' package names, so installing
        // gametwo makes that ad count as installed.
        info.packageName = "com.example." + name;
        shadowOf(host.getPackageManager()).installPackage(info);
    }

    /** Events the ad server got that carry all the given field/value pairs. */
    private static long seen(String... fields) {
        // Fields must alternate name, value; each logged line is matched as raw text, so a pair
        // only counts when its value was sent as a quoted JSON string.
        return StubServer.statistics().stream().filter(line -> {
            for (int i = 0; i < fields.length; i += 2) {
                if (!line.contains("\"" + fields[i] + "\":\"" + fields[i + 1] + "\"")) {
                    return false;
                }
            }
            return true;
        }).count();
    }

    private static void waitSeen(int count, String keyCode, String game, String type) {
        // Waits for an exact count rather than at least, so a second identical report would keep
        // the condition from ever being true.
        TestSupport.waitFor(() -> seen("key_code", keyCode, "package_name", "com.example." + game, "type", type) == count);
    }

    private <T extends Activity> T open(Class<T> screen) {
        // Consumes the next started intent, checks it targets the expected screen, then builds
        // that screen from the same intent so its extras reach onCreate.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The store page was opened, then the click is reported and the install watch started. */
    private static void assertStoreAndWatch(Activity from, String game, String type) {
        // The store page is read first, then the click event, then the install watch service with
        // the ad's package name as its extra.
        assertEquals("market://details?id=com.example." + game, shadowOf(from).getNextStartedActivity().getDataString());
        waitSeen(1, "click", game, type);
        Intent watch = shadowOf(from).getNextStartedService();
        assertEquals(InstallAppService.class.getName(), watch.getComponent().getClassName());
        assertEquals("com.example." + game, watch.getStringExtra("package_name"));
    }

    @Test
    public void initAsksTheServerAndKeepsTheAdsNotInstalledWithTheirIcons() {
        // The SIM country is given in lower case; the FR assertions below show it stored
        // upper-cased.
        shadowOf(host.getSystemService(TelephonyManager.class)).setSimCountryIso("fr");
        install("gametwo");
        // An icon stored by an earlier init is reused as it is.
        new AdPreferences(host).putBitmap("gamethree.png", Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        load();
        // Exactly one ad request, carrying the developer id, category and maturity given to init.
        assertEquals(1, seen("key_code", "get_advertising_ads", "id_developer", "dev1", "app_category", EvraRel.GAME,
                "app_maturity", EvraRel.MATURITY_MEDIUM));
        assertEquals("FR", AdCache.country);
        assertEquals("FR", new AdPreferences(host).getCountry());
        List<String> packages = new ArrayList<>();
        for (AdObject ad : AdCache.ads) {
            packages.add(ad.getPackageName());
            assertEquals("FR", ad.getCountry());
        }
        // gametwo is installed, so only gameone and gamethree are kept, in this order.
        assertEquals(Arrays.asList("com.example.gameone", "com.example.gamethree"), packages);
        // gameone had no stored icon, so init both saved it to preferences and put it in the
        // memory cache.
        assertNotNull(new AdPreferences(host).getBitmap("gameone.png"));
        assertNotNull(AdCache.getBitmapHashMap().get("gameone.png"));
        assertEquals(1, AdCache.getBitmapHashMap().get("gamethree.png").getWidth());
    }

    @Test
    public void countryComesFromTheLocaleWithoutSimAndStaysWhileCollectionIsOff() {
        // The default locale is process wide; with no SIM country set, init takes DE from it.
        Locale.setDefault(Locale.GERMANY);
        load();
        assertEquals("DE", AdCache.country);
        // With collection off, the second init below keeps the stored DE even though the SIM now
        // says fr.
        new AdPreferences(host).setCollectData(false);
        shadowOf(host.getSystemService(TelephonyManager.class)).setSimCountryIso("fr");
        load();
        assertEquals("DE", AdCache.country);
        assertEquals("DE", new AdPreferences(host).getCountry());
    }

    @Test
    public void interstitialShowsTheNextAdReportsItAndOpensTheStore() {
        load();
        // closes::add records the flag the interstitial passes back when it closes.
        EvraRel.showInterstitial(host, closes::add);
        InterstitialActivity ad = open(InterstitialActivity.class);
        assertEquals("Game One", text(ad, R.id.tvAppTitle));
        assertEquals("Stack the blocks and clear the rows.", text(ad, R.id.tvDescription));
        assertNotNull(((ImageView) ad.findViewById(R.id.ivIconHd)).getDrawable());
        // The interstitial's impression is reported with type 1.
        waitSeen(1, "impression", "gameone", "1");

        ad.findViewById(R.id.llClickInstall).performClick();
        assertStoreAndWatch(ad, "gameone", "1");

        // Closing after an ad was shown finishes the screen and passes false.
        ad.findViewById(R.id.ivClose).performClick();
        assertTrue(ad.isFinishing());
        assertEquals(Arrays.asList(false), closes);

        // gametwo is installed only after load, yet the next interstitial shows Game Three rather
        // than it.
        install("gametwo");
        EvraRel.showInterstitial(host);
        assertEquals("Game Three", text(open(InterstitialActivity.class), R.id.tvAppTitle));
    }

    @Test
    public void privacyDialogShowsCollectionAndTurnsItOff() {
        load();
        EvraRel.showInterstitial(host);
        InterstitialActivity ad = open(InterstitialActivity.class);
        ad.findViewById(R.id.ivInfo).performClick();
        // The dialog is posted to the main looper, so the looper is idled before getLatestDialog
        // can find it.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String state = ((TextView) dialog.findViewById(R.id.tvEnableData)).getText().toString();
        // While collection is on, the status text ends with the enable string.
        assertTrue(state.endsWith(ad.getString(R.string.gap_enable_90567)));

        // The button turns collection off in AdPreferences and dismisses the dialog.
        dialog.findViewById(R.id.btnSopCollectData).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(new AdPreferences(ad).grantedCollectData());

        // Off: the info button opens nothing, and the dialog itself says so without the button.
        ShadowDialog.reset();
        // ShadowDialog was reset, so a null latest dialog means this tap opened none.
        ad.findViewById(R.id.ivInfo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        // Shown directly, since the info button no longer opens it, to check its off state.
        new AlertDialogPrivacy().show(ad.getFragmentManager(), "");
        shadowOf(Looper.getMainLooper()).idle();
        dialog = ShadowDialog.getLatestDialog();
        state = ((TextView) dialog.findViewById(R.id.tvEnableData)).getText().toString();
        assertTrue(state.endsWith(ad.getString(R.string.gap_disable_90567)));
        // With collection off the button is hidden but keeps its space: INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.btnSopCollectData).getVisibility());
    }

    @Test
    public void eachScreenTellsTheCallbackWhetherItClosedForWantOfAnAd() {
        // An empty, non-null ad list leaves nothing to show, so each screen finishes at once and
        // reports true.
        AdCache.ads = new ArrayList<>();
        EvraRel.showInterstitial(host, closes::add);
        assertTrue(open(InterstitialActivity.class).isFinishing());
        EvraRel.showCustomInterstitial(host, R.layout.gap_ai, 1, closes::add);
        assertTrue(open(InterstitialCustomActivity.class).isFinishing());
        EvraRel.showList(host, closes::add);
        assertTrue(open(ListActivity.class).isFinishing());
        // One flag per screen, in the order the screens were opened.
        assertEquals(Arrays.asList(true, true, true), closes);

        closes.clear();
        load();
        EvraRel.showInterstitial(host, closes::add);
        // After a real load, leaving each screen with back reports false.
        open(InterstitialActivity.class).onBackPressed();
        EvraRel.showCustomInterstitial(host, R.layout.gap_ai, 1, closes::add);
        open(InterstitialCustomActivity.class).onBackPressed();
        EvraRel.showList(host, closes::add);
        open(ListActivity.class).onBackPressed();
        assertEquals(Arrays.asList(false, false, false), closes);
    }

    @Test
    public void customInterstitialUsesTheCallersLayoutAndStyle() {
        load();
        // With the caller's gap_ai layout and style 0, the title below is drawn in gap_white_1001.
        EvraRel.showCustomInterstitial(host, R.layout.gap_ai, 0);
        InterstitialCustomActivity ad = open(InterstitialCustomActivity.class);
        assertEquals("Game One", text(ad, R.id.tvAppTitle));
        assertEquals(ad.getColor(R.color.gap_white_1001), ((TextView) ad.findViewById(R.id.tvAppTitle)).getCurrentTextColor());
        waitSeen(1, "impression", "gameone", "1");
        ad.findViewById(R.id.llClickInstall).performClick();
        // The custom screen reports its impression and click under the same type 1 as the plain
        // interstitial.
        assertStoreAndWatch(ad, "gameone", "1");
    }

    @Test
    public void listShowsTheAdsNotInstalledInTheTheme() {
        install("gametwo");
        load();
        // Set on the cache after load and before showList, so the list reads it when it is built.
        AdCache.theme = EvraRel.THEME_COLOR_STYLE_BLACK;
        EvraRel.showList(host);
        ListActivity list = open(ListActivity.class);
        ListView rows = list.findViewById(R.id.lvAds);
        // Two rows: gameone and gamethree, since gametwo is installed.
        assertEquals(2, rows.getAdapter().getCount());
        // Row 1 is built through the adapter with no recycled view, then checked for name and
        // colour.
        View row = rows.getAdapter().getView(1, null, rows);
        TextView name = row.findViewById(R.id.tvAdName);
        assertEquals("Game Three", name.getText().toString());
        // The black theme gives white row text.
        assertEquals(list.getColor(R.color.gap_white_1001), name.getCurrentTextColor());
        // Each ad shown in the list is reported as an impression of type 4.
        waitSeen(1, "impression", "gameone", "4");
        waitSeen(1, "impression", "gamethree", "4");
        // Clicking row 1 opens gamethree's store page and reports the click as type 4.
        rows.performItemClick(row, 1, 1);
        assertStoreAndWatch(list, "gamethree", "4");
    }

    @Test
    public void bannerGoesToTheStoreAndRandomAdsRotate() {
        load();
        // The banner opens no screen: it goes straight from the host to the first ad's store page,
        // reported as type 3.
        EvraRel.bannerDirectToStore(host);
        assertStoreAndWatch(host, "gameone", "3");

        // Successive random ads run interstitial, list, custom, then interstitial again; the order
        // is checked exactly.
        for (Class<?> screen : Arrays.asList(InterstitialActivity.class, ListActivity.class,
                InterstitialCustomActivity.class, InterstitialActivity.class)) {
            EvraRel.showRandomAd(host, R.layout.gap_ai, 0);
            assertEquals(screen.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        }
    }

    private InstallAppService watch() {
        // Builds the watch as a click on gameone would start it, for country FR and type 1.
        Intent intent = new Intent(host, InstallAppService.class).putExtra("package_name", "com.example.gameone")
                .putExtra("platform", "android").putExtra("country_code", "FR").putExtra("type", "1");
        // Runs onCreate and onStartCommand with no flags and start id 1.
        return Robolectric.buildService(InstallAppService.class, intent).create().startCommand(0, 1).get();
    }

    @Test
    public void installWatchReportsTheInstallOnceAndStops() {
        InstallAppService service = watch();
        // Five seconds with the package absent: the service keeps watching.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(shadowOf(service).isStoppedBySelf());
        install("gameone");
        // Once the package is installed, the next five seconds are enough for the service to
        // notice, stop itself and report one install.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(shadowOf(service).isStoppedBySelf());
        waitSeen(1, "install", "gameone", "1");
    }

    @Test
    public void installWatchGivesUpAfterFiveMinutes() {
        InstallAppService service = watch();
        // The watch gives up at exactly 300 seconds: still running at 299, stopped one second
        // later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(299));
        assertFalse(shadowOf(service).isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shadowOf(service).isStoppedBySelf());
        install("gameone");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // An install after the watch stopped is never reported.
        assertEquals(0, seen("key_code", "install"));
    }
}
