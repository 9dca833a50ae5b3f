/*
 * Checks the running wallpaper's drawing through the frame and context counters of StandInEgl. The
 * first test covers drawing, pausing while hidden, resuming and destruction. The second covers how
 * touches and the two touch preferences start new ripples. The third calls config choosers against
 * chosen config lists. Each test starts with the engine visible, from RunningWallpaper.
 */
package com.elterio.mripple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.MotionEvent;
import android.view.WindowManager;

import com.elterio.mripple.chooser.SimpleConfigChooser;
import com.elterio.mripple.gpu.StandInEgl;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import javax.microedition.khronos.egl.EGLConfig;

public class GLRippleServiceTest extends RunningWallpaper {

	@Test
	public void drawsRipplesUntilTheyDieAndPausesWhileHidden() throws Exception {
		// The ripple present at start must draw more than one frame before the counter stops
		// growing.
		int seeded = Host.settle(egl);
		assertTrue("the seeded ripple draws frames", seeded > 1);
		assertEquals("one context", 1, egl.liveContexts.get());

		// Reflection reads the private GL thread and its EglHelper, so renaming those fields
		// breaks this test.
		Thread thread = ReflectionHelpers.getField(engine, "glThread");
		Object eglHelper = ReflectionHelpers.getField(thread, "eglHelper");
		Object shown = ReflectionHelpers.getField(eglHelper, "eglContext");
		engine.onVisibilityChanged(false);
		// Gives the GL thread time to act on the hide before the frame count is sampled.
		Thread.sleep(100);
		int hidden = egl.framesSwapped.get();
		// A touch while hidden must neither draw nor create a context; it is expected to draw once
		// shown again.
		Host.touch(engine, MotionEvent.ACTION_DOWN, 50, 60);
		Thread.sleep(300);
		assertEquals("no frames while hidden", hidden, egl.framesSwapped.get());
		assertSame("no new context while hidden", shown, ReflectionHelpers.getField(eglHelper, "eglContext"));

		engine.onVisibilityChanged(true);
		// More than one new frame must follow showing, counting from the count while hidden.
		assertTrue("showing draws the waiting ripple", Host.settle(egl) > hidden + 1);
		assertEquals("a resumed context replaces the earlier one", 1, egl.liveContexts.get());

		engine.onDestroy();
		// Checked straight after onDestroy, so onDestroy must not return before the GL thread has
		// ended.
		assertFalse(thread.isAlive());
		// Every context the engine created has been destroyed.
		assertEquals(0, egl.liveContexts.get());
	}

	@Test
	public void touchesAddRipplesUnlessTurnedOff() throws Exception {
		int windowFlags = ReflectionHelpers.getField(engine, "mWindowFlags");
		// The engine window must not carry FLAG_NOT_TOUCHABLE, or a device would send it no
		// touches.
		assertEquals("a device sends touches to the engine", 0, windowFlags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		int frames = Host.settle(egl);
		Host.touch(engine, MotionEvent.ACTION_DOWN, 50, 60);
		Host.touch(engine, MotionEvent.ACTION_UP, 50, 60);
		// Each expectFrames waits until drawing stops and checks whether the frame count grew.
		frames = expectFrames(true, frames);
		Host.touch(engine, MotionEvent.ACTION_MOVE, 70, 80);
		frames = expectFrames(true, frames);

		// With touchmovekey off, a move draws nothing, but the following up still starts a ripple.
		preferences.edit().putBoolean("touchmovekey", false).commit();
		Host.touch(engine, MotionEvent.ACTION_MOVE, 70, 80);
		frames = expectFrames(false, frames);
		Host.touch(engine, MotionEvent.ACTION_UP, 70, 80);
		frames = expectFrames(true, frames);

		// With touchkey off as well, even a down and up pair draws nothing.
		preferences.edit().putBoolean("touchkey", false).commit();
		Host.touch(engine, MotionEvent.ACTION_DOWN, 50, 60);
		Host.touch(engine, MotionEvent.ACTION_UP, 50, 60);
		expectFrames(false, frames);
	}

	private int expectFrames(boolean drawn, int before) throws InterruptedException {
		int after = Host.settle(egl);
		// True when frames were drawn since before, false when the count is unchanged.
		assertEquals(drawn, after > before);
		return after;
	}

	@Test
	public void configChoosersPickByTheirRules() {
		// The chooser the engine really uses, read by reflection.
		EGLConfigChooser rgb = ReflectionHelpers.getField(engine, "configChooser");
		StandInEgl.Config depth565 = new StandInEgl.Config(5, 6, 5, 0, 16, 0, 5);
		StandInEgl.Config rgba = new StandInEgl.Config(8, 8, 8, 8, 0, 0, 5);
		StandInEgl.Config rgbDepth = new StandInEgl.Config(8, 8, 8, 0, 24, 8, 5);

		// The engine chooser returns only the config that matches its colour sizes exactly, and
		// null when there is none.
		assertSame("exact RGBA 8888", rgba, choose(rgb, depth565, rgbDepth, rgba));
		assertNull("no exact colour match", choose(rgb, depth565, rgbDepth));
		try {
			// An otherwise exact match whose last argument is 1 makes the chooser throw
			// IllegalArgumentException.
			choose(rgb, new StandInEgl.Config(8, 8, 8, 8, 0, 0, 1));
			fail("an ES 1 config has no ES 2 renderable type");
		} catch (IllegalArgumentException expected) {
		}

		// With a depth buffer wanted, the first config with depth wins; without one, the first
		// config offered wins.
		assertSame(depth565, choose(new SimpleConfigChooser(true), rgba, depth565));
		assertSame(rgba, choose(new SimpleConfigChooser(false), rgba, depth565));
		try {
			choose(new SimpleConfigChooser(true), rgba);
			fail("no config with a depth buffer");
		} catch (IllegalArgumentException expected) {
		}
	}

	private static EGLConfig choose(EGLConfigChooser chooser, StandInEgl.Config... configs) {
		// Each call gets its own StandInEgl holding only the given configs, in the given order.
		StandInEgl gpu = new StandInEgl(configs);
		return chooser.chooseConfig(gpu, gpu.eglGetDisplay(null));
	}
}
