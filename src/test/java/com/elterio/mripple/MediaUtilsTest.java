/*
 * Checks MediaUtils path, title and size lookups for content and file URIs, including missing
 * entries, and that every cursor it opens is closed. Store is built before it is registered, so it
 * wraps the original media provider and records each query's cursor for the final check.
 */
package com.elterio.mripple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.elterio.mripple.gpu.GpuRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.List;

@RunWith(GpuRunner.class)
public class MediaUtilsTest {

	@Test
	public void looksUpContentAndFileUris() {
		Context context = RuntimeEnvironment.getApplication();
		// Added before Store is registered, so the insert goes straight to the media provider.
		Uri sound = Host.addSound("bell.ogg", 2048);
		String content = sound.toString();
		Store store = new Store();
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, store);
		// The path comes from the store's DATA column, so only its folder and name pattern are
		// checked.
		assertTrue(MediaUtils.getFilePath(context, content).matches(".*/Music/bell.*\\.ogg"));
		assertEquals("Title of bell.ogg", MediaUtils.getTitle(context, content));
		assertEquals(2048, MediaUtils.getFileSize(context, content));

		// A file URI must resolve to its own path and still find the title and size of the stored
		// sound.
		String file = "file:///sdcard/Ringtones/bell.ogg";
		assertEquals("/sdcard/Ringtones/bell.ogg", MediaUtils.getFilePath(context, file));
		assertEquals("Title of bell.ogg", MediaUtils.getTitle(context, file));
		assertEquals(2048, MediaUtils.getFileSize(context, file));

		// Replaces the trailing row id with 999 to make a content URI for a row that does not
		// exist.
		String missing = sound.buildUpon().path(sound.getPath().replaceAll("\\d+$", "999")).build().toString();
		assertNull(MediaUtils.getFilePath(context, missing));
		assertNull(MediaUtils.getTitle(context, missing));
		// A missing entry gives a null path or title and a size of 0, never an exception.
		assertEquals(0, MediaUtils.getFileSize(context, missing));
		assertNull(MediaUtils.getTitle(context, "file:///sdcard/none.ogg"));
		assertEquals(0, MediaUtils.getFileSize(context, "file:///sdcard/none.ogg"));
		// Only cursors opened through Store are counted, which is every query once it is
		// registered.
		for (Cursor cursor : store.cursors) {
			assertTrue("every cursor is closed", cursor.isClosed());
		}
	}

	/** The media store, keeping the cursors it hands out. */
	private static class Store extends ContentProvider {
		/**
		 * Read when Store is built, before the test registers Store in its place, so this is the
		 * original provider.
		 */
		final ContentProvider media = ShadowContentResolver.getProvider(MediaStore.Audio.Media.INTERNAL_CONTENT_URI);
		final List<Cursor> cursors = new ArrayList<>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			Cursor cursor = media.query(uri, projection, selection, args, sortOrder);
			cursors.add(cursor);
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
