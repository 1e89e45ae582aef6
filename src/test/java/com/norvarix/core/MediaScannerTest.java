/*
 * Checks that MediaScanner holds a scan asked for before its connection is up, passes it on once
 * onMediaScannerConnected is called, and does so only once. Paths asked for after that are scanned
 * at once.
 */
package com.norvarix.core;

import static org.junit.Assert.assertEquals;

import android.media.MediaScannerConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaScannerTest.SlowConnection.class)
public class MediaScannerTest {

	/** A media scanner connection that is not up until the test says so; it records the files it scans. */
	@Implements(MediaScannerConnection.class)
	public static class SlowConnection {
		/**
		 * up stands for the connection; connect never changes it, so only the test does.
		 */
		static boolean up;
		static final List<String> scanned = new ArrayList<String>();

		@Implementation
		protected void connect() {
		}

		@Implementation
		protected boolean isConnected() {
			return up;
		}

		@Implementation
		protected void scanFile(String path, String mimeType) {
			scanned.add(path + " " + mimeType);
		}
	}

	@Test
	public void pathHandedInBeforeTheConnectionIsUpIsScannedOnceItConnects() {
		MediaScanner scanner = new MediaScanner(RuntimeEnvironment.getApplication());
		scanner.scanFile("/sdcard/roms/genesis/shot.png", "image/png");
		assertEquals(List.of(), SlowConnection.scanned);

		SlowConnection.up = true;
		scanner.onMediaScannerConnected();
		// Called twice on purpose: the held path must not be scanned a second time.
		scanner.onMediaScannerConnected();
		assertEquals(List.of("/sdcard/roms/genesis/shot.png image/png"), SlowConnection.scanned);

		// Once connected, a new path is scanned straight away without another callback.
		scanner.scanFile("/sdcard/roms/genesis/next.png", "image/png");
		assertEquals(2, SlowConnection.scanned.size());
	}
}
