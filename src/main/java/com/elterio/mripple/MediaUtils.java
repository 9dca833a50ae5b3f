/*
 * Looks up a file path, a title or a byte size for an audio URI string by querying the content
 * resolver. Content URIs are queried directly; for other schemes the title and size lookups
 * instead match the URI's last path segment against DISPLAY_NAME in the internal audio store,
 * while getFilePath takes the path of a file URI as is. Each lookup reads only the first row and
 * closes the cursor on both the hit and the miss path, returning null or 0 when nothing is found.
 */
package com.elterio.mripple;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

public class MediaUtils {
	public static String getFilePath(Context context, String fileUri){
		String filePath = null;

		// fileUri must carry a scheme, since the result of getScheme is compared directly. A
		// content URI that returns no row ends as null, because it cannot also match the file
		// scheme below.
		if( Uri.parse(fileUri).getScheme().equals("content") ) {
		    String[] proj = { MediaStore.Audio.Media.DATA };
		    Cursor cursor = context.getContentResolver().query( Uri.parse(fileUri), proj, null, null, null);
		    if (cursor != null) {
		        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
		        if(cursor.moveToFirst()) {
		        	filePath = cursor.getString(columnIndex);
		        	cursor.close();
		        	return filePath;
		        }
		        cursor.close();
		    }
		}
		if( Uri.parse(fileUri).getScheme().equals("file") ) {
			filePath = Uri.parse(fileUri).getPath();
		}
		return filePath;
	}
	public static String getTitle(Context context, String fileUri){
		String title = null;
		String[] proj = { MediaStore.Audio.Media.TITLE };
		Uri uri = Uri.parse(fileUri);
		
		if( !uri.getScheme().equals("content") ) {
			return queryTitleByName(context, fileUri);
		}
	    Cursor cursor = context.getContentResolver().query( uri, proj, null, null, null);
	    if (cursor != null) {
	        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
	        if(cursor.moveToFirst()) {
	        	title = cursor.getString(columnIndex);
	        	cursor.close();
	        	return title;
	        }
	        cursor.close();
	    }
		return title;
	}
	private static String queryTitleByName(Context context, String fileUri){
		String title = null;
		String[] proj = { MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.TITLE };
		Uri uri = Uri.parse(fileUri);
		
		String path = uri.getPath();
		Uri pathUri = Uri.parse(path);
		String lastSegment = pathUri.getLastPathSegment();
		String selection = MediaStore.Audio.Media.DISPLAY_NAME + "=?";
		Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, proj, selection, new String[] { lastSegment }, null);
		if (cursor != null) {
			int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
			if (cursor.moveToFirst()) {
				title = cursor.getString(columnIndex);
				cursor.close();
				return title;
			}
			cursor.close();
		}
		return title;
	}
	/**
	 * A result of 0 means no row was found; SoundPlayer.play treats any size of 1 or less as
	 * unusable.
	 */
	public static long getFileSize(Context context, String fileUri){
		long size = 0;
		Uri uri = Uri.parse(fileUri);
		
		if( !uri.getScheme().equals("content") ) {
			return querySizeByName(context, fileUri);
		}
		
		String[] proj = { OpenableColumns.SIZE };	   		    
	    Cursor cursor = context.getContentResolver().query( uri, proj, null, null, null); 
	    if (cursor != null) {
	        int columnIndex = cursor.getColumnIndexOrThrow(OpenableColumns.SIZE);
	        if(cursor.moveToFirst()) {
	        	size = cursor.getLong(columnIndex);
	        	cursor.close();
	        	return size;
	        }
	        cursor.close();
	    }
		return size;
	}
	/**
	 * Same name-matching lookup as queryTitleByName, but reads OpenableColumns.SIZE from the
	 * matched row.
	 */
	private static long querySizeByName(Context context, String fileUri){
		long size = 0;
		String[] proj = { MediaStore.Audio.Media.DISPLAY_NAME, OpenableColumns.SIZE };
		Uri uri = Uri.parse(fileUri);
		
		String path = uri.getPath();
		Uri pathUri = Uri.parse(path);
		String lastSegment = pathUri.getLastPathSegment();
		String selection = MediaStore.Audio.Media.DISPLAY_NAME + "=?";
		Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, proj, selection, new String[] { lastSegment }, null);
		if (cursor != null) {
			int columnIndex = cursor.getColumnIndexOrThrow(OpenableColumns.SIZE);
			if (cursor.moveToFirst()) {
				size = cursor.getLong(columnIndex);
				cursor.close();
				return size;
			}
			cursor.close();
		}
		return size;
	}
}
