/*
 * Builds the main activity against the stub server, which is started once for the class, and
 * checks that its tab strip holds exactly two tabs, labelled by the most-downloaded and favorites
 * strings in that order.
 */
package com.obriria.wallpaperclass;

import static org.junit.Assert.assertEquals;

import android.support.design.widget.TabLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    @Test
    public void startsWithTheFeedAndFavoritesTabs() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals(activity.getString(R.string.cat_most_downloaded), tabs.getTabAt(0).getText());
        assertEquals(activity.getString(R.string.favorites), tabs.getTabAt(1).getText());
    }
}
