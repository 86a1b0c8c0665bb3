/*
 * Exercises the discovery screens against the reset server store: hot lines with paging, search by
 * destination, study-abroad schools, and the city list as filter and picker. Line lists are
 * compared as "from→to company" strings built from each row's views, either against the store's
 * own data or against fixed expectations from the seed. Each list is read only after waitFor or
 * waitForRows lets the network answer arrive.
 */
package com.draberex.freefi;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.draberex.freefi.activity.AbroadStudyActivity;
import com.draberex.freefi.activity.CityListActivity;
import com.draberex.freefi.activity.HotAirActivity;
import com.draberex.freefi.activity.MainActivity;
import com.draberex.freefi.activity.PredetermineActivity;
import com.draberex.freefi.activity.SchoolLineActivity;
import com.draberex.freefi.activity.SearchActivity;
import com.draberex.freefi.activity.TravelConfirmActivity;
import com.draberex.freefi.server.Store;
import com.draberex.freefi.view.PullToRefreshView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Hot lines, search by destination, study abroad; the city list's filter and picker. */
public class DiscoverTest extends AppTest {

	/** The rows of a line list as "from→to company". */
	private static List<String> lines(ListView list) {
		List<String> r = new ArrayList<>();
		// Rows come from the adapter rather than the laid-out screen, so rows out of view are
		// counted too.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			android.view.View v = row(list, i);
			r.add(text(v, R.id.starting) + "→" + text(v, R.id.destination) + " " + text(v, R.id.air_company));
		}
		return r;
	}

	@Test
	public void hotLinesListed() {
		HotAirActivity hot = start(HotAirActivity.class);
		ListView list = (ListView) hot.findViewById(R.id.hotair_list);
		waitForRows(list, 1);
		List<String> want = new ArrayList<>();
		// The expected list follows the store's iteration order, so equality requires the screen
		// to show hot lines in that same order.
		for (Store.Line l : store.lines.values())
			if (l.hot)
				want.add(store.city(l.from) + "→" + store.city(l.to) + " " + l.company);
		assertEquals(want, lines(list));
		tap(list, 2);
		Intent i = next(hot);
		assertOpens(TravelConfirmActivity.class, i);
		assertEquals("3", i.getStringExtra("lineid"));
	}

	/** A footer pull adds the next page below the rows in view; the list does not go back to its top. */
	@Test
	public void hotLinesLoadMoreKeepsPlace() {
		for (int i = 0; i < 20; i++)
			store.lines.put("h" + i, store.lines.get("1"));
		HotAirActivity hot = start(HotAirActivity.class);
		ListView list = (ListView) hot.findViewById(R.id.hotair_list);
		waitForRows(list, 20);
		// setSelection does not take effect at once; the wait lets layout put row 15 at the top.
		list.setSelection(15);
		waitFor("scrolled", () -> list.getFirstVisiblePosition() == 15);
		// onFooterRefresh is called directly instead of simulating the pull gesture.
		hot.onFooterRefresh((PullToRefreshView) hot.findViewById(R.id.ref_layout));
		waitForRows(list, 25);
		// The first visible row must still be 15 after the next page is appended.
		assertEquals(15, list.getFirstVisiblePosition());
	}

	@Test
	public void searchByDestination() {
		MainActivity main = start(MainActivity.class);
		// search_destination lives in the fragment that MainActivity shows at start.
		click(main.findViewById(R.id.fragment_container), R.id.search_destination);
		Intent i = next(main);
		assertOpens(CityListActivity.class, i);
		CityListActivity cityList = start(CityListActivity.class, i);
		ListView cities = (ListView) cityList.findViewById(R.id.listview);
		// The row is found by its shown text, so the check does not depend on the city list's
		// order.
		tap(cities, texts(cities, R.id.cityName).indexOf("纽约(纽约)"));
		i = next(cityList);
		assertOpens(SearchActivity.class, i);
		assertEquals("NYC", i.getStringExtra("cid"));
		SearchActivity search = start(SearchActivity.class, i);
		assertEquals("纽约(纽约)", text(root(search), R.id.titlebar_title));
		ListView list = (ListView) search.findViewById(R.id.hotair_list);
		waitForRows(list, 1);
		assertEquals(List.of("北京→纽约 蓝天航空", "北京→纽约 东方之星航空"), lines(list));
	}

	@Test
	public void studyAbroadSchoolsAndTheirLines() {
		AbroadStudyActivity abroad = start(AbroadStudyActivity.class);
		GridView schools = (GridView) abroad.findViewById(R.id.abroad_gridview);
		// This waits for every school in the store, not just the first row.
		waitFor("schools", () -> schools.getAdapter() != null && schools.getAdapter().getCount() == store.schools.size());
		assertEquals("伦敦大学学院", text(row(schools, 2), R.id.abroad_text));
		tap(schools, 0);
		Intent i = next(abroad);
		assertOpens(SchoolLineActivity.class, i);
		SchoolLineActivity school = start(SchoolLineActivity.class, i);
		assertEquals("哥伦比亚大学", text(root(school), R.id.titlebar_title));
		ListView list = (ListView) school.findViewById(R.id.hotair_list);
		waitForRows(list, 1);
		assertEquals(List.of("北京→纽约 蓝天航空", "北京→纽约 东方之星航空"), lines(list));
	}

	/** Filters the city list by name, full and short pinyin; as a picker it returns the city to the caller. */
	@Test
	public void cityListFiltersAndPicksForBooking() {
		PredetermineActivity booking = start(PredetermineActivity.class);
		click(root(booking), R.id.tv1);
		// pick checks that tv1 asked for CityListActivity with request code 1, runs the lambda on
		// the picker, then hands its result back to booking.
		Intent got = pick(booking, CityListActivity.class, 1, cityList -> {
			ListView list = (ListView) cityList.findViewById(R.id.listview);
			EditText query = (EditText) cityList.findViewById(R.id.input_search_query);
			int all = list.getAdapter().getCount();
			query.setText("东京");
			assertEquals(List.of("东京(东京)"), texts(list, R.id.cityName));
			// Mixed-case "SHou" still matches by full pinyin.
			query.setText("SHou");
			assertEquals(List.of("首尔(首尔)"), texts(list, R.id.cityName));
			// Clearing the query must restore the full count taken before filtering.
			query.setText("");
			assertEquals(all, list.getAdapter().getCount());
			// "xjp" filters by short pinyin; tapping the first match returns it and finishes the
			// picker.
			query.setText("xjp");
			tap(list, 0);
			assertTrue(cityList.isFinishing());
		});
		// cname, cid and gid from the returned intent are joined with spaces for one comparison.
		assertEquals("新加坡(新加坡) SIN sg", got.getStringExtra("cname") + " " + got.getStringExtra("cid") + " " + got.getStringExtra("gid"));
		assertEquals("新加坡(新加坡)", text(root(booking), R.id.tv1));
	}
}
