/*
 * Checks that ADMManager, given a container, a null AdMob view and a Wiyun banner, leaves only the
 * Wiyun banner in the container. The stub banners answer ad requests with callbacks posted to the
 * main looper, which run only when the test idles it.
 */
package com.norvarix.adm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.LinearLayout;

import com.norvarix.gens.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ADMManagerTest {

	@Test
	public void wiyunIsShownWhenNoAdMobAdHasCome() {
		Context context = RuntimeEnvironment.getApplication();
		LinearLayout container = new LinearLayout(context);
		com.wiyun.ad.AdView wiyun = new com.wiyun.ad.AdView(context, null);
		wiyun.setId(R.id.wy_ad);

		new ADMManager(container, null, wiyun);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, container.getChildCount());
		assertSame(wiyun, container.getChildAt(0));
	}
}
