/*
 * Scans one file with the system media scanner, starting the connection in the constructor. A
 * scanFile call made before the connection is up keeps only its latest path and MIME type, and
 * onMediaScannerConnected sends that request and then clears it.
 */
package com.norvarix.core;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

public class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient{

	private MediaScannerConnection conn;
	private String filePath, mimeType;
	public MediaScanner(Context context){
		conn = new MediaScannerConnection(context, this); 
		conn.connect();
	}
	
	public void scanFile(String path, String mimeType){
		if(conn.isConnected()){
			conn.scanFile(path, mimeType);
		}else{
			// scanned once the connection is up
			filePath = path;
			this.mimeType = mimeType;			
		}
	}
	
	@Override
	public void onMediaScannerConnected() {
		if(filePath != null){
			conn.scanFile(filePath, mimeType);
		}
		
		filePath = null;
		mimeType = null;
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
	}

}
