/*
 * Keeps at most one of two ad views inside the container, choosing between an AdMob view and a
 * Wiyun view. The listener classes turn each network's load results into onAdMobView or
 * onWiyunView calls, which set sticky flags and then run updateAdShown. updateAdShown removes and
 * hides the current view, then adds and shows the other one. mCurrentAd and mAdmobLastAdTime are
 * the shared state that decide when to swap. The constructor wires the listeners and refresh
 * intervals, then asks for the first ad.
 */
package com.norvarix.adm;

import android.view.View;
import android.widget.LinearLayout;

import com.admob.android.ads.AdListener;
import com.admob.android.ads.AdManager;
import com.admob.android.ads.AdView;
import com.norvarix.gens.AppConfig;

import java.util.Calendar;

/**
 * Show AD banner in a view container. It shows 2 kind of ad: Admob and Wiyun.
 * Admob has higher priority than Wiyun. Wiyun AD is only shown when no Admob
 * AD has been received within the last minute.
 */
public class ADMManager {

	static final boolean DBG = false;
	static final String LOG_TAG = "ADMManager";
	
	/**
	 * These codes are used both as mCurrentAd values and as the selector passed to showHideAd.
	 */
	static final int AD_NONE = 0;
	static final int AD_ADMOB = 1;
	static final int AD_WIYUN = 2;
	

	private AdmobListerner mAdmobListener;
	private WiyunListener mWiyunListener;

	private LinearLayout mAdContainer;

	private AdView mAdmobView;
	private com.wiyun.ad.AdView mWiYunView;
	
		
	/**
	 * Only ever set to true, so they mean "has loaded at least once" rather than "has an ad now".
	 */
	private boolean mHasAdmobAd = false;
	private boolean mHasWiyunAd = false;
	
	/**
	 * Starts at 0, so isAdmobLastShownExpired is true from the start and a Wiyun ad can be shown
	 * before any AdMob ad arrives.
	 */
	private long mAdmobLastAdTime = 0;
	
	/**
	 * Records which view is in the container, so repeated load callbacks for the same network
	 * don't swap it again.
	 */
	private int mCurrentAd = AD_NONE;
	
	
	public ADMManager(final LinearLayout adContainer, 
			final View admob, 
			final View wiyun) {
		
		mAdContainer = adContainer;
		
		mAdmobListener = new AdmobListerner();
		// A null view is accepted, and every later use checks for null; a view of another class
		// would fail this cast.
		mAdmobView = (AdView)admob;
		
		if(mAdmobView != null) {
			mAdmobView.setRequestInterval(AppConfig.AD_REFRESH_INTERVAL);
			mAdmobView.setAdListener(mAdmobListener);
		}
		
		mWiYunView = (com.wiyun.ad.AdView)wiyun;
		if(mWiYunView != null) {
			mWiyunListener = new WiyunListener();
			mWiYunView.setListener(mWiyunListener);
			mWiYunView.setRefreshInterval(AppConfig.AD_REFRESH_INTERVAL);
		}
	    
		AdManager.setTestDevices( new String[] {
				"emulator",     // Android emulator
				"C4F4A4D174074D0BE1B2F9B5637A27B3",
		});
		// Ads are requested only after both listeners are attached, so no early load result is
		// lost.
		requestNewAd();
	}

	/**
	 * Only the Wiyun view is asked for an ad here; the AdMob view is just made visible.
	 */
	protected void requestNewAd() {
		if (mAdmobView != null) {
			mAdmobView.setVisibility(View.VISIBLE);
		}
		
		if (mWiYunView != null) {
			mWiYunView.requestAd();
		}
	}
	

	private void updateAdmobLastAdTime(){
		Calendar c = Calendar.getInstance();
		mAdmobLastAdTime = c.getTime().getTime();
	}
	
	/**
	 * Example: last AdMob ad at 10,000 ms and now 71,000 ms gives 61,000 > 60,000, so true; a gap
	 * of exactly 60,000 ms gives false.
	 */
	private boolean isAdmobLastShownExpired(){
		Calendar c = Calendar.getInstance();
		long time = c.getTime().getTime();
		return (time - mAdmobLastAdTime) > 60*1000;
	}
	
	private void updateAdShown() {
		
		if(mHasAdmobAd && (mCurrentAd != AD_ADMOB)){
			showHideAd(AD_WIYUN, false);
			showHideAd(AD_ADMOB, true);
			
			mCurrentAd = AD_ADMOB;
			
			// The container is measured and redrawn again after a child is added or removed.
			mAdContainer.requestLayout();
			mAdContainer.invalidate();
		}else if(mHasWiyunAd && (mCurrentAd != AD_WIYUN) 
				&& isAdmobLastShownExpired()){
			showHideAd(AD_ADMOB, false);
			showHideAd(AD_WIYUN, true);
			
			mCurrentAd = AD_WIYUN;
			
			mAdContainer.requestLayout();
			mAdContainer.invalidate();
		}

	}
	
	private void addView(View view){
		// Matching by id skips views already in the container, since adding a view that already
		// has a parent throws an IllegalStateException.
		if(mAdContainer.findViewById(view.getId()) == null){
			LinearLayout.LayoutParams layout =   
				new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
			mAdContainer.addView(view, layout);
		}
	}
	
	private void removeView(View view){
		if(mAdContainer.findViewById(view.getId()) != null){
			mAdContainer.removeView(view);
		}
	}

	/**
	 * Visibility and container membership are changed together, so a hidden ad also takes no
	 * space.
	 */
	private void showHideAd(int adNetwork, boolean show) {
		int visibility = show ? View.VISIBLE : View.GONE;
		switch (adNetwork) {
		case AD_ADMOB:{ 
			if(mAdmobView != null) {
				mAdmobView.setVisibility(visibility);
				if(show)
					addView(mAdmobView);
				else
					removeView(mAdmobView);
			}
			break;
		}
		case AD_WIYUN:
			if(mWiYunView != null) {
				mWiYunView.setVisibility(visibility);
				if(show)
					addView(mWiYunView);
				else
					removeView(mWiYunView);
			}
			break;
		}
	}
	

	private void onAdMobView(boolean isReceived) {
		if (isReceived)
			mHasAdmobAd = true;
		// updateAdShown runs before the timestamp is refreshed, so its expiry check sees the time
		// of the previous AdMob success.
		updateAdShown();
		if (isReceived)
			updateAdmobLastAdTime();
	}
	

	private void onWiyunView(boolean isLoaded) {
		if (isLoaded)
			mHasWiyunAd = true;
		updateAdShown();
	}

	/**
	 * Both failure callbacks report a miss and at once ask the same view for a fresh ad.
	 */
	class AdmobListerner implements AdListener{
		@Override
		public void onFailedToReceiveAd(AdView adview) {
			ADMManager.this.onAdMobView(false);
			adview.requestFreshAd();
		}

		@Override
		public void onFailedToReceiveRefreshedAd(AdView adview) {
			ADMManager.this.onAdMobView(false);
			adview.requestFreshAd();
		}
		
		@Override
		public void onReceiveAd(AdView adview) {
			ADMManager.this.onAdMobView(true);
		}

		@Override
		public void onReceiveRefreshedAd(AdView adview) {
			ADMManager.this.onAdMobView(true);
		}

	}

	/**
	 * Clicks and the exit button are ignored; only load success or failure affects which ad is
	 * shown.
	 */
	class WiyunListener implements com.wiyun.ad.AdView.AdListener {
		@Override
		public void onAdClicked() {
		}

		@Override
		public void onAdLoadFailed() {
			ADMManager.this.onWiyunView(false);
		}

		@Override
		public void onAdLoaded() {
			ADMManager.this.onWiyunView(true);

		}

		@Override
		public void onExitButtonClicked() {
		}

	}
}
