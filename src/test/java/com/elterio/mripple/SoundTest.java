/*
 * Checks the double-tap sound: playing and stopping, choosing a sound from the media store,
 * rejecting tiny or unreadable files, repeating, and stopping on a call, a style change or
 * destroy. All timing runs on the main-looper clock through Host, and the state is read from
 * MripplWallpaperService.player and playing.
 */
package com.elterio.mripple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

public class SoundTest extends RunningWallpaper {
	private static String toast() {
		// Reads the text of the latest toast's first child view.
		return ((TextView) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(0)).getText().toString();
	}

	@Test
	public void doubleTapPlaysAndStopsTheChosenSound() throws Exception {
		Host.doubleTap(engine);
		// The first double tap plays the default sound and shows PLAY; the second stops it, clears
		// player and shows STOP.
		assertTrue(MripplWallpaperService.player.isPlaying());
		assertEquals("PLAY", toast());
		Host.doubleTap(engine);
		assertNull(MripplWallpaperService.player);
		assertEquals("STOP", toast());

		String sound = Host.addSound("chime.ogg", 4096).toString();
		preferences.edit().putString("soundStylePref", sound).commit();
		Host.doubleTap(engine);
		// A chosen content URI must be played through the file path the store gives for it.
		assertEquals(DataSource.toDataSource(MediaUtils.getFilePath(RuntimeEnvironment.getApplication(), sound)),
				shadowOf(MripplWallpaperService.player).getDataSource());
		assertTrue(MripplWallpaperService.player.isPlaying());
		Host.idle(Host.SOUND_MILLIS);
		// After one sound length the player is gone, so a sound plays once unless repeat is on.
		assertNull("played once", MripplWallpaperService.player);
	}

	@Test
	public void aSoundOfOneByteOrLessOrUnreadableIsNotPlayed() throws Exception {
		String error = RuntimeEnvironment.getApplication().getString(R.string.audiofile_error);
		// A sound whose stored size is 1 is refused with the error toast, and no player is left.
		preferences.edit().putString("soundStylePref", Host.addSound("empty.ogg", 1).toString()).commit();
		Host.doubleTap(engine);
		assertNull(MripplWallpaperService.player);
		assertEquals(error, toast());

		String unreadable = Host.addSound("unreadable.ogg", 4096).toString();
		// Opening this path throws IOException, which must also end in the error toast and no
		// player.
		ShadowMediaPlayer.addException(DataSource.toDataSource(MediaUtils.getFilePath(service, unreadable)), new IOException());
		preferences.edit().putString("soundStylePref", unreadable).commit();
		Host.doubleTap(engine);
		assertNull(MripplWallpaperService.player);
		assertEquals(error, toast());
	}

	@Test
	public void repeatPlaysTheSoundSeekCountTimesInAll() throws Exception {
		// With repeat on, seekkey 2 must give two plays and seekkey 0 three.
		preferences.edit().putBoolean("repeatkey", true).putInt("seekkey", 2).commit();
		assertPlays(2);
		preferences.edit().putInt("seekkey", 0).commit();
		assertPlays(3);
	}

	private void assertPlays(int times) {
		Host.doubleTap(engine);
		// doubleTap already advances 500 ms. For times 2, the first check lands 4000 ms after the
		// first tap and the second 4100 ms after.
		Host.idle(Host.SOUND_MILLIS * times - 500);
		assertNotNull(MripplWallpaperService.player);
		Host.idle(100);
		assertNull(MripplWallpaperService.player);
		assertFalse(MripplWallpaperService.playing);
	}

	@Test
	public void playingStopsOnACallANewSoundStyleAndDestroy() throws Exception {
		// A ringing call, a style reset to "0" and service destruction must each release the
		// player.
		TelephonyManager telephony = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);
		Host.doubleTap(engine);
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
		Host.idle(10);
		assertNull(MripplWallpaperService.player);

		Host.doubleTap(engine);
		preferences.edit().putString("soundStylePref", "0").commit();
		assertNull(MripplWallpaperService.player);

		Host.doubleTap(engine);
		service.onDestroy();
		assertNull(MripplWallpaperService.player);
	}
}
