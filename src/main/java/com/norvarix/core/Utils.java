package com.norvarix.core;

import android.content.Context;

import java.util.Locale;

public class Utils {

	/**
	 * True for the plain Chinese locale or the China country code.
	 */
	public static boolean isLocalChinese(Context ctx) {
		if(ctx==null) return false;
		Locale locale = ctx.getResources().getConfiguration().locale;
		String contry = locale.getCountry();
		return locale.equals(Locale.CHINESE)||contry.equals(Locale.CHINA.getCountry());
	}

}
