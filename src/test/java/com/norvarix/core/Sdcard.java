/*
 * JUnit rule making real files at the fixed paths the app reads, recording each file and missing
 * parent folder it creates; its static helpers wait for the app's delayed messages and search
 * threads.
 */
package com.norvarix.core;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.time.Duration;
import java.util.ArrayList;

/**
 * Files made for a test under the paths the code names; they, the directories made for them and
 * the ROM cache are removed after the test.
 */
public class Sdcard extends ExternalResource {
	static final String ROMS = "/sdcard/roms/genesis/";
	static final File CACHE = new File("/sdcard/.ltiger/genesis/rom_cache.txt");

	/**
	 * Parents come before their contents, so deleting from the end empties each directory before
	 * removing it.
	 */
	private final ArrayList<File> made = new ArrayList<File>();

	/**
	 * Lets the delayed messages of the first seconds run, then waits for the searches they start
	 * and shows their results.
	 */
	static void settle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		finishSearches();
	}

	static void finishSearches() throws InterruptedException {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Joins every live thread whose class name starts with RomSearch's, nested classes
			// included, then runs what they posted to the main looper.
			if (thread.getClass().getName().startsWith(RomSearch.class.getName())) thread.join();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Override
	protected void before() {
		// Tracked before the delete so the cache's missing parent folders are recorded and removed
		// later.
		track(CACHE);
		CACHE.delete();
	}

	@Override
	protected void after() {
		CACHE.delete();
		for (int i = made.size() - 1; i >= 0; i--) made.get(i).delete();
	}

	/** Makes a file holding the given bytes, modified at the given time (0 leaves it now). */
	File file(String path, byte[] data, long modified) throws IOException {
		File file = new File(path);
		track(file);
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
		if (modified != 0) file.setLastModified(modified);
		return file;
	}

	File rom(String name) throws IOException {
		return file(name.startsWith("/") ? name : ROMS + name, new byte[] { 1, 2, 3 }, 0);
	}

	void cache(String... paths) throws IOException {
		CACHE.getParentFile().mkdirs();
		PrintWriter writer = new PrintWriter(CACHE);
		for (String path : paths) writer.println(path.startsWith("/") ? path : ROMS + path);
		writer.close();
	}

	private void track(File file) {
		ArrayList<File> missing = new ArrayList<File>();
		// Walks up to the first existing ancestor, inserting at the front: with only /sdcard
		// present, /sdcard/roms/genesis/a.bin adds /sdcard/roms, /sdcard/roms/genesis, then the
		// file.
		for (File f = file.getAbsoluteFile(); f != null && !f.exists(); f = f.getParentFile()) missing.add(0, f);
		made.addAll(missing);
		file.getParentFile().mkdirs();
	}
}
