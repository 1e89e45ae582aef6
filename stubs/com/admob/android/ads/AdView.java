/*
 * Stand-in for the AdMob ad service's banner view, which can't be had here. It is a plain blue
 * banner with the word "Ad" on it, and it answers each request with a received ad, posted to the
 * main thread: when it is made visible and on requestFreshAd.
 */
package com.admob.android.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
	private AdListener mListener;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("Ad");
		setGravity(Gravity.CENTER);
		setMinHeight(48);
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.rgb(0x15, 0x3e, 0x8c));
	}

	/**
	 * Ignored here, so no timed refresh ever comes; in AdMob this sets the seconds between ad
	 * requests.
	 */
	public void setRequestInterval(int seconds) {
	}

	public void setAdListener(AdListener listener) {
		mListener = listener;
	}

	public void requestFreshAd() {
		if (mListener == null) return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				mListener.onReceiveAd(AdView.this);
			}
		});
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (visibility == VISIBLE) requestFreshAd();
	}
}
