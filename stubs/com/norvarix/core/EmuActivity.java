/*
 * Stand-in for the emulator screen, which runs the Genesis emulation core (the native library
 * AppConfig.ENGINE_LIB), an engine that is not rebuilt here. It shows the path of the ROM it was
 * started with.
 */
package com.norvarix.core;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class EmuActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView view = new TextView(this);
		view.setText(getIntent().getData().getPath());
		setContentView(view);
	}
}
