/*
 * Stand-in for the Wiyun ad service's banner view, which can't be had here. It is a plain orange
 * banner with the word "Ad" on it, and it answers requestAd with a loaded ad, posted to the main
 * thread.
 */
package com.wiyun.ad;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

	public interface AdListener {
		void onAdClicked();

		void onAdLoadFailed();

		void onAdLoaded();

		void onExitButtonClicked();
	}

	private AdListener mListener;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("Ad");
		setGravity(Gravity.CENTER);
		setMinHeight(48);
		setTextColor(Color.BLACK);
		setBackgroundColor(Color.rgb(0xff, 0xa7, 0x26));
	}

	public void setListener(AdListener listener) {
		mListener = listener;
	}

	public void setRefreshInterval(int seconds) {
	}

	public void requestAd() {
		if (mListener == null) return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				mListener.onAdLoaded();
			}
		});
	}
}
