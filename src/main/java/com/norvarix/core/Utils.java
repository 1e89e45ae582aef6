package com.norvarix.core;

import android.content.Context;

import java.util.Locale;

public class Utils {

	/**
	 * Compares only the country part of the configured locale.
	 */
	public static boolean isLocalChinese(Context ctx) {
		if(ctx==null) return false;
		String contry = ctx.getResources().getConfiguration().locale.getCountry();
		return contry.equals(Locale.CHINESE.getCountry())||contry.equals(Locale.CHINA.getCountry());
	}

}
