/*
 * Launches the main tab activity against the content server and walks its five tabs. For each tab
 * it checks the label and icon, which activity the tab hosts, and that this activity's parent is
 * the main host. The first tab is a group whose current child is the newest-rings list, and the
 * last tab is a group that opens on the music library list.
 */
package solrano.ring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import solrano.ring.host.Host;
import stub.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void launcherOpensFiveTabsWithTheNewestListAsAChildOfTheHotGroup() {
		// The server is started before the activity is built, so the newest list has rings to
		// load.
		ContentServer.start();
		MyTabHostAct main = Robolectric.buildActivity(MyTabHostAct.class).setup().get();
		TabHost tabHost = (TabHost) main.findViewById(android.R.id.tabhost);

		assertEquals(5, tabHost.getTabWidget().getTabCount());
		String[] titles = new String[5];
		for (int i = 0; i < 5; i++) {
			titles[i] = ((TextView) tabHost.getTabWidget().getChildTabViewAt(i).findViewById(R.id.tabText))
					.getText().toString();
			// A non-null background shows that each tab has an icon.
			assertNotNull(((ImageView) tabHost.getTabWidget().getChildTabViewAt(i).findViewById(R.id.tabImage))
					.getBackground());
		}
		assertEquals(Arrays.asList("热门", "专题", "搜索", "分类", "音乐库"), Arrays.asList(titles));

		MySubTabHostAct hot = (MySubTabHostAct) Host.current(main);
		assertSame(main, hot.getParent());
		Activity newest = Host.current(hot);
		assertTrue(newest instanceof PhoneRingDownloadAct);
		assertSame(hot, newest.getParent());
		// The test waits until a list with rows appears in the newest screen.
		Host.waitFor("the newest rings", () -> Host.listWithRows(newest.getWindow().getDecorView()) != null);

		Class<?>[] screens = { TopicListAct.class, SearchAct.class, TableAct.class, DownloadMgrSubTabHostAct.class };
		for (int i = 1; i < 5; i++) {
			tabHost.setCurrentTab(i);
			// A condition that is always true lets the tab switch's pending work run.
			Host.waitFor("tab " + i, () -> true);
			Activity screen = Host.current(main);
			assertEquals(screens[i - 1], screen.getClass());
			assertSame(main, screen.getParent());
		}
		// The library group opens on its first sub-tab, which is PhoneRingDownloadMgrAct with flag
		// 0.
		Activity library = Host.current((ActivityGroup) Host.current(main));
		assertTrue(library instanceof PhoneRingDownloadMgrAct);
	}
}
