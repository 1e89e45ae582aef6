/*
 * Opens an external ROM download app at the category for a given ROM type through a custom URI
 * scheme, and opens that app's market page when no activity handles the link; a null context does
 * nothing.
 */
package com.norvarix.helper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class RomDownloader {
	private static boolean DBG = true;
	private static String LOG_TAG = "ROM_DOWNLOAD";
	
	public static final String GENS_ROM = "genesis";
	
	private static final String ROM_DOWNLOAD_PACKAGE = "org.coolcode.emuroms";
    
    private static final Uri ROM_DOWNLOAD_MARKET_URI = Uri.parse("market://details?id=" + ROM_DOWNLOAD_PACKAGE);
	
	public static void start(Context ctx, String romType) {
		if (ctx != null) {
			// romType is appended unescaped, so GENS_ROM gives the query type=genesis.
			Uri uri = Uri.parse("emuroms://category?type=" + romType);
			Intent it  = new Intent(Intent.ACTION_VIEW, uri);
			try {
				// NEW_TASK lets a non-Activity context, such as the application context, start the
				// activity.
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
				if (DBG) {
					Log.d(LOG_TAG, "start rom downloader...");
				}	
				ctx.startActivity(it);
				
				if (DBG) {
					Log.d(LOG_TAG, "start rom downloader done");
				}
			} catch (ActivityNotFoundException exp) {
				// downloader app not installed: open its market page instead
				if (DBG) {
					Log.d(LOG_TAG, "start rom downloader fail, no found, let us go to market..");
				}
				Intent mit = new Intent(Intent.ACTION_VIEW, ROM_DOWNLOAD_MARKET_URI);
				mit.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        ctx.startActivity(mit);
				if (DBG) {
					Log.d(LOG_TAG, "goto market done.");
				}
			}
		}
	}
}
