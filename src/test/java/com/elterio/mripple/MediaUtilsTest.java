package com.elterio.mripple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import com.elterio.mripple.gpu.GpuRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(GpuRunner.class)
public class MediaUtilsTest {

	@Test
	public void looksUpContentAndFileUris() {
		Context context = RuntimeEnvironment.getApplication();
		Uri sound = Host.addSound("bell.ogg", 2048);
		String content = sound.toString();
		assertTrue(MediaUtils.getFilePath(context, content).matches(".*/Music/bell.*\\.ogg"));
		assertEquals("Title of bell.ogg", MediaUtils.getTitle(context, content));
		assertEquals(2048, MediaUtils.getFileSize(context, content));

		String file = "file:///sdcard/Ringtones/bell.ogg";
		assertEquals("/sdcard/Ringtones/bell.ogg", MediaUtils.getFilePath(context, file));
		assertEquals("Title of bell.ogg", MediaUtils.getTitle(context, file));
		assertEquals(2048, MediaUtils.getFileSize(context, file));

		String missing = sound.buildUpon().path(sound.getPath().replaceAll("\\d+$", "999")).build().toString();
		assertNull(MediaUtils.getFilePath(context, missing));
		assertNull(MediaUtils.getTitle(context, missing));
		assertEquals(0, MediaUtils.getFileSize(context, missing));
		assertNull(MediaUtils.getTitle(context, "file:///sdcard/none.ogg"));
		assertEquals(0, MediaUtils.getFileSize(context, "file:///sdcard/none.ogg"));
	}
}
