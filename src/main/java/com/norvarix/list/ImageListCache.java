/*
 * Turns a text file of one item per line into ListActivity rows. refresh reads the lines and asks
 * the subclass hooks, in index order, for each row's title, summary and image. It then sorts if
 * asked, renumbers rows to list positions and binds them through a SimpleAdapter; mItems and
 * mNodes are swapped in together at the end.
 */
package com.norvarix.list;

import android.app.ListActivity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.norvarix.gens.R;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * A list screen whose rows come from a cache file, one item a line. Each row shows an image, a
 * title and a summary that the subclass gives for it, and the rows can be sorted.
 */
public abstract class ImageListCache extends ListActivity {
	/**
	 * KEY_INDEX holds a row's cache-file line while sorting and its list position afterwards; the
	 * other three keys feed the row views.
	 */
	private static final String KEY_INDEX = "index";
	private static final String KEY_IMAGE = "image";
	private static final String KEY_TITLE = "title";
	private static final String KEY_SUMMARY = "summary";

	/**
	 * While the rows are built and sorted, index i names the i-th line read; after that, list
	 * position p names the row shown at p.
	 */
	private ArrayList<String> mItems = new ArrayList<String>();
	private ArrayList<HashMap<String, Object>> mNodes = new ArrayList<HashMap<String, Object>>();

	protected abstract String getCacheFile();

	protected abstract int getLayerout();

	/**
	 * Called for each row before getTitle, getSummary and getBitmap of the same index.
	 */
	protected abstract void prepareNewNode(String filename, int index);

	protected abstract String getTitle(int index);

	protected abstract String getSummary(int index);

	protected abstract Bitmap getBitmap(int index);

	/**
	 * The image file shown where getBitmap gives null, or null for none.
	 */
	protected abstract String getBitmapFile(int index);

	/**
	 * Sorts rows, or null to keep the order of the cache file.
	 */
	protected abstract Comparator getComparator();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		refresh();
	}

	public int getItemCount() {
		return mItems.size();
	}

	public String getItemRaw(int index) {
		return mItems.get(index);
	}

	public String getItemTitle(int index) {
		return (String) mNodes.get(index).get(KEY_TITLE);
	}

	public int getNodeIndex(HashMap<String, Object> node) {
		return (Integer) node.get(KEY_INDEX);
	}

	/**
	 * Reads the cache file again and rebuilds, sorts and shows the rows. A missing file gives an
	 * empty list.
	 */
	@SuppressWarnings("unchecked")
	public void refresh() {
		ArrayList<String> items = new ArrayList<String>();
		try {
			// A failed open or read is swallowed, so a read that breaks part way leaves the lines
			// read so far.
			BufferedReader br = new BufferedReader(new FileReader(getCacheFile()));
			try {
				String line;
				while ((line = br.readLine()) != null) items.add(line);
			} finally {
				br.close();
			}
		} catch (IOException e) {
		}
		// Set before the hooks run, so getItemRaw(i) inside them gives line i; mNodes keeps the
		// previous rows until the end.
		mItems = items;

		ArrayList<HashMap<String, Object>> nodes = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < items.size(); i++) {
			prepareNewNode(items.get(i), i);
			HashMap<String, Object> node = new HashMap<String, Object>();
			node.put(KEY_INDEX, i);
			node.put(KEY_TITLE, getTitle(i));
			node.put(KEY_SUMMARY, getSummary(i));
			Bitmap bitmap = getBitmap(i);
			// getBitmapFile is asked only when getBitmap gives null, and a file that does not
			// decode leaves the row without an image.
			String bitmapFile = bitmap == null ? getBitmapFile(i) : null;
			node.put(KEY_IMAGE, bitmapFile != null ? BitmapFactory.decodeFile(bitmapFile) : bitmap);
			nodes.add(node);
		}

		Comparator comparator = getComparator();
		// Collections.sort is stable, so rows that compare equal keep file order; the comparator
		// is handed the row maps, not the lines.
		if (comparator != null) Collections.sort(nodes, comparator);

		// From here on an index is a list position.
		ArrayList<String> shown = new ArrayList<String>();
		for (int p = 0; p < nodes.size(); p++) {
			// KEY_INDEX is read before it is overwritten: lines [zed, abc] sorted by title give
			// nodes [abc(1), zed(0)], so shown is [abc, zed] and the indexes become 0 and 1.
			shown.add(items.get(getNodeIndex(nodes.get(p))));
			nodes.get(p).put(KEY_INDEX, p);
		}
		mItems = shown;
		mNodes = nodes;

		SimpleAdapter adapter = new SimpleAdapter(this, nodes, getLayerout(),
				new String[] { KEY_IMAGE, KEY_TITLE, KEY_SUMMARY },
				new int[] { R.id.image_shot, R.id.title, R.id.summary });
		adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			public boolean setViewValue(View view, Object data, String text) {
				// Returning false leaves text views to SimpleAdapter's own binding, whose image
				// handling takes resource ids or strings, not a Bitmap.
				if (!(view instanceof ImageView)) return false;
				((ImageView) view).setImageBitmap((Bitmap) data);
				return true;
			}
		});
		setListAdapter(adapter);
	}
}
