/*
 * Holds fixed settings for the Genesis emulator build: the engine library name, release and debug
 * flags, ad timing values and the ROM file extensions, plus helpers that turn the current day into
 * year-month-day text.
 */
package com.norvarix.gens;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AppConfig {	
	private final static String LOG_TAG = "TigerGENS_Config"; 
	 
	public static final String GAME_TYPE = "genesis";
	public static final String ENGINE_LIB = "tigergens"; 
	public static final boolean RELEASE = true;
	public static final boolean TOUCH_KEY_DEBUG = false;
	public static final String VERSION = "2.0.0";
	public static final String RELEASE_DATE = "2011-7-6";	
	public static final String AUTHOR = "Sample Author";
	public static final String EMAIL = "author@mail.example";
	public static final int AD_REFRESH_INTERVAL = 30;
	public static final int AD_SHOW_INTERVAL = 3;
	public static final int AD_SHOW_TIMEOUT = 6;
	public static final String[] ROM_FILTERS = new String[] { 
	    ".smd", ".md", ".gen", ".bin"
	};
	
	public static boolean cheatMM() {
		return false;
	}
	
	/**
	 * Formats the current time with DATE_FORMAT, which pads month and day to two digits, so the
	 * 2nd of March yields a string ending in -03-02.
	 */
	public static String TODAY() {
		Date today = new Date();
		return AppConfig.DATE_FORMAT().format(today);
	}
	
	/**
	 * Builds a fresh formatter on each call, so no instance is shared; SimpleDateFormat is not
	 * thread-safe.
	 */
	public static SimpleDateFormat DATE_FORMAT() {
		return new SimpleDateFormat("yyyy-MM-dd");
	}	
}
