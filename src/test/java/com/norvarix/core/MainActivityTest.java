/*
 * Drives MainActivity under Robolectric on real files made by the Sdcard rule. The ROM cache file
 * fills the list at start and RomSearch threads update it later. Menu items, taps and context
 * menus are checked through the intents, dialogs, preferences and files they leave. Delayed
 * messages run only when the main looper is idled and search threads must be joined, so tests call
 * Sdcard.settle or finishSearches before reading the list.
 */
package com.norvarix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.norvarix.gens.R;
import com.norvarix.helper.RomDownloader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Rule
	public final Sdcard sdcard = new Sdcard();

	private static MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Builds a fresh row view from the adapter, so tests read the bound title, summary and image
	 * without laying out the list.
	 */
	private static View row(MainActivity activity, int position) {
		return activity.getListAdapter().getView(position, null, activity.getListView());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static List<String> titles(MainActivity activity) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < activity.getListAdapter().getCount(); i++) titles.add(text(row(activity, i), R.id.title));
		return titles;
	}

	/**
	 * The first child of android.R.id.content is the view given to setContentView: a TextView in
	 * the EmuActivity stub, a WebView in HelpActivity.
	 */
	private static View content(Activity activity) {
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/**
	 * Raw cache lines in list order, that is full paths, where titles gives the displayed names.
	 */
	private static List<String> listed(MainActivity activity) {
		List<String> paths = new ArrayList<String>();
		for (int i = 0; i < activity.getItemCount(); i++) paths.add(activity.getItemRaw(i));
		return paths;
	}

	@Test
	public void startShowsTheCachedRomsByFileName() throws Exception {
		sdcard.rom("sonic.bin");
		sdcard.rom("streets.md");
		sdcard.cache("sonic.bin", "streets.md");

		MainActivity activity = start();

		assertEquals(activity.getString(R.string.title_rom_list), activity.getTitle().toString());
		// The rule deleted any old cache, so these rows come from the two lines just written,
		// shown without extensions.
		assertEquals(List.of("sonic", "streets"), titles(activity));
		assertEquals(activity.getListView(), activity.findViewById(android.R.id.list));
		assertNotNull(activity.findViewById(R.id.ad_container));
	}

	@Test
	public void firstStartWithNoRomSearchesOneSecondLater() throws Exception {
		sdcard.rom("sonic.bin");
		long started = SystemClock.uptimeMillis();
		MainActivity activity = start();
		// No cache file exists, so the list starts empty though a ROM lies on the card.
		assertEquals(0, activity.getItemCount());

		// Anything start posted with a one-second delay is due at started+1000 or later; e.g.
		// started 100 and now 150 idles 949 ms, up to 1099, so no dialog may have shown yet.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(started + 999 - SystemClock.uptimeMillis()));
		assertNull(ShadowDialog.getLatestDialog());
		Sdcard.settle();
		assertEquals(List.of("sonic"), titles(activity));
		Dialog wait = ShadowDialog.getLatestDialog();
		// The search showed a ProgressDialog and dismissed it when done.
		assertTrue(wait instanceof ProgressDialog && shadowOf(wait).hasBeenDismissed());
	}

	/**
	 * Writes a zip into the ROM folder whose game.GEN entry follows junkBefore empty text entries:
	 * 5 puts it sixth, 6 puts it seventh.
	 */
	private void zip(String name, int junkBefore) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		for (int i = 0; i < junkBefore; i++) {
			zip.putNextEntry(new ZipEntry("readme" + i + ".txt"));
			zip.closeEntry();
		}
		zip.putNextEntry(new ZipEntry("game.GEN"));
		zip.closeEntry();
		zip.close();
		sdcard.file(Sdcard.ROMS + name, bytes.toByteArray(), 0);
	}

	@Test
	public void searchKeepsRomsAndZipsHoldingOneInTheirFirstSixFiles() throws Exception {
		MainActivity activity = start();
		Sdcard.settle();
		// notes.txt must be skipped; b.MD and sub/c.gen show that extension case is ignored and
		// subfolders are searched.
		for (String rom : new String[] { "a.smd", "b.MD", "sub/c.gen", "d.bin", "notes.txt" }) sdcard.rom(rom);
		// Outside the ROM folder, so the quick search, on by default, must not find it.
		sdcard.rom("/sdcard/elsewhere/outside.bin");
		// Only the zip whose ROM entry is among its first six is kept.
		zip("six.zip", 5);
		zip("seven.zip", 6);
		// Listed in the cache but absent from the card, so the search drops it.
		sdcard.cache("gone.bin");

		shadowOf(activity).clickMenuItem(R.id.menu_search_roms);
		Sdcard.finishSearches();

		Set<String> found = new HashSet<String>();
		for (String rom : new String[] { "a.smd", "b.MD", "sub/c.gen", "d.bin", "six.zip" }) found.add(Sdcard.ROMS + rom);
		assertEquals(found, new HashSet<String>(listed(activity)));
	}

	@Test
	public void resumeKeepsCachedRomsThatExistAndAddsNewOnes() throws Exception {
		sdcard.rom("/sdcard/elsewhere/kept.bin");
		sdcard.rom("new.gen");
		sdcard.cache("/sdcard/elsewhere/kept.bin", "gone.bin");

		MainActivity activity = start();
		// Right after start the list is the cache as written, missing gone.bin included.
		assertEquals(2, activity.getItemCount());
		Sdcard.settle();

		// After the search gone.bin is dropped, kept.bin stays though outside the ROM folder
		// because it still exists, and new.gen is added.
		assertEquals(List.of("/sdcard/elsewhere/kept.bin", Sdcard.ROMS + "new.gen"), listed(activity));
	}

	@Test
	public void settingsOpenTheQuickSearchOptionAndOffSearchesAllOfTheSdcard() throws Exception {
		sdcard.rom("/sdcard/elsewhere/outside.bin");
		MainActivity activity = start();
		Sdcard.settle();

		shadowOf(activity).clickMenuItem(R.id.menu_settings);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(EmuSettings.class.getName(), started.getComponent().getClassName());
		EmuSettings settings = Robolectric.buildActivity(EmuSettings.class, started).setup().get();
		CheckBoxPreference quick = (CheckBoxPreference) settings.findPreference("quick_search_sdcard");
		assertTrue(quick.isChecked());
		// Unchecking stores false in the default SharedPreferences, so the next search covers all
		// of /sdcard.
		quick.setChecked(false);

		shadowOf(activity).clickMenuItem(R.id.menu_search_roms);
		Sdcard.finishSearches();
		assertTrue(listed(activity).contains("/sdcard/elsewhere/outside.bin"));
	}

	private static final long HOUR = 3600 * 1000L;

	private void save(String rom, int slot, long modified) throws Exception {
		sdcard.file(GameStateActivity.getSlotFileName(Sdcard.ROMS + rom, slot), new byte[] { 1 }, modified);
	}

	@Test
	public void rowShowsTheNewestSaveAndItsScreenshot() throws Exception {
		// Whole seconds an hour back, so the time set on the file and read back matches the
		// printed one exactly.
		long newest = System.currentTimeMillis() / 1000 * 1000 - HOUR;
		sdcard.rom("sonic.bin");
		save("sonic.bin", 1, newest - HOUR);
		// Slot 3 is newer than slot 1, so the summary must show its time and its screenshot.
		save("sonic.bin", 3, newest);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// A 6x4 PNG beside slot 3; a width of 6 below proves that screenshot is shown.
		sdcard.file(GameStateActivity.getSlotFileName(Sdcard.ROMS + "sonic.bin", 3) + ".png", png.toByteArray(), 0);
		sdcard.cache("sonic.bin");

		MainActivity activity = start();

		View row = row(activity, 0);
		// hh is the 12-hour clock, so 15:04:05 appears as 03:04:05 after the saved label and two
		// spaces.
		assertEquals(activity.getString(R.string.rom_last_saved)
				+ DateFormat.format("  yyyy-MM-dd hh:mm:ss", newest), text(row, R.id.summary));
		BitmapDrawable shot = (BitmapDrawable) ((ImageView) row.findViewById(R.id.image_shot)).getDrawable();
		assertEquals(6, shot.getBitmap().getWidth());
	}

	@Test
	public void sortByNameFlipsOnSecondChoiceAndRecentPlayPutsSavedFirst() throws Exception {
		sdcard.rom("zed.bin");
		sdcard.rom("abc.bin");
		// Only zed has a save, an hour old.
		save("zed.bin", 0, System.currentTimeMillis() - HOUR);
		sdcard.cache("abc.bin", "zed.bin");
		MainActivity activity = start();

		shadowOf(activity).clickMenuItem(R.id.menu_sort_by_name);
		assertEquals(List.of("abc", "zed"), titles(activity));
		assertEquals(Sdcard.ROMS + "abc.bin", activity.getItemRaw(0));

		// A second choice of the same sort reverses it.
		shadowOf(activity).clickMenuItem(R.id.menu_sort_by_name);
		assertEquals(List.of("zed", "abc"), titles(activity));

		shadowOf(activity).clickMenuItem(R.id.menu_sort_by_name);
		// A third name choice restores ascending order, yet recent play still puts zed, the only
		// saved ROM, ahead of abc.
		shadowOf(activity).clickMenuItem(R.id.menu_sort_by_recent_play);
		assertEquals(List.of("zed", "abc"), titles(activity));
	}

	@Test
	public void tappingARowPlaysItsRom() throws Exception {
		sdcard.rom("sonic.bin");
		sdcard.rom("streets.md");
		sdcard.cache("streets.md", "sonic.bin");
		MainActivity activity = start();
		// Sorting by name puts sonic at position 0, though the cache lists streets first.
		shadowOf(activity).clickMenuItem(R.id.menu_sort_by_name);

		ListView list = activity.getListView();
		list.performItemClick(row(activity, 0), 0, 0);

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(Uri.fromFile(new File(Sdcard.ROMS + "sonic.bin")), started.getData());
		// The chosen ROM is also stored as lastGame in the private preferences named MainActivity.
		assertEquals(Sdcard.ROMS + "sonic.bin", activity.getSharedPreferences("MainActivity", Context.MODE_PRIVATE)
				.getString("lastGame", null));
		Activity emulator = Robolectric.buildActivity(EmuActivity.class, started).setup().get();
		// The EmuActivity stub displays the path of the ROM it was started on.
		assertEquals(Sdcard.ROMS + "sonic.bin", ((TextView) content(emulator)).getText().toString());
	}

	@Test
	public void adMobBannerIsShownAndWiyunRemoved() {
		MainActivity activity = start();
		// Runs the stub AdMob banner's posted onReceiveAd, after which only its banner remains.
		shadowOf(Looper.getMainLooper()).idle();

		LinearLayout ads = activity.findViewById(R.id.ad_container);
		assertEquals(1, ads.getChildCount());
		assertSame(activity.findViewById(R.id.admob_ad), ads.getChildAt(0));
		assertNull(activity.findViewById(R.id.wy_ad));
	}

	private static ContextMenuBuilder contextMenu(MainActivity activity, int position) {
		// Rebuilds the context menu a long press at position would make, with no target view.
		ContextMenuBuilder menu = new ContextMenuBuilder(activity);
		AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, position, 0);
		menu.setCurrentMenuInfo(info);
		activity.onCreateContextMenu(menu, activity.getListView(), info);
		return menu;
	}

	@Test
	public void contextMenuOffersWhatAppliesAndDeletesOrClears() throws Exception {
		File cleared = sdcard.rom("a.bin");
		File deleted = sdcard.rom("b.bin");
		save("a.bin", 1, 0);
		save("a.bin", 2, 0);
		save("b.bin", 0, 0);
		sdcard.cache("a.bin", "b.bin", "missing.bin");
		MainActivity activity = start();
		// By name the rows are a.bin, b.bin, missing.bin.
		shadowOf(activity).clickMenuItem(R.id.menu_sort_by_name);

		// missing.bin is not on the card, so its row offers nothing.
		assertEquals(0, contextMenu(activity, 2).size());
		ContextMenuBuilder menu = contextMenu(activity, 0);
		// a.bin has saves, so three items: 1 deletes the ROM with its saves, 2 clears only the
		// saves.
		assertEquals(3, menu.size());
		assertNotNull(menu.findItem(1));
		activity.onContextItemSelected(menu.findItem(2));
		assertTrue(cleared.exists());
		assertFalse(new File(GameStateActivity.getSlotFileName(cleared.getPath(), 1)).exists());
		assertFalse(new File(GameStateActivity.getSlotFileName(cleared.getPath(), 2)).exists());
		// With no saves left, the clear item is no longer offered.
		assertNull(contextMenu(activity, 0).findItem(2));

		activity.onContextItemSelected(contextMenu(activity, 1).findItem(1));
		assertFalse(deleted.exists());
		assertFalse(new File(GameStateActivity.getSlotFileName(deleted.getPath(), 0)).exists());
	}

	@Test
	public void downloadOpensTheRomDownloaderElseItsMarketPage() throws Exception {
		MainActivity activity = start();
		// From here startActivity throws ActivityNotFoundException for intents no activity
		// resolves, so the code must fall back.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=org.coolcode.emuroms"));
		Intent downloader = new Intent(Intent.ACTION_VIEW, Uri.parse("emuroms://category?type=genesis"));
		ResolveInfo handler = new ResolveInfo();
		handler.activityInfo = new ActivityInfo();
		handler.activityInfo.packageName = "org.coolcode.emuroms";
		handler.activityInfo.name = "Handler";
		// At first only the market page resolves.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(market, handler);

		shadowOf(activity).clickMenuItem(R.id.menu_download_rom);
		assertEquals(market.getData(), shadowOf(activity).getNextStartedActivity().getData());
		// RomDownloader.start from the application context falls back the same way.
		RomDownloader.start(RuntimeEnvironment.getApplication(), RomDownloader.GENS_ROM);
		assertEquals(market.getData(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData());

		// Once the emuroms scheme resolves, the downloader itself is opened.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(downloader, handler);
		shadowOf(activity).clickMenuItem(R.id.menu_download_rom);
		assertEquals(downloader.getData(), shadowOf(activity).getNextStartedActivity().getData());
	}

	/**
	 * Help must start HelpActivity on the asset URL of page, the WebView must load exactly that
	 * URL, and the asset must exist, as open throws if it does not.
	 */
	private static void assertHelpOpens(String page) throws Exception {
		MainActivity activity = start();
		shadowOf(activity).clickMenuItem(R.id.menu_help);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("file:///android_asset/" + page, started.getDataString());

		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, started).setup().get();
		assertEquals(started.getDataString(), shadowOf((WebView) content(help)).getLastLoadedUrl());
		activity.getAssets().open(page).close();
	}

	@Test
	public void helpOpensTheFaqPage() throws Exception {
		assertHelpOpens("faq.html");
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void helpOpensTheChinesePageInChina() throws Exception {
		// The zh-rCN locale makes help pick the Chinese page.
		assertHelpOpens("faq_cn.html");
	}

	@Test
	public void aboutAndTheAdHelpOneSecondAfterStartWithRoms() throws Exception {
		MainActivity activity = start();
		// 1.1 s after a start with no ROMs the delayed search has begun and its progress dialog is
		// the latest.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);

		shadowOf(activity).clickMenuItem(R.id.menu_about);
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.about_title_msg), shadowOf(about).getTitle().toString());
		assertTrue(shadowOf(about).getMessage().toString().contains("2.0.0"));
		// Lets that search end before the second activity starts.
		Sdcard.finishSearches();

		sdcard.rom("sonic.bin");
		sdcard.cache("sonic.bin");
		MainActivity withRoms = start();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		// With a cached ROM, the dialog one second after start is the ad help instead.
		AlertDialog adHelp = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(withRoms.getString(R.string.ad_help_title), shadowOf(adHelp).getTitle().toString());
		Sdcard.finishSearches();
	}

	@Test
	public void shortcutPickerNamesTheRomAndReturnsItsPlayIntent() throws Exception {
		sdcard.rom("sonic.bin");
		sdcard.cache("sonic.bin");
		// Started as a shortcut picker, a tap must build a shortcut instead of playing.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class,
				new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();

		activity.getListView().performItemClick(row(activity, 0), 0, 0);

		assertNull(shadowOf(activity).getNextStartedActivity());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The name field starts with the row's title.
		assertEquals("sonic", ((EditText) dialog.findViewById(R.id.name)).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Dialog button clicks reach their listeners through a Handler message, so the looper must
		// run before the result is read.
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals("sonic", result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent play = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals(Uri.fromFile(new File(Sdcard.ROMS + "sonic.bin")), play.getData());
		// The returned intent plays the ROM in EmuActivity, like a tap in the normal list.
		assertEquals(EmuActivity.class.getName(), play.getComponent().getClassName());
	}
}
