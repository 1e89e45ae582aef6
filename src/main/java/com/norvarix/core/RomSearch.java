/*
 * Walks a directory tree on a new thread and collects the absolute paths of files whose
 * lower-cased names end with a filter, or of zip archives holding such an entry among their first
 * few files. The paths are written to the cache file one per line, and then the listener is called
 * on that worker thread. In append mode the cache is reloaded first, dropping entries whose files
 * are gone, and accept skips paths already listed, so no path is listed twice. mInSearching lets
 * only one search per instance run at a time.
 */
package com.norvarix.core;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class RomSearch {
    private final static String LOG_TAG = "RomSearch";
    private final static boolean DBG = false;
    /**
     * Together with the check below, the zip scan gives up after six non-matching file entries.
     */
    private static final int ZIP_ENTRY_MAX = 5;
	private ArrayList<String> mRomList;
	/**
	 * Volatile because it is set and cleared on the worker threads that startSearch creates.
	 */
	private volatile boolean mInSearching = false;
	private String[] mFilters;
	private String mRootDir;
	private String mCacheFileName;
	private boolean mAppendMode=false;
	


	public interface SearchListener{
		void onSearchCompleted();
	}

	public RomSearch(String rootDir,String cacheFile,String[] filter,boolean appendMode) {
		mRomList = new ArrayList<String>();
		mFilters = filter;
		mCacheFileName = cacheFile;
		mRootDir = rootDir;
		mAppendMode = appendMode;
		
	}

	/**
	 * Polls every 200 ms until the running search clears the flag, then claims it; an interrupt is
	 * logged and the wait goes on.
	 */
	private synchronized void  checkSearchSync() {
		
		while(mInSearching){
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		mInSearching = true;	
	}


	public void startSearch(final SearchListener listener) {
		  // Exceptions from load, scan or save are swallowed, so the listener is still called; the
		  // flag is cleared only after the listener returns.
		  new Thread(){public void run(){
			  checkSearchSync();
			  try{
				  if(mAppendMode) loadRomListFromCache();
				  updateRomList(mRootDir);
				  saveRomListToCache(mCacheFileName);
			  }catch(Exception e){
			  }
			  if(listener != null ) listener.onSearchCompleted();
              mInSearching = false;
		  }}.start();
	}
    
	private boolean isRomExistsInList(String filename){
        return mRomList.contains(filename);
	}
	private void loadRomListFromCache(){
		// A missing cache file is logged and leaves the list empty, so the scan then starts from
		// nothing.
		mRomList.clear();
		File fc = new File(mCacheFileName);
		try {
			FileReader fr = new FileReader(fc);
			BufferedReader br = new BufferedReader(fr);
			try {
				String romFile;
				while((romFile=br.readLine())!=null){
					if(!(new File(romFile)).exists()) continue;
					mRomList.add(romFile);
				}
				br.close();
				fr.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		
	}
	
	private void saveRomListToCache(String cacheFile){
		
		File fc = new File(cacheFile);
		File dir = new File(fc.getParent());
		// The parent directory is created so the output stream can open; FileOutputStream then
		// truncates any older contents.
		if(!dir.exists()) dir.mkdirs();
		try {
			fc.createNewFile();
			FileOutputStream fos = new FileOutputStream(fc);
			PrintWriter pw = new PrintWriter(fos);
			for(int i=0;i<mRomList.size();i++){
				pw.println(mRomList.get(i));
			}
			pw.flush();
			pw.close();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Depth-first recursion; listFiles returns null for unreadable paths, which are skipped.
	 */
	private void updateRomList(String directory) {
		File f = new File(directory);
		if (f != null) {
			File[] files = f.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					File file = files[i];
					if (file.isDirectory()) {
						updateRomList(file.getAbsolutePath());
					} else {
						if (accept(file) == true) {
							mRomList.add(file.getAbsolutePath());
						}
					}
				}
			}
		}
	}

	private boolean accept(File file) {
		// The duplicate check uses the full absolute path and a linear search of the list.
		boolean ret =isRomExistsInList(file.getAbsolutePath())?false: true;
		if (ret) {
			String name = file.getName();
			name = name.toLowerCase();
			if (isZipFile(name)) { // check zip rom
				ret = acceptZip(file);
			} else {
				ret = acceptFile(name);
			}
		}
		return ret;
	}

	private boolean isZipFile(String name) {
		return name.toLowerCase().endsWith(".zip");
	}

	/**
	 * Only the name is lower-cased, not the filters, so a filter with upper-case letters never
	 * matches; "Game.BIN" matches a filter ".bin".
	 */
	private boolean acceptFile(String file) {
		boolean ret = false;
		String s = file.toLowerCase();
		for (String f : mFilters) {
			if (s.endsWith(f)) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	// for zip rom only!
	private boolean acceptZip(File file) {
		boolean ret = false;
		ZipInputStream zip;
		try {
			// A file that cannot be opened is rejected.
			zip = new ZipInputStream(new FileInputStream(file));
		} catch (FileNotFoundException e) {
			return ret;
		}
		try {
			ZipEntry entry;
			int zipEntyCount = 0;
			// only the first few non-directory entries are checked
			while ((entry = zip.getNextEntry()) != null) {
				if (!entry.isDirectory()) {
					// Entry names can include folders, such as "dir/game.bin"; endsWith still
					// matches them.
					if (acceptFile(entry.getName())) {
						ret = true;
						break;
					}
					zipEntyCount++;
					if (zipEntyCount > ZIP_ENTRY_MAX)
						break;
				}
			}
		} catch (IOException e) {

		} finally {
			// A read error while scanning keeps whatever ret was, so a corrupt zip is rejected
			// unless a match was already found.
			try {
				zip.close();
			} catch (IOException e) {
			}
		}

		return ret;
	}
}
