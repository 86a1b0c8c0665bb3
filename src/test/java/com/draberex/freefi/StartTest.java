/*
 * Launches MainActivity and checks that the home button is selected, the container holds a
 * HomeFragment and, once loaded, the home list's first row departs from 北京.
 */
package com.draberex.freefi;

import static org.junit.Assert.*;

import android.widget.ListView;

import com.draberex.freefi.activity.MainActivity;
import com.draberex.freefi.fragment.HomeFragment;

import org.junit.Test;

/** The start: MainActivity, as the host starts the manifest's launcher, shows its home tab. */
public class StartTest extends AppTest {
	@Test
	public void launcherShowsHomeTabLoadedFromServer() {
		MainActivity main = start(MainActivity.class);
		assertTrue(main.findViewById(R.id.btn_message).isSelected());
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof HomeFragment);
		ListView hot = (ListView) main.findViewById(R.id.home_gridview);
		waitForRows(hot, 1);
		for (int i = 0; i < hot.getAdapter().getCount(); i++) {
			android.view.View row = hot.getAdapter().getView(i, null, hot);
			// Each row is printed to the test log for reading only; the one check on the rows is
			// the first row's departure city.
			System.out.println("home: " + text(row, R.id.starting) + " → " + text(row, R.id.destination) + " "
					+ text(row, R.id.air_company) + " " + text(row, R.id.h_price));
		}
		assertEquals("北京", text(hot.getAdapter().getView(0, null, hot), R.id.starting));
	}
}
