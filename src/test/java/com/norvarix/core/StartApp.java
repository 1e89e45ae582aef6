/*
 * Opens MainActivity on whatever ROM files already sit on the host's /sdcard and waits out its
 * delayed searches. It then prints the title, each row's title and summary or the no-ROM message,
 * and each remaining ad banner's class.
 */
package com.norvarix.core;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.norvarix.gens.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app: MainActivity in its host, Robolectric, on the ROMs under /sdcard/roms/genesis,
 * lets its handlers and searches run, and prints what the screen shows. Not part of the tests;
 * run it with: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// No Sdcard rule here, so nothing is created before or removed after the run.
		Sdcard.settle();

		System.out.println(activity.getTitle());
		ListAdapter rows = activity.getListAdapter();
		if (rows.getCount() == 0) System.out.println("  " + activity.getString(R.string.no_rom_found));
		for (int i = 0; i < rows.getCount(); i++) {
			View row = rows.getView(i, null, activity.getListView());
			System.out.println("  " + ((TextView) row.findViewById(R.id.title)).getText() + "  |  "
					+ ((TextView) row.findViewById(R.id.summary)).getText());
		}
		LinearLayout ads = activity.findViewById(R.id.ad_container);
		for (int i = 0; i < ads.getChildCount(); i++) {
			// The class name tells which ad service's banner stayed.
			System.out.println("ad banner: " + ads.getChildAt(i).getClass().getName());
		}
	}
}
