/*
 * Runs the ROM list screen on top of RomChooser, picking a Chinese or default layout and help page
 * by locale. On create, it schedules a ROM search when the list is empty, or an ad-help dialog
 * when it isn't, and wires the ad container to ADMManager. Picking a file starts EmuActivity with
 * the ROM's URI and saves its path under "lastGame". When the activity was started to create a
 * launcher shortcut, the static emulatorIntent instead carries the chosen intent into the naming
 * dialog, whose OK button returns it as the result.
 */
package com.norvarix.core;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.norvarix.adm.ADMManager;
import com.norvarix.gens.AppConfig;
import com.norvarix.gens.R;
import com.norvarix.helper.RomDownloader;

import java.io.File;

public class MainActivity extends RomChooser {
	
	private static final String LOG_TAG = "MainActivity";
	private static final boolean DBG = false;
	
	/**
	 * Bundled help pages; getHelpUri picks one by locale and AppConfig.cheatMM().
	 */
	private static final Uri HELP_URI = Uri.parse("file:///android_asset/faq.html");
	private static final Uri HELP_URI_CN = Uri.parse("file:///android_asset/faq_cn.html");
	private static final Uri HELP_URI_MM = Uri.parse("file:///android_asset/faq_mm.html");
	private static final Uri HELP_URI_CN_MM = Uri.parse("file:///android_asset/faq_cn_mm.html");

	private static final int DIALOG_SHORTCUT = 1;

	private SharedPreferences settings;

	protected static final int MSG_DELAY_AD_SHOW = 100;
	/**
	 * Handled by mMainHandler, which opens the ad-help dialog.
	 */
	protected static final int MSG_SHOW_HELP = 101;
	
	
	private ADMManager mAdManager;
	

	/**
	 * Static, so it is shared by every instance; onFileSelected sets it before showDialog, and
	 * onPrepareDialog and the OK button read it.
	 */
	private static Intent emulatorIntent;

	private boolean mFullSdcardSearching;
	
	private int mGameLaunchCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// The preference file is named by LOG_TAG and is private to the app; it stores the last
		// launched ROM path.
		settings = getSharedPreferences(LOG_TAG, MODE_PRIVATE);

		super.onCreate(savedInstanceState);

		if(Utils.isLocalChinese(this)){
			setContentView(R.layout.rom_list_content_view_cn);
		}else{
			setContentView(R.layout.rom_list_content_view);
		}
		
		
		// Volume keys on this screen adjust the music stream instead of the ringer.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setTitle(R.string.title_rom_list);

		// No registered ROM?
		if (getItemCount() == 0 && mHandler != null) {
			// With an empty list, a full ROM search runs on RomChooser's handler after one second.
			mHandler.sendEmptyMessageDelayed(MSG_SEARCH_ROMS, 1000);
		}

		if (getItemCount() != 0 && mMainHandler != null) {
			// If ROMs are already registered, the ad-help dialog is shown after one second instead
			// of a search.
			mMainHandler.sendEmptyMessageDelayed(MSG_SHOW_HELP, 1000);
		}

		// Must come after setContentView, since it looks up the ad views in the inflated layout.
		setupAdManager();

		// register the ListView for Context menu
		ListView listview = findViewById(android.R.id.list);
		listview.setOnCreateContextMenuListener(this);

	}

	private void setupAdManager(){
		// Either ad view may be null if the layout lacks it; ADMManager checks both before each
		// use.
		View admob_Ad = findViewById(R.id.admob_ad);
		View wiyun_Ad = findViewById(R.id.wy_ad);
		LinearLayout adContainer = findViewById(R.id.ad_container);
		mAdManager = new ADMManager(adContainer, admob_Ad, wiyun_Ad);
	}
	
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.menu_settings:
			startActivity(new Intent(this, EmuSettings.class));
			break;

		case R.id.menu_download_rom:

			RomDownloader.start(this, RomDownloader.GENS_ROM);

			break;

		case R.id.menu_sort_by_name:
			sortBy(SORY_BY_NAME);
			break;

		case R.id.menu_sort_by_recent_play:
			sortBy(SORY_BY_RECENT_PLAY);
			break;

		case R.id.menu_help:
			startActivity(new Intent(this, HelpActivity.class).setData(getHelpUri()));
			break;
		case R.id.menu_about:

			showAbout();
			break;

		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_SHORTCUT: {
			// The id lets onPrepareDialog find this field again each time the dialog is reused.
			final EditText name = new EditText(this);
			name.setId(R.id.name);
			AlertDialog dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.launcher_shortcut_name)
					.setView(name)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Hands the emulator intent, the typed name and the app icon back to
							// the caller as the shortcut definition.
							setResult(RESULT_OK, new Intent()
									.putExtra(Intent.EXTRA_SHORTCUT_INTENT, emulatorIntent)
									.putExtra(Intent.EXTRA_SHORTCUT_NAME, name.getText().toString())
									.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
											Intent.ShortcutIconResource.fromContext(
													MainActivity.this, R.drawable.app_icon)));
							finish();
						}
					})
					.setNegativeButton(android.R.string.cancel, null)
					.create();
			// Built at once, so that onPrepareDialog finds R.id.name in it.
			dialog.create();
			return dialog;
		}
		}
		return super.onCreateDialog(id);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {

		case DIALOG_SHORTCUT: {
			// Example: "/sdcard/roms/Sonic.bin" gives "Sonic.bin", dot is 5, so the default name
			// is "Sonic"; ".bin" keeps its name because dot is 0.
			String name = emulatorIntent.getData().getPath();
			name = new File(name).getName();
			int dot = name.lastIndexOf('.');
			if (dot > 0) // not at the first char
				name = name.substring(0, dot);

			EditText v = dialog.findViewById(R.id.name);
			v.setText(name);
			// Selecting the whole default name lets typing replace it in one go.
			v.selectAll();
			break;
		}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Each time the screen returns, a partial ROM search is scheduled one second later.
		mHandler.sendEmptyMessageDelayed(MSG_SEARCH_ROMS_PARTIAL, 1000);
	}

	@Override
	protected String[] getFileFilter() {
		return AppConfig.ROM_FILTERS;
	}

	@Override
	protected void onFileSelected(Uri uri) {
			Intent intent = new Intent(Intent.ACTION_VIEW, uri, this,
					EmuActivity.class);
			// Started as a launcher-shortcut picker, the chosen ROM is named and handed back.
			if (Intent.ACTION_CREATE_SHORTCUT.equals(getIntent().getAction())) {
				emulatorIntent = intent;
				showDialog(DIALOG_SHORTCUT);
				return;
			}
			// From here on, the file is a normal game launch rather than a shortcut pick.
			mGameLaunchCount++;
			
			// commit writes the path synchronously before the emulator activity starts.
			settings.edit()
				.putString("lastGame", uri.getPath()).commit();

			startActivity(intent);
			mNeedUpdate = true;
	}

	
	
	private Uri getHelpUri(){
		// The plain Chinese locale or the China country code picks the Chinese help page.
		// AppConfig.cheatMM() chooses the _mm variant in both branches.
		if (Utils.isLocalChinese(this)) {
			return AppConfig.cheatMM() ? HELP_URI_CN_MM : HELP_URI_CN;
		}

		return AppConfig.cheatMM() ? HELP_URI_MM : HELP_URI;
	}
	
	/**
	 * A simple dialog with a single OK button that only dismisses it.
	 */
	private void showMessage(String title, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title).setMessage(msg)

		.setPositiveButton(android.R.string.ok, null).show();
	}

	private void showAbout() {

		// Builds the text line by line: message, version, release date, a blank line, then the
		// author and bug-report contact.
		StringBuilder sb = new StringBuilder(
				getString(R.string.about_contexnt_msg)).append("\n")
				.append(getString(R.string.about_contexnt_ver))
				.append(AppConfig.VERSION).append("\n")
				.append(getString(R.string.about_contexnt_release))
				.append(AppConfig.RELEASE_DATE).append("\n")
				.append("\n")
				.append(getString(R.string.about_contexnt_author))
				.append("Sample Developer").append("\n")
				.append(getString(R.string.about_contexnt_bug))
				.append("developer@mail.example").append("\n");

		showMessage(getString(R.string.about_title_msg), sb.toString());
	}

	private void showAdHelp() {
		showMessage(getString(R.string.ad_help_title),
				getString(R.string.ad_help_contexnt));
	}

	/**
	 * Created without a Looper argument, so it handles messages on the thread that builds the
	 * activity.
	 */
	private final Handler mMainHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_SHOW_HELP:
				showAdHelp();
				break;
			}
		}
	};
}
