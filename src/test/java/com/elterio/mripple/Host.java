/*
 * Test helpers that do what Android and the wallpaper picker would: installing StandInEgl as the
 * GPU, starting the engine, sending touches, adding sounds and capturing windows. Main-thread work
 * only advances through idle. The GL thread runs in real time, so settle waits in real time.
 */
package com.elterio.mripple;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.elterio.mripple.gpu.ShadowEGLContext;
import com.elterio.mripple.gpu.StandInEgl;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The host's part, as Android and the wallpaper picker do it: the GPU, the engine's lifecycle,
 * touches, what the media player and the media store know, and window captures.
 */
final class Host {
	/**
	 * Every sound registered here reports this duration, so tests can idle by it to reach the end
	 * of a sound.
	 */
	static final int SOUND_MILLIS = 2000;

	private Host() {
	}

	static StandInEgl installGpu() {
		StandInEgl egl = new StandInEgl();
		// Tests read frame and context counts from this object, so it must be installed before any
		// engine starts.
		ShadowEGLContext.setEgl(egl);
		Context context = RuntimeEnvironment.getApplication();
		// Registers the bundled sound gt with a 2000 ms duration and no preparation delay, so the
		// default sound can play.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + context.getPackageName()
				+ "/" + R.raw.gt), new ShadowMediaPlayer.MediaInfo(SOUND_MILLIS, 0));
		return egl;
	}

	/** Creates the service and drives a new engine as the picker does, up to visible. */
	static MripplWallpaperService.MripplEngine startEngine(GLRippleService service) {
		MripplWallpaperService.MripplEngine engine = (MripplWallpaperService.MripplEngine) service.onCreateEngine();
		SurfaceHolder holder = engine.getSurfaceHolder();
		// The same order as the picker: create, surface created, surface changed, then visible.
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		// A fixed 320 by 470 surface, so every test draws at the same size.
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 320, 470);
		engine.onVisibilityChanged(true);
		return engine;
	}

	static GLRippleService createService() {
		return Robolectric.setupService(GLRippleService.class);
	}

	/** Waits until no frame has been swapped for a while, and returns the frames swapped. */
	static int settle(StandInEgl egl) throws InterruptedException {
		// Example: counts 10 and then 12 after 300 ms loop again; 12 and then 12 return 12. It
		// always takes at least 300 ms.
		int frames;
		do {
			frames = egl.framesSwapped.get();
			Thread.sleep(300);
		} while (frames != egl.framesSwapped.get());
		return frames;
	}

	static void touch(MripplWallpaperService.MripplEngine engine, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// A single-pointer event with meta state 0, timed at the current uptime.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		engine.onTouchEvent(event);
		// The engine must not keep the event after onTouchEvent, because it is recycled here.
		event.recycle();
	}

	static void doubleTap(MripplWallpaperService.MripplEngine engine) {
		// Two down and up pairs 50 ms apart on the main looper clock, then 400 ms more, so the
		// handlers the taps post have run when this returns.
		for (int i = 0; i < 2; i++) {
			touch(engine, MotionEvent.ACTION_DOWN, 150, 200);
			touch(engine, MotionEvent.ACTION_UP, 150, 200);
			idle(50);
		}
		idle(400);
	}

	static void idle(long millis) {
		// Runs the main-looper tasks due within the given time; it does not touch the GL thread.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
	}

	/** A sound in the media store as a device holds one, playable for SOUND_MILLIS. */
	static Uri addSound(String name, long size) {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues values = new ContentValues();
		values.put(MediaStore.Audio.Media.DISPLAY_NAME, name);
		values.put(MediaStore.Audio.Media.TITLE, "Title of " + name);
		values.put(MediaStore.Audio.Media.SIZE, size);
		Uri sound = resolver.insert(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, values);
		// The store assigns the file path in DATA; registering that path lets MediaPlayer open the
		// sound through it.
		try (Cursor cursor = resolver.query(sound, new String[] { MediaStore.Audio.Media.DATA }, null, null, null)) {
			cursor.moveToFirst();
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cursor.getString(0)),
					new ShadowMediaPlayer.MediaInfo(SOUND_MILLIS, 0));
		}
		return sound;
	}

	/** What the activity's window shows. */
	static Bitmap draw(Activity activity) {
		View root = activity.getWindow().getDecorView();
		// The decor view must be laid out first: a zero width or height makes createBitmap throw
		// IllegalArgumentException.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		return bitmap;
	}

	static File capture(Activity activity, String name) throws IOException {
		Bitmap bitmap = draw(activity);
		// A relative path, so files land under the working directory of the test run.
		File file = new File("target/screens", name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
