/*
 * Inflates the preference screen from R.xml.preferences; the call must follow super.onCreate,
 * which sets up the PreferenceManager that addPreferencesFromResource fills.
 */
package com.norvarix.core;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.norvarix.gens.R;

/**
 * The settings screen. Its values go to the default SharedPreferences, where RomChooser reads
 * quick_search_sdcard.
 */
public class EmuSettings extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
