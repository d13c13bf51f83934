/*
 * Robolectric tests for launcher tabs 1 to 3 (专题, 搜索, 分类) and the ring lists each one opens,
 * checked against the stub server's catalogue. The topic helpers read titles straight from the
 * topic list's adapter and compare them with slices of catalogue.topics. Page mode is turned on by
 * writing loadingType 2 before a tab is opened. The category tests swap or remove catalogue
 * entries, then restore them in finally once the grid has read its data, so later tests see the
 * catalogue unchanged.
 */
package solrano.ring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static solrano.ring.host.Host.click;
import static solrano.ring.host.Host.clickToast;
import static solrano.ring.host.Host.launchStarted;
import static solrano.ring.host.Host.shown;
import static solrano.ring.host.Host.tab;
import static solrano.ring.host.Host.titles;
import static solrano.ring.host.Host.titlesOf;
import static solrano.ring.host.Host.view;
import static solrano.ring.host.Host.waitRows;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.app.common.utils.UPreference;
import com.app.common.view.TitleBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import solrano.ring.host.Host;
import solrano.ring.view.MyDialog;
import stub.server.Catalogue;
import stub.server.ContentServer;

/** Jobs 6 (topic list), 8, 9 and 10: 专题, 搜索 and 分类 and the ring lists they open. */
@RunWith(RobolectricTestRunner.class)
public class TopicSearchCategoryTest {

	private Catalogue catalogue;

	@Before
	public void setUp() {
		// Starts the server and keeps its catalogue as the source of every expected list.
		catalogue = ContentServer.start().catalogue();
	}

	/** The topic titles the topic list shows. */
	private static List<String> topicRows(Activity screen) {
		// Returns an empty list while the adapter is null, so a wait simply keeps polling.
		List<String> out = new ArrayList<String>();
		ListView list = (ListView) screen.findViewById(R.id.ztListView);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// Only String items are taken as topic titles; any other kind of item is left out.
			if (adapter.getItem(i) instanceof String) {
				out.add((String) adapter.getItem(i));
			}
		}
		return out;
	}

	private List<String> topicsOf(int from, int to) {
		List<String> out = new ArrayList<String>();
		// The end is clipped to the catalogue's size; with 12 topics, topicsOf(10, 20) yields only
		// indices 10 and 11.
		for (int i = from; i < Math.min(to, catalogue.topics.size()); i++) {
			out.add(catalogue.topics.get(i).title);
		}
		return out;
	}

	private static void waitTopics(Activity screen, List<String> expected) {
		// Polls until the list's titles equal the expected ones, in the same order.
		Host.waitFor("topics " + expected, () -> expected.equals(topicRows(screen)));
	}

	private static TitleBar titleBar(Activity screen) {
		return (TitleBar) screen.findViewById(R.id.titlebar);
	}

	@Test
	public void topicsAppendRefreshAndOpenATopicWithItsPagedRings() throws Exception {
		Activity topics = tab(1);
		assertTrue(topics instanceof TopicListAct);
		assertEquals("专题推荐", titleBar(topics).mButtonLeft.getText().toString());
		waitTopics(topics, topicsOf(0, 10));
		// With 12 topics, the second load adds only two.
		click(topics, "点击加载更多");
		waitTopics(topics, topicsOf(0, 12));
		assertEquals(12, catalogue.topics.size());
		clickToast(topics, "点击加载更多", "当前已经是最后一页！");
		// After the last page the footer is removed; the refresh below puts it back.
		assertEquals(0, ((ListView) topics.findViewById(R.id.ztListView)).getFooterViewsCount());
		titleBar(topics).mButtonRight.performClick();
		waitTopics(topics, topicsOf(0, 10));
		view(topics, "点击加载更多"); // the refresh puts the footer back

		Catalogue.Topic t = catalogue.topics.get(0);
		// Opening a topic starts PhoneRingDownloadByTopicAct, titled with the topic and listing
		// its rings ten at a time.
		Host.clickItem((ListView) topics.findViewById(R.id.ztListView), t.title);
		Activity rings = launchStarted();
		assertTrue(rings instanceof PhoneRingDownloadByTopicAct);
		assertEquals(t.title, titleBar(rings).mButtonLeft.getText().toString());
		List<Catalogue.Ring> all = catalogue.byTopic(t.id);
		waitRows(rings, titlesOf(all, 0, 10));
		click(rings, "点击加载更多");
		waitRows(rings, titlesOf(all, 0, 20));
		assertTrue(all.size() > 10);
		// The title bar's right button closes the ring list.
		titleBar(rings).mButtonRight.performClick();
		assertTrue(rings.isFinishing());
	}

	@Test
	public void topicListInPageModeWithItsPageButtonsAndJumpBox() {
		// Page mode is set before the tab is created, so the screen starts in it.
		UPreference.putInt(RuntimeEnvironment.getApplication(), "loadingType", 2);
		Activity topics = tab(1);
		waitTopics(topics, topicsOf(0, 10));
		// Twelve topics at ten a page make two pages.
		view(topics, "第1页/共2页");
		click(topics, "下一页");
		waitTopics(topics, topicsOf(10, 20));
		view(topics, "第2页/共2页");
		clickToast(topics, "下一页", "当前已是最后一页");
		EditText box = (EditText) topics.findViewById(R.id.editText);
		// Empty input, a non-digit, 3 past the two pages, and −1 below 1, each paired with its
		// toast.
		String[][] entries = { { "", "请输入跳转页数" }, { "一", "请正确输入跳转页数" }, { "3", "请输入小于总页数的数值" },
				{ "-1", "请输入大于0的页数值" } };
		for (String[] e : entries) {
			box.setText(e[0]);
			clickToast(topics, "跳转", e[1]);
		}
		box.setText("1");
		click(topics, "跳转");
		waitTopics(topics, topicsOf(0, 10));
		view(topics, "第1页/共2页");
		clickToast(topics, "上一页", "当前已是第一页");
	}

	/** The hot keyword cells, row by row. */
	private static List<List<String>> keyRows(SearchAct search) {
		List<List<String>> rows = new ArrayList<List<String>>();
		// Each child of searchKeys is one row of keyword cells.
		for (int i = 0; i < search.searchKeys.getChildCount(); i++) {
			rows.add(Host.texts(search.searchKeys.getChildAt(i)));
		}
		return rows;
	}

	@Test
	public void hotKeywordsLaidOutReshuffledAndSearchedOnTap() throws Exception {
		SearchAct search = (SearchAct) tab(2);
		Host.waitFor("the hot keywords", () -> search.refreshSerchKeysButton.getVisibility() == View.VISIBLE);
		assertEquals("热门关键字", search.searchResultText.getText().toString());
		List<List<String>> rows = keyRows(search);
		// Five rows of 2, 3, 1, 2 and 3 cells make 11 cells, and all of them must be distinct
		// words.
		int[] sizes = { 2, 3, 1, 2, 3 };
		List<String> words = new ArrayList<String>();
		for (int i = 0; i < 5; i++) {
			assertEquals(sizes[i], rows.get(i).size());
			for (String w : rows.get(i)) {
				// Words of at most five characters everywhere except row 2, the single-cell row.
				assertTrue(w, i == 2 || w.length() <= 5);
				words.add(w);
			}
		}
		assertEquals(11, words.stream().distinct().count());
		for (Catalogue.Keyword k : catalogue.keywords) {
			assertTrue(k.word.length() <= 5);
		}

		List<List<String>> before = keyRows(search);
		// A reshuffle can come out the same, so 换一换 is pressed up to 20 times until the layout
		// differs.
		for (int i = 0; i < 20 && before.equals(keyRows(search)); i++) {
			click(search, "换一换");
		}
		assertNotEquals(before, keyRows(search));

		ShadowToast.reset();
		// A blank keyword gives a toast and starts no activity.
		search.searchBar.keyWord.setText(" ");
		click(search, "搜索");
		assertEquals("请先输入搜索关键字", Host.toast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		TextView cell = (TextView) ((ViewGroup) search.searchKeys.getChildAt(0)).getChildAt(0);
		String word = cell.getText().toString();
		cell.performClick();
		Activity result = launchStarted();
		assertTrue(result instanceof PhoneRingDownloadBySearchAct);
		// The second argument of search is the format filter: 0 goes with 全部 and 2 with WAV in
		// these tests.
		String label = "搜索\"" + word + "\"结果 共" + catalogue.search(word, 0).size() + "首";
		Host.waitFor(label, () -> shown(result).contains(label));
	}

	@Test
	public void searchResultsFilteredByFormatSearchedAgainAndClosed() throws Exception {
		SearchAct search = (SearchAct) tab(2);
		search.searchBar.keyWord.setText("爱");
		click(search, "搜索");
		PhoneRingDownloadBySearchAct result = (PhoneRingDownloadBySearchAct) launchStarted();
		List<Catalogue.Ring> all = catalogue.search("爱", 0);
		waitRows(result, titlesOf(all, 0, 10));
		view(result, "搜索\"爱\"结果 共" + all.size() + "首");
		click(result, "点击加载更多");
		waitRows(result, titlesOf(all, 0, 20));
		clickToast(result, "点击加载更多", "当前已经是最后一页！");
		// After the last page the footer is removed.
		assertEquals(0, result.listView.getFooterViewsCount());

		// 选择格式: 全部 and the server's formats; WAV keeps the WAV rings (and the footer is back)
		click(result, "选择格式");
		Host.waitFor("the format dialog", () -> Host.dialog() instanceof MyDialog && Host.dialog().isShowing());
		ListView formats = ((MyDialog) Host.dialog()).getListView();
		// Expected dialog rows: 全部 first, then one row per server format, each with a single text.
		List<List<String>> expected = new ArrayList<List<String>>();
		expected.add(List.of("全部"));
		for (Catalogue.Format f : catalogue.formats) {
			expected.add(List.of(f.name));
		}
		assertEquals(expected, Host.rows(formats));
		Host.clickItem(formats, "WAV");
		List<Catalogue.Ring> wav = catalogue.search("爱", 2);
		// Only WAV rings remain, with the count in the label, and the footer is back for paging.
		waitRows(result, titlesOf(wav, 0, 10));
		view(result, "搜索\"爱\"结果 共" + wav.size() + "首");
		view(result, "点击加载更多");

		// the search bar searches again (still in WAV); an empty box keeps the last keyword
		EditText box = (EditText) result.findViewById(R.id.seachBarEditText);
		box.setText("雨");
		click(result, "搜索");
		// The new keyword is searched with the WAV filter still in force.
		List<Catalogue.Ring> rain = catalogue.search("雨", 2);
		waitRows(result, titlesOf(rain, 0, 10));
		box.setText("");
		// An empty box only toasts; the label and rows stay on the 雨 results.
		clickToast(result, "搜索", "请输入搜索关键字");
		String label = "搜索\"雨\"结果 共" + rain.size() + "首";
		Host.waitFor(label, () -> shown(result).contains(label));
		assertEquals(titlesOf(rain, 0, 10), titles(result));

		// the format dialog a second time, from the formats already fetched: 全部
		click(result, "选择格式");
		// Choosing 全部 drops the filter back to 0.
		Host.choose("全部");
		waitRows(result, titlesOf(catalogue.search("雨", 0), 0, 10));

		// searchBarButton2 closes the result screen.
		result.findViewById(R.id.searchBarButton2).performClick();
		assertTrue(result.isFinishing());
	}

	@Test
	public void eachNewSearchCountsItsOwnPagesInPageMode() throws Exception {
		UPreference.putInt(RuntimeEnvironment.getApplication(), "loadingType", 2);
		SearchAct search = (SearchAct) tab(2);
		search.searchBar.keyWord.setText("爱");
		click(search, "搜索");
		PhoneRingDownloadBySearchAct result = (PhoneRingDownloadBySearchAct) launchStarted();
		// Searches 爱 again on the open result screen, then 雨.
		for (String word : new String[] { "爱", "雨" }) {
			((EditText) result.findViewById(R.id.seachBarEditText)).setText(word);
			click(result, "搜索");
			Host.settle(); // every search so far has answered, so none answers after the next
			List<Catalogue.Ring> found = catalogue.search(word, 0);
			waitRows(result, titlesOf(found, 0, 10));
			// Pages are the count divided by ten, rounded up: 23 rings give (23 + 9)/10 = 3 and 20
			// give 2.
			view(result, "第1页/共" + (found.size() + 9) / 10 + "页");
		}
	}

	@Test
	public void categoryGridOfFifteenOpensACategorysRings() throws Exception {
		// The fifteenth category is replaced by one with id 99, for which no class_99 picture
		// exists.
		Catalogue.Category last = catalogue.categories.get(14), unknown = new Catalogue.Category();
		unknown.id = 99;
		unknown.name = "其他";
		catalogue.categories.set(14, unknown);
		TableAct table;
		try {
			table = (TableAct) tab(3);
			Host.waitFor("the grid", () -> table.typeNames != null);
		} finally {
			// Restored once typeNames is set, after the grid has its categories.
			catalogue.categories.set(14, last);
		}
		assertEquals("铃声分类", titleBar(table).mButtonLeft.getText().toString());
		TableLayout grid = (TableLayout) table.findViewById(R.id.myTableLayout);
		// Fifteen cells laid out three to a row make five rows.
		Host.waitFor("the grid", () -> grid.getChildCount() == 5);
		for (int i = 0; i < 15; i++) {
			// Cell i sits in row i/3 and column i%3; i = 7 is row 2, column 1.
			ViewGroup cell = (ViewGroup) ((TableRow) grid.getChildAt(i / 3)).getChildAt(i % 3);
			Catalogue.Category k = i < 14 ? catalogue.categories.get(i) : unknown;
			assertEquals(k.name, ((TextView) cell.getChildAt(0)).getText().toString());
			int image = i < 14 ? table.getResources().getIdentifier("class_" + k.id, "drawable", table.getPackageName())
					: R.drawable.class_0; // no class_99: the default picture
			// The cell's bitmap was made from another bitmap, which was made from a drawable
			// resource; two shadows reach that resource id.
			assertEquals(image, shadowOf(shadowOf(((BitmapDrawable) cell.getBackground()).getBitmap())
					.getCreatedFromBitmap()).getCreatedFromResId());
		}
		// Category 4 is row 1, column 1 (4/3 = 1, 4%3 = 1).
		Catalogue.Category k = catalogue.categories.get(4);
		((TableRow) grid.getChildAt(1)).getChildAt(1).performClick();
		Activity rings = launchStarted();
		assertTrue(rings instanceof PhoneRingDownloadByTypeAct);
		assertEquals(k.name + "铃声", titleBar(rings).mButtonLeft.getText().toString());
		waitRows(rings, titlesOf(catalogue.byCategory(k.id), 0, 10));
	}

	@Test
	public void aGridOfFewerCategoriesLeavesTheRestBlank() {
		// With 14 categories, the last row holds indices 12 and 13, and its third cell stays
		// blank.
		Catalogue.Category last = catalogue.categories.remove(14);
		TableAct table;
		try {
			table = (TableAct) tab(3);
			Host.waitFor("the categories", () -> table.typeNames != null);
		} finally {
			catalogue.categories.add(last);
		}
		TableLayout grid = (TableLayout) table.findViewById(R.id.myTableLayout);
		Host.waitFor("the grid", () -> grid.getChildCount() == 5);
		TableRow row = (TableRow) grid.getChildAt(4);
		assertEquals(catalogue.categories.get(13).name, ((TextView) ((ViewGroup) row.getChildAt(1)).getChildAt(0)).getText().toString());
		assertEquals("", ((TextView) ((ViewGroup) row.getChildAt(2)).getChildAt(0)).getText().toString());
	}
}
