package com.jaltatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.support.v4.view.ViewPager;

import com.jaltatix.server.PocServer;
import com.jaltatix.util.AndroidUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The skins' layouts hold the view classes the managers cast their looked-up views to.
 * The skins share one file of each layout (the others are aliases in res/values/layouts.xml), so
 * the app is started under one skin, SkinType 1 (_black), logs in and visits every main tab.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
    private PocServer server;

    @Before
    public void startServer() throws Exception {
        server = AppHost.server();
    }

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    /** Starts under the black skin, logs in and taps each main tab: each tab's page comes to the front. */
    @Test
    public void blackSkin() {
        AndroidUtil.saveSharedPreferences(RuntimeEnvironment.getApplication(), "SkinType", 1);
        MainView mainView = AppHost.start();
        assertTrue(mainView.findViewById(R.id.LoginBtn).isShown());
        AppHost.login(mainView, "127.0.0.1", "alice", "alice1");
        assertTrue(AppHost.until(() -> PocService.Self.GetCurrentState() == 2 && mainView.findViewById(R.id.RelativeLayout_main).isShown(), 5000));
        ViewPager pager = mainView.findViewById(R.id.ViewPager_main);
        int page = 0;
        for (int tab : new int[]{R.id.LinearLayout_tab2, R.id.FrameLayout_tab3, R.id.LinearLayout_tab4, R.id.LinearLayout_tab1}) {
            View v = mainView.findViewById(tab);
            if (!v.isShown()) continue;
            v.performClick();
            AppHost.run(300);
            page = tab == R.id.LinearLayout_tab1 ? 0 : page + 1;
            assertEquals(page, pager.getCurrentItem());
        }
        assertTrue(page == 0 && pager.getAdapter().getCount() == 4);
        View groupPage = mainView.getGroupManager().getView();
        assertTrue(AppHost.texts(groupPage).contains("Operations"));
        // Tapping the active group lists its members with the skin's row layout.
        ListView list = groupPage.findViewById(R.id.UserListView);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppHost.texts(list.getChildAt(i)).startsWith("Operations")) list.performItemClick(list.getChildAt(i), i, i);
        }
        assertTrue(AppHost.until(() -> AppHost.texts(groupPage).contains("Carol"), 3000));
    }
}
