/*
 * Lists ROM paths kept in a cache file, shows for each one the time and screenshot of its newest
 * save slot, and returns the picked file to the caller as a file Uri. Scans run through RomSearch
 * on a worker thread, and their completion is posted back to mHandler to refresh the list and
 * close the wait dialog. prepareNewNode stores the item's newest slot file in currentNodeItemFile,
 * and getSummary and getBitmap read that field, so both report the item that was prepared last.
 * Sorting is by title or by newest save, with the direction toggled by repeated picks.
 */
package com.norvarix.core;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norvarix.gens.AppConfig;
import com.norvarix.gens.R;
import com.norvarix.list.ImageListCache;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

public class RomChooser extends ImageListCache implements RomSearch.SearchListener  {
	private final static boolean DBG = false;
	private final static String LOG_TAG = "RomChooser";
	private ProgressDialog mDialog;
	/**
	 * Newest save-slot file of the item last passed to prepareNewNode; null when that ROM has no
	 * save in slots 0 to 7.
	 */
	private File currentNodeItemFile = null;
	public final static String EXTRA_FILTERS = "filters";
	public final static String EXTRA_TITLE = "title";
    private static final int MENU_ITEM_DELETE_ROM = 1;
    private static final int MENU_ITEM_CLEAR_SAVE = 2;
    private static final int MENU_ITEM_CANCEL = 3;
    private static final String GAME_TYPE="genesis";
    private static final String CACHE_PATH = "/sdcard/.ltiger/"+GAME_TYPE;
	private static final String  CACHE_FILE = CACHE_PATH+"/rom_cache.txt";
	protected static final int MSG_SEARCH_ROMS = 0;
	protected static final int MSG_SEARCH_ROMS_PARTIAL = 1;
    protected static final int SORY_BY_NAME=1;
    protected static final int SORY_BY_RECENT_PLAY=2;
	/**
	 * Starting with recent-play and mReverseSort true puts the most recently saved ROMs first.
	 */
	private int mLastSort = SORY_BY_RECENT_PLAY;
    private boolean mReverseSort=true;
    /**
     * When true, onResume reloads the list; nothing in this class sets it.
     */
    protected boolean mNeedUpdate =false;
    private static final String SDCARD_DIR="/sdcard";
    private static final String SEARCH_PATIAL_PATH="/sdcard/roms/"+GAME_TYPE;

	/**
	 * Created with no Looper argument, so it runs messages on the thread that constructs the
	 * activity.
	 */
	protected final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SEARCH_ROMS:
				searchRoms();
				break;
			case MSG_SEARCH_ROMS_PARTIAL:
				// Scans only the ROM folder, in append mode, so entries already in the cache are
				// kept.
				searchRomsPartial(SEARCH_PATIAL_PATH);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	protected void onResume()
	{
		super.onResume();
		if(mNeedUpdate ) refresh();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	super.onCreateOptionsMenu(menu);
        return true;
    }
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
        case R.id.menu_search_roms:
            searchRoms();
           return true;
        default:
        	return super.onOptionsItemSelected(item);
        }
	}
	
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	};

	/**
	 * getItemRaw yields the stored absolute path, which is wrapped as a file Uri.
	 */
	protected void onListItemClick(ListView l, View v, int position, long id) {
		String name = getItemRaw(position);
		File f = new File(name);
		onFileSelected(Uri.fromFile(f));
	}
	
	
	protected String[] getFileFilter() {
		 return AppConfig.ROM_FILTERS;
	}

	protected void onFileSelected(Uri uri) {
		// The caller receives the Uri in the result Intent's data once this activity finishes.
		setResult(RESULT_OK, new Intent().setData(uri));
		finish();
	}

	@Override
	protected String getCacheFile(){
		// Creates the cache directory first so RomSearch can write the file there; the path is
		// returned even if mkdirs fails.
		File file = new File(CACHE_PATH+"/.");
		if (!file.exists()) file.mkdirs();
		return CACHE_FILE;
	}
	
	@Override
    protected int getLayerout(){
		return R.layout.rom_list;
	}
	
	@Override
	protected void prepareNewNode(String filename,int index)
	{
 		// Found once per item here so that getSummary and getBitmap can reuse it without scanning
 		// all eight slots again.
 		currentNodeItemFile = getLastSavedRecord(filename);
	}
	
	@Override
	protected String getTitle(int index) {
		String filename = getItemRaw(index);
		int pathEndPos = filename.lastIndexOf("/");
		int extPos = filename.lastIndexOf(".");
		// For "/sdcard/roms/genesis/Sonic.bin", pathEndPos is 20 and extPos is 26, which gives
		// "Sonic"; a name with no dot at all is returned as the full path.
		return extPos==-1 ? filename : filename.substring(pathEndPos+1,extPos);
	}

	@Override
	protected String getSummary(int index) {
		// Empty summary when the ROM has no save.
		return currentNodeItemFile!=null?(getString(R.string.rom_last_saved)+DateFormat.format("  yyyy-MM-dd hh:mm:ss", currentNodeItemFile.lastModified())):"";
	}
	
	@Override
	protected Bitmap getBitmap(int index) {
		String romFile = getItemRaw(index);
		// romFile is not used: the screenshot comes from the slot picked by prepareNewNode, so
		// that must run for the same item first.
		return getLastSavedScreenShot(romFile);
	}

	@Override
	protected String getBitmapFile(int index) {
		return null;
	}
	
	/**
	 * Checks slots 0 to 7 and stops at the first slot file that exists.
	 */
	private boolean hasSavedRecord(String romFileName)
	{
		boolean ret = false;
		for(int i=0;i<8;i++)
		{
			File file = new File(GameStateActivity.getSlotFileName(romFileName,i));
			if(file.exists())
			{
				ret = true;
				break;
			}
		}
		return ret;
	}
	
	/**
	 * The result of each delete is ignored, so a slot that cannot be removed stays in place
	 * without any error.
	 */
	private void clearSavedRecord(String romFileName)
	{
		for(int i=0;i<8;i++)
		{
			File file = new File(GameStateActivity.getSlotFileName(romFileName,i));
			if(file.exists())
			{
				file.delete();
			}
		}
	}

	private void deleteRomFile(String romFileName)
	{
		// Save slots are removed before the ROM file itself.
		clearSavedRecord(romFileName);
		File file = new File(romFileName);
		file.delete();
	}
	
	/**
	 * Keeps the slot with the largest lastModified; if slot 2 was written at time 100 and slot 5
	 * at 300, slot 5 wins, and on a tie the lower slot stays because the test is strict.
	 */
	private File getLastSavedRecord(String romFileName)
	{
		File lastfile = null;
		for(int i=0;i<8;i++)
		{
			File file = new File(GameStateActivity.getSlotFileName(romFileName,i));
			if(file.exists())
			{
				if(lastfile==null) 
				{
					lastfile = file;
				}
				else
				{
					if(lastfile.lastModified()<file.lastModified()) lastfile = file;
				}
			}
		}
		return lastfile;
	}

	private Bitmap getLastSavedScreenShot(String romFileName) {
		return  currentNodeItemFile != null ? GameStateActivity
				.getScreenshot(currentNodeItemFile) : null;
	}
	
	protected Date getLastSavedDateTime(int index)
	{
		String romFileName = getItemRaw(index);
		 if (romFileName == null)
			 return null; 
		 return getLastSavedDateTime(romFileName);
	}
	
	/**
	 * A ROM with no save gets 2000-01-01 in the default time zone, so it sorts as older than any
	 * later save; fileDT stays null only if that constant fails to parse.
	 */
	private Date getFileDateTimeSafe(File file)
	{
		Date fileDT=null;
		if(file!=null) fileDT = new Date(file.lastModified());
		else{
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			try {
				fileDT = format.parse("2000-01-01");
			} catch (ParseException e) {
			}
		}
		return fileDT;
	}
	protected Date getLastSavedDateTime(String romFileName)
	{
		File last =getLastSavedRecord(romFileName);
		return getFileDateTimeSafe(last);
	}
	
    /**
     * One dialog is reused across calls; it cannot be cancelled, so it stays up until
     * onSearchCompleted hides it.
     */
    protected void showWaitDlg(String msg){ 
    	if(mDialog == null)
    	 mDialog= new ProgressDialog(this);
    	mDialog.setMessage(msg);
		mDialog.setIndeterminate(true);
		mDialog.setCancelable(false);
		mDialog.show();
    }
    
    protected void hideWaitDlg(){
      	if(mDialog!=null) mDialog.dismiss();
    }
    /**
     * With "quick_search_sdcard" on (the default), only the ROM folder is scanned, otherwise all
     * of /sdcard; in both cases the list is rebuilt and overwrites the cache.
     */
    public void searchRoms(){
    	showWaitDlg(getString(R.string.dialog_wait));
    	String dir = SDCARD_DIR;
    	SharedPreferences st = PreferenceManager.getDefaultSharedPreferences(this);
    	if (st!=null){
    		if(st.getBoolean("quick_search_sdcard", true)){
    			dir = SEARCH_PATIAL_PATH;
    		}
    	}
    	RomSearch rs = new RomSearch(dir,CACHE_FILE,getFileFilter(),false);
    	rs.startSearch(this);
    }


	/**
	 * Append mode reloads the cache first and adds only new paths; no wait dialog is shown here.
	 */
	public void searchRomsPartial(String startPath) {
        RomSearch rs = new RomSearch(startPath,CACHE_FILE,getFileFilter(),true);
        rs.startSearch(this);
	}

	@Override
	public void onSearchCompleted(){
		// RomSearch calls this on its worker thread, so refresh and hideWaitDlg are posted to
		// mHandler's thread.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
              refresh();
              hideWaitDlg();
			}});
	};

	 
   @Override
   public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
       AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
       menu.setHeaderTitle(getItemTitle(info.position));
       String romFileName = getItemRaw(info.position);
       boolean hasContext = false;
       File file = new File(romFileName);
       // Delete is offered only for a ROM file that exists and Clear only when a slot exists;
       // Cancel is added only if one of them was, so a ROM with neither gets a header and no
       // items.
       if(file.exists())
       {
           menu.add(0,MENU_ITEM_DELETE_ROM,0,R.string.menu_delete_rom);
           hasContext = true;
       }
       
       if(hasSavedRecord(romFileName))
       {
           menu.add(0,MENU_ITEM_CLEAR_SAVE,0,R.string.menu_clear_save);
           hasContext = true;
       }
       
       if(hasContext){
    	   menu.add(0,MENU_ITEM_CANCEL,0,R.string.menu_cancel);
       }
   }
   
   @Override
   public boolean onContextItemSelected(MenuItem item) {
       AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
       switch(item.getItemId()){
       case MENU_ITEM_DELETE_ROM:
           String romFileName = getItemRaw(info.position);
           deleteRomFile(romFileName);
           refresh();
           return true;
       case MENU_ITEM_CLEAR_SAVE:
           clearSavedRecord(getItemRaw(info.position));
           refresh();
           return true;
       case MENU_ITEM_CANCEL:
           // Consumes the event so the menu simply closes.
           return true;
       }
      return super.onContextItemSelected(item);
   }

	@Override
	protected Comparator getComparator() {
		// No comparator is supplied when mLastSort is -1.
		return mLastSort!=-1?new MyComparator():null;
	}
	
	/**
	 * Picking the current key flips direction; a new key resets it to ascending for name and
	 * descending for recent play. From the default, sortBy(SORY_BY_NAME) sorts A to Z, and calling
	 * it again sorts Z to A.
	 */
	protected void sortBy(int type)
	{
		if(type== mLastSort) 
		{
			mReverseSort = !mReverseSort;
		}else
		{
			if(type == SORY_BY_NAME) mReverseSort= false;
			else mReverseSort = true;
		}
		mLastSort = type;
		refresh();
	};
	
	/**
	 * Maps each list entry back to its index through getNodeIndex and compares by the current key;
	 * title order uses String.compareTo, which is case-sensitive.
	 */
	class MyComparator implements Comparator<HashMap<String,Object>> {
		public int compare(HashMap<String,Object> item1, HashMap<String,Object> item2) {
			int index1 = getNodeIndex(item1);
			int index2 = getNodeIndex(item2);
			int result=0;
			if(mLastSort == SORY_BY_NAME)
			{
				result = getTitle(index1).compareTo(getTitle(index2));
			}
			else if(mLastSort == SORY_BY_RECENT_PLAY)
			{
				// Each call scans all eight slots of a ROM, so one comparison can check up to
				// sixteen files.
				Date dt1= getLastSavedDateTime(index1);
				Date dt2= getLastSavedDateTime(index2);
				// A null date counts as equal rather than first or last.
				if(dt1!=null && dt2!=null) result = dt1.compareTo(dt2);
				else result=0;
			}
			if(mReverseSort)  result=-result;
			return result;
		}
	}
}
