/*
 * Derives slot and screenshot paths from the ROM path alone: getSlotFileName gives a slot file,
 * and getScreenshot decodes the PNG beside it.
 */
package com.norvarix.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Where the save slots of a ROM and their screenshots are kept.
 */
public class GameStateActivity {

	/**
	 * The save file of a slot lies beside the ROM: the ROM path without its extension, then
	 * ".ss" and the slot number, e.g. /sdcard/roms/genesis/sonic.bin, slot 3 gives
	 * /sdcard/roms/genesis/sonic.ss3.
	 */
	public static String getSlotFileName(String romFileName, int slot) {
		String name = romFileName;
		int dot = name.lastIndexOf('.');
		// A dot counts only after the last slash, so /sdcard/my.roms/game gives
		// /sdcard/my.roms/game.ss0; a dot index of -1 never passes, so nothing is cut.
		if (dot > name.lastIndexOf('/'))
			name = name.substring(0, dot);
		return name + ".ss" + slot;
	}

	/**
	 * The screenshot saved with a slot is a PNG named like the slot file with ".png" added; null
	 * where there is none.
	 */
	public static Bitmap getScreenshot(File slotFile) {
		return BitmapFactory.decodeFile(slotFile.getPath() + ".png");
	}
}
