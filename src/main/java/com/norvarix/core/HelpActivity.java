/*
 * Fills the screen with a WebView that loads the starting intent's data URI, so the caller picks
 * the page; that intent must carry data.
 */
package com.norvarix.core;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the help page that the intent's data names.
 */
public class HelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.loadUrl(getIntent().getData().toString());
	}
}
