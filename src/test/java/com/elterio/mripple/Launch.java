/*
 * Starts each entry point of the app under Robolectric in the order a user meets them. The
 * launcher activity comes first, then the settings activity named in the wallpaper's meta-data,
 * then the wallpaper service and its engine. The activities are captured to PNG files and the
 * engine's frames are counted. The GPU must be installed first, because the engine draws through
 * it.
 */
package com.elterio.mripple;

import android.app.Activity;
import android.app.WallpaperInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.service.wallpaper.WallpaperService;
import android.widget.TextView;

import com.elterio.mripple.gpu.GpuRunner;
import com.elterio.mripple.gpu.StandInEgl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: Robolectric stands for Android and starts each entry point as Android would, saves a
 * PNG of each activity's window to target/screens/ and prints a line for each.
 */
@RunWith(GpuRunner.class)
public class Launch {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Installed before any activity or service exists, so every EGL use in the app finds it.
		StandInEgl egl = Host.installGpu();

		// Resolved from the manifest, so the test follows whatever activity is marked as the
		// launcher.
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		MainActivity main = (MainActivity) startActivity(launcher);
		// Lets posted main-thread work run before the ad titles are read and the window is
		// captured.
		Host.idle(100);
		System.out.println("Launcher " + launcher.getComponent().getShortClassName() + ": ads '"
				+ ((TextView) main.findViewById(R.id.st_main_ad_a_title)).getText() + "' and '"
				+ ((TextView) main.findViewById(R.id.st_main_ad_b_title)).getText() + "', screen "
				+ Host.capture(main, "launcher"));

		// The first service that answers the wallpaper interface; GET_META_DATA is needed because
		// WallpaperInfo reads the wallpaper XML from its meta-data.
		ResolveInfo service = context.getPackageManager().queryIntentServices(
				new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA).get(0);
		WallpaperInfo info = new WallpaperInfo(context, service);
		// The settings activity named in that XML, started as the picker would start it.
		Intent settings = new Intent().setComponent(new ComponentName(info.getPackageName(), info.getSettingsActivity()));
		Activity unitPreference = startActivity(settings);
		Host.idle(100);
		System.out.println("Wallpaper settings " + info.getSettingsActivity() + ": screen "
				+ Host.capture(unitPreference, "settings"));

		GLRippleService wallpaper = Host.createService();
		MripplWallpaperService.MripplEngine engine = Host.startEngine(wallpaper);
		System.out.println("Wallpaper " + info.getServiceName() + ": " + Host.settle(egl) + " frames drawn");
		// Teardown runs in reverse order: hide, surface destroyed, engine destroyed, then service.
		engine.onVisibilityChanged(false);
		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		engine.onDestroy();
		wallpaper.onDestroy();
	}

	private static Activity startActivity(Intent intent) throws ClassNotFoundException {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
