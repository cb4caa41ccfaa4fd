/*
 * Runs the app's views under Robolectric. The first test logs into a local test server, opens the
 * settings tab and checks that a MyExpandView group opens and closes its rows. It then seeds dated
 * files on external storage, opens the file screen and checks the three lists, the tab titles, and
 * that TabPagerIndicator and the ViewPager follow each other. The second test puts a MySpinner in
 * a bare Activity and checks when a selection is reported again. The static helpers at the end
 * read row text, create dated empty files, search the view tree, and read tab titles and the
 * highlighted tab.
 */
package com.jaltatix.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltatix.AppHost;
import com.jaltatix.MainView;
import com.jaltatix.PocService;
import com.jaltatix.R;
import com.jaltatix.server.PocServer;
import com.jaltatix.util.AndroidUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** What the app's own views add to Android's, as the jobs use them. */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    /** Settings page: a group header opens and closes its rows (MyExpandView); the file screen's tabs follow the pager (TabPagerIndicator). */
    @Test
    public void settingGroupsExpandAndFileTabsFollowThePager() throws Exception {
        // The server is stopped in the finally block, so it is stopped even when an assertion
        // fails part way through.
        PocServer server = AppHost.server();
        try {
            MainView mainView = AppHost.start();
            AppHost.login(mainView, "127.0.0.1", "alice", "alice1");
            // Fails unless the service state becomes 2 before AppHost.until gives up (limit 5000);
            // every later step needs the logged-in screen, so a failed login stops the test here
            // rather than on a missing view.
            assertTrue(AppHost.until(() -> PocService.Self.GetCurrentState() == 2, 5000));
            // Clicking LinearLayout_tab4 brings up the settings page searched next; each
            // AppHost.run after a click gives the UI time to act on it before anything is checked.
            mainView.findViewById(R.id.LinearLayout_tab4).performClick();
            AppHost.run(300);

            // findExpandView returns the first MyExpandView found depth-first from the decor view,
            // so with several groups only the first is tested; a null result fails on the next
            // line with NullPointerException.
            MyExpandView groups = findExpandView(mainView.getWindow().getDecorView());
            // The group must hold its header at child 0 and an ExpandLayout of rows at child 1;
            // the cast fails if that order changes.
            View header = groups.getChildAt(0);
            ExpandLayout rows = (ExpandLayout) groups.getChildAt(1);
            assertTrue(header.isShown() && rows.getChildCount() > 0);
            // isShown is false while the ExpandLayout or any of its ancestors is not visible, so
            // this proves the rows start collapsed.
            assertFalse(rows.isShown());
            // The first click must expand and the second must collapse again, so the header is
            // checked to toggle, not only to open.
            header.performClick();
            AppHost.run(500);
            assertTrue(rows.isShown() && rows.getChildAt(0).isShown());
            header.performClick();
            AppHost.run(500);
            assertFalse(rows.isShown());

            // The file screen (MainView.openFile): video, picture and voice tabs over one pager,
            // each listing its kind of file (MediaFile by extension), newest first.
            File root = AndroidUtil.getExternalStorageDirectory(mainView);
            // All files share one timestamp, except that old.mp4 is 60000 ms older, which fixes
            // the expected order new then old. The video folder gets three files but only two may
            // be listed, because new.MP4 (upper-case extension) counts and notes.txt does not.
            // Pictures give 1, because new.mp4.png is excluded, and audio gives 1.
            long now = System.currentTimeMillis();
            file(new File(root, "JaltatixVideo/old.mp4"), now - 60000);
            file(new File(root, "JaltatixVideo/new.MP4"), now);
            file(new File(root, "JaltatixVideo/notes.txt"), now);
            file(new File(root, "JaltatixPicture/new.mp4.png"), now); // a video's preview picture is not listed
            file(new File(root, "JaltatixPicture/photo.jpg"), now);
            file(new File(root, "JaltatixAudio/voice.amr"), now);
            mainView.openFile(null);
            // The wait checks the adapter count, not just that the view exists, so the assertions
            // below do not run before the list is filled.
            assertTrue(AppHost.until(() -> mainView.findViewById(R.id.ListView_video) != null
                    && ((ListView) mainView.findViewById(R.id.ListView_video)).getAdapter().getCount() == 2, 3000));
            ListView videos = mainView.findViewById(R.id.ListView_video);
            // name builds each row through the adapter, so this checks the adapter's order, "new"
            // (now) before "old" (now - 60000), and that the shown name drops the extension.
            assertEquals("new", name(videos, 0));
            assertEquals("old", name(videos, 1));
            assertEquals(1, ((GridView) mainView.findViewById(R.id.GridView_photo)).getAdapter().getCount());
            assertEquals(1, ((ListView) mainView.findViewById(R.id.ListView_audio)).getAdapter().getCount());
            TabPagerIndicator indicator = mainView.findViewById(R.id.pagerIndicator);
            ViewPager pager = mainView.findViewById(R.id.viewPager);
            assertTrue(indicator.isShown());
            // The indicator's first child is taken as the row of tab views; titles casts each
            // child to TextView.
            ViewGroup tabs = (ViewGroup) indicator.getChildAt(0);
            // List.toString joins the titles as "[a, b, c]", so this checks the three titles and
            // their order: video, picture, voice.
            assertEquals("[" + mainView.getString(R.string.Video) + ", " + mainView.getString(R.string.Picture) + ", "
                    + mainView.getString(R.string.voice) + "]", titles(tabs).toString());
            assertEquals(0, selected(tabs));
            tabs.getChildAt(2).performClick(); // tapping a tab turns the pager
            AppHost.run(300);
            assertEquals(2, pager.getCurrentItem());
            assertEquals(2, selected(tabs));
            pager.setCurrentItem(1); // swiping the pager moves the tab highlight
            AppHost.run(300);
            assertEquals(1, selected(tabs));
        } finally {
            server.stop();
        }
    }

    /** Map page's user list: with repeat monitoring, choosing the already chosen user is reported again; the drop-down flag tells a person's choice from the code's. */
    @Test
    public void spinnerReportsARepeatedSelection() {
        // A bare Activity built by Robolectric's setup hosts the spinner, so this test needs no
        // login or server.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MySpinner spinner = new MySpinner(activity);
        activity.setContentView(spinner);
        spinner.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, new String[]{"alice", "bob", "carol"}));
        final List<Integer> reported = new ArrayList<>();
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                reported.add(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spinner.setSelection(1);
        // The selection is reported through the main looper, hence the idle; only the last report
        // is checked, so any earlier report does not matter.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(1, (int) reported.get(reported.size() - 1));
        // A repeated choice is reported again only with repeat monitoring. (setSelection(int, boolean):
        // Robolectric's shadow of setSelection(int) re-reports an unchanged position by itself.)
        reported.clear();
        spinner.setSelection(1, false);
        assertEquals("[]", reported.toString());
        // Before this, setSelection(1, false) on the current position reported nothing. After it,
        // the same call reports 1 at once, with no looper idle, so MySpinner makes the repeat
        // report synchronously.
        spinner.setRepeatMonitor(true);
        spinner.setSelection(1, false);
        assertEquals("[1]", reported.toString());
        // Idling and then clearing drops anything still queued from the repeat before the real
        // change is tested.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        reported.clear();
        // With repeat monitoring still on, a real change must come out as exactly one 2 after
        // idling, not once from Android and again from MySpinner.
        spinner.setSelection(2, false);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals("a change is reported once, by Android", "[2]", reported.toString());

        assertFalse(spinner.isDropDownMenuShown());
        // Only the flag turning on through performClick is checked here.
        spinner.performClick();
        assertTrue(spinner.isDropDownMenuShown());
    }

    /**
     * Asks the adapter for a fresh row (convertView null) at position and reads its file-name
     * TextView; fails with NullPointerException if the row has no R.id.TextView_file_name.
     */
    private static String name(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.TextView_file_name)).getText().toString();
    }

    /**
     * Creates any missing parent folders and an empty file by opening and closing a stream, then
     * sets the modified time that the listing is ordered by.
     */
    private static void file(File f, long modified) throws Exception {
        f.getParentFile().mkdirs();
        new FileOutputStream(f).close();
        f.setLastModified(modified);
    }

    /**
     * Depth-first, children in index order; returns the first match, or null when the tree holds
     * none.
     */
    private static MyExpandView findExpandView(View v) {
        if (v instanceof MyExpandView) return (MyExpandView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                MyExpandView found = findExpandView(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static List<String> titles(ViewGroup tabs) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) list.add(((TextView) tabs.getChildAt(i)).getText().toString());
        return list;
    }

    /**
     * Index of the first selected child, or -1 when none is selected.
     */
    private static int selected(ViewGroup tabs) {
        for (int i = 0; i < tabs.getChildCount(); i++) if (tabs.getChildAt(i).isSelected()) return i;
        return -1;
    }
}
