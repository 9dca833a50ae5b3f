/*
 * Stand-in for the GPU (a device, not rebuilt): an EGL10 with a few configs of its own that makes
 * displays, contexts and window surfaces as plain objects and counts the frames swapped. No GL:
 * contexts hand out no GL object.
 */
package com.elterio.mripple.gpu;

import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;

public class StandInEgl implements EGL10 {

	/** Red, green, blue, alpha, depth and stencil sizes, and the renderable types (ES 1 and 2). */
	private static final int[] ATTRIBUTES = { EGL_RED_SIZE, EGL_GREEN_SIZE, EGL_BLUE_SIZE, EGL_ALPHA_SIZE,
			EGL_DEPTH_SIZE, EGL_STENCIL_SIZE, EGL_RENDERABLE_TYPE };
	private final Config[] configs;
	public final AtomicInteger framesSwapped = new AtomicInteger();
	public final AtomicInteger liveContexts = new AtomicInteger();
	private int error = EGL_SUCCESS;

	public StandInEgl() {
		this(new Config(5, 6, 5, 0, 16, 0, 5), new Config(8, 8, 8, 8, 0, 0, 5), new Config(8, 8, 8, 0, 24, 8, 5));
	}

	public StandInEgl(Config... configs) {
		this.configs = configs;
	}

	public static class Config extends EGLConfig {
		final int[] values;

		public Config(int... values) {
			this.values = values;
		}

		int get(int attribute) {
			for (int i = 0; i < ATTRIBUTES.length; i++) {
				if (ATTRIBUTES[i] == attribute) {
					return values[i];
				}
			}
			return -1;
		}

		/** Sizes are minimums, the renderable type a mask; EGL_DONT_CARE matches anything. */
		boolean matches(int[] attribList) {
			// Attributes that ATTRIBUTES does not list are ignored rather than matched, unlike a
			// real EGL. A null list matches every config.
			for (int i = 0; attribList != null && attribList[i] != EGL_NONE; i += 2) {
				int have = get(attribList[i]);
				int want = attribList[i + 1];
				if (have >= 0 && want != EGL_DONT_CARE
						&& (attribList[i] == EGL_RENDERABLE_TYPE ? (have & want) != want : have < want)) {
					return false;
				}
			}
			return true;
		}
	}

	private static class Context extends EGLContext {
		@Override
		public GL getGL() {
			return null;
		}
	}

	private static class Surface extends EGLSurface {
	}

	private static class Display extends EGLDisplay {
	}

	@Override
	public boolean eglChooseConfig(EGLDisplay display, int[] attribList, EGLConfig[] out, int size, int[] numConfig) {
		// Configs come back in their declared order, not sorted as a real EGL sorts them, and the
		// call always returns true.
		int n = 0;
		for (Config config : configs) {
			if (config.matches(attribList)) {
				if (out != null && n < size) {
					out[n] = config;
				}
				n++;
			}
		}
		numConfig[0] = out == null ? n : Math.min(n, size);
		return true;
	}

	@Override
	public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
		int v = ((Config) config).get(attribute);
		if (v < 0) {
			error = EGL_BAD_ATTRIBUTE;
			return false;
		}
		value[0] = v;
		return true;
	}

	@Override
	public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] out, int size, int[] numConfig) {
		return eglChooseConfig(display, null, out, size, numConfig);
	}

	@Override
	public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share, int[] attribList) {
		if (config == null) {
			error = EGL_BAD_CONFIG;
			return EGL_NO_CONTEXT;
		}
		liveContexts.incrementAndGet();
		return new Context();
	}

	@Override
	public boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
		// Decrements for any context, even one already destroyed, where a real EGL fails with
		// EGL_BAD_CONTEXT.
		liveContexts.decrementAndGet();
		return true;
	}

	@Override
	public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object nativeWindow, int[] attribList) {
		return new Surface();
	}

	@Override
	public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribList) {
		return new Surface();
	}

	@Override
	public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object pixmap, int[] attribList) {
		return new Surface();
	}

	@Override
	public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
		return true;
	}

	@Override
	public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
		framesSwapped.incrementAndGet();
		return true;
	}

	@Override
	public EGLDisplay eglGetDisplay(Object nativeDisplay) {
		return new Display();
	}

	@Override
	public boolean eglInitialize(EGLDisplay display, int[] majorMinor) {
		majorMinor[0] = 1;
		majorMinor[1] = 4;
		return true;
	}

	@Override
	public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
		// Records nothing, so eglGetCurrentContext and eglGetCurrentSurface still report no
		// context or surface afterwards, unlike a real EGL.
		return true;
	}

	@Override
	public int eglGetError() {
		int e = error;
		error = EGL_SUCCESS;
		return e;
	}

	@Override
	public boolean eglTerminate(EGLDisplay display) {
		return true;
	}

	@Override
	public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object pixmap) {
		return true;
	}

	@Override
	public EGLContext eglGetCurrentContext() {
		return EGL_NO_CONTEXT;
	}

	@Override
	public EGLDisplay eglGetCurrentDisplay() {
		return EGL_NO_DISPLAY;
	}

	@Override
	public EGLSurface eglGetCurrentSurface(int readDraw) {
		return EGL_NO_SURFACE;
	}

	@Override
	public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) {
		return false;
	}

	@Override
	public String eglQueryString(EGLDisplay display, int name) {
		return "";
	}

	@Override
	public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) {
		// Always false, with no error set, so callers learn no surface size.
		return false;
	}

	@Override
	public boolean eglReleaseThread() {
		return true;
	}

	@Override
	public boolean eglWaitGL() {
		return true;
	}

	@Override
	public boolean eglWaitNative(int engine, Object bindTarget) {
		return true;
	}
}
