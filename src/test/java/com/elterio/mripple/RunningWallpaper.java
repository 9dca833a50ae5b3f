/*
 * Base class that gives each test a running wallpaper: before each test it installs StandInEgl,
 * opens the preferences and starts the engine up to visible. After each test it destroys the
 * engine and then the service.
 */
package com.elterio.mripple;

import android.content.Context;
import android.content.SharedPreferences;

import com.elterio.mripple.gpu.GpuRunner;
import com.elterio.mripple.gpu.StandInEgl;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * Tests that need the wallpaper running: the service created and its engine shown, as the picker
 * does it, and both destroyed after the test.
 */
@RunWith(GpuRunner.class)
public abstract class RunningWallpaper {
	StandInEgl egl;
	GLRippleService service;
	MripplWallpaperService.MripplEngine engine;
	SharedPreferences preferences;

	@Before
	public void startWallpaper() {
		egl = Host.installGpu();
		// The same preference file that UnitPreference writes, so tests change settings where the
		// engine reads them.
		preferences = RuntimeEnvironment.getApplication().getSharedPreferences("UnitPreference", Context.MODE_PRIVATE);
		service = Host.createService();
		engine = Host.startEngine(service);
	}

	@After
	public void stopWallpaper() {
		// The engine goes before the service, the order Android uses.
		engine.onDestroy();
		service.onDestroy();
	}
}
