/*
 * Checks Home's tab set and back handling, and that a stored Hindi choice adds an Info tab at the
 * end; each test runs with a backend started before it and stopped after.
 */
package com.zenvovo.helloindiaMalayalam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import collectionapp.Backend;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    Backend backend;

    @Before
    public void start() throws Exception {
        backend = StandIn.start();
    }

    @After
    public void stop() {
        backend.stop();
    }

    /**
     * Collects the texts of all tabs in order, so a test can compare them as one string.
     */
    static List<String> tabs(Home home) {
        TabLayout tabs = home.findViewById(R.id.sliding_tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++)
            titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        return titles;
    }

    @Test
    public void tabsAndBack() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        // With no language stored, Home shows these five tabs and no Info tab.
        assertEquals("[All Posts, Images, Videos, My Posts, Chats]", tabs(home).toString());
        // Home asks for storage permissions when it starts; the second permission in that request
        // is write access.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(home).getLastRequestedPermission().requestedPermissions[1]);
        ViewPager pager = home.findViewById(R.id.viewpager);
        // From the last tab, the first back press returns to the first tab and keeps Home open;
        // only a back press on the first tab finishes it.
        pager.setCurrentItem(4);
        home.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void infoTabForHindi() {
        RuntimeEnvironment.getApplication().getSharedPreferences("sp_userinfo", Context.MODE_PRIVATE)
                .edit().putString("lang", "Hindi").commit();
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        assertEquals("Info", tabs(home).get(tabs(home).size() - 1));
    }
}
