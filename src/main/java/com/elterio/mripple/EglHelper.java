/*
 * Runs the EGL10 lifecycle of one render thread. start opens the display, picks the config and
 * makes a context. createSurface binds a window surface to that context and returns its GL, swap
 * presents each frame, and destroySurface and finish undo these steps. The chooser and the two
 * factories decide how each object is made. All state lives in the egl fields, so calls must
 * follow that order on the one thread.
 */
package com.elterio.mripple;

import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;

/**
 * Owns the EGL display, context and window surface of one GLThread. Used only on that thread.
 */
class EglHelper {

	private final EGLConfigChooser configChooser;
	private final EGLContextFactory contextFactory;
	private final EGLWindowSurfaceFactory surfaceFactory;
	private final GLWrapper glWrapper;
	private EGL10 egl;
	private EGLDisplay eglDisplay;
	private EGLContext eglContext;
	private EGLSurface eglSurface;
	/**
	 * Set once in start and reused for every later context and surface; it is null until start has
	 * run.
	 */
	EGLConfig eglConfig;

	EglHelper(EGLConfigChooser configChooser, EGLContextFactory contextFactory,
			EGLWindowSurfaceFactory surfaceFactory, GLWrapper glWrapper) {
		this.configChooser = configChooser;
		this.contextFactory = contextFactory;
		this.surfaceFactory = surfaceFactory;
		this.glWrapper = glWrapper;
	}

	/**
	 * Opens the display and chooses the config once, then creates a new context. A context left
	 * from before a pause is destroyed first.
	 */
	public void start() {
		// A null display marks the first start or a start after finish. finish clears it, so the
		// display is initialized again only then, and a resume after a pause keeps the display and
		// config.
		if (eglDisplay == null) {
			egl = (EGL10) EGLContext.getEGL();
			eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
			// The out-array receives the EGL major and minor version, which this code does not
			// use.
			egl.eglInitialize(eglDisplay, new int[2]);
			eglConfig = configChooser.chooseConfig(egl, eglDisplay);
		}
		// Destroying the earlier context first keeps exactly one context alive; the service test
		// counts live contexts and expects 1 after a resume.
		if (eglContext != null) {
			contextFactory.destroyContext(egl, eglDisplay, eglContext);
		}
		eglContext = contextFactory.createContext(egl, eglDisplay, eglConfig);
		if (eglContext == null || eglContext == EGL10.EGL_NO_CONTEXT) {
			// Clearing the field keeps finish and the next start from destroying a context that
			// was never made.
			eglContext = null;
			throw new RuntimeException("createContext failed: " + egl.eglGetError());
		}
	}

	/**
	 * Replaces the window surface with one for holder and makes the context current on it.
	 */
	public GL createSurface(SurfaceHolder holder) {
		// Unbinds and frees any earlier surface first, so a new holder after a size change never
		// leaves an orphaned surface.
		destroySurface();
		eglSurface = surfaceFactory.createWindowSurface(egl, eglDisplay, eglConfig, holder);
		if (eglSurface == null || eglSurface == EGL10.EGL_NO_SURFACE) {
			eglSurface = null;
			throw new RuntimeException("createWindowSurface failed: " + egl.eglGetError());
		}
		// If binding fails, the surface stays in eglSurface, so a later destroySurface still frees
		// it.
		if (!egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
			throw new RuntimeException("eglMakeCurrent failed: " + egl.eglGetError());
		}
		GL gl = eglContext.getGL();
		// glWrapper is optional; when it is set, the caller gets its wrapped GL in place of the
		// raw one.
		return glWrapper != null ? glWrapper.wrapGL(gl) : gl;
	}

	public void swap() {
		// Needs a surface from createSurface. The boolean result is ignored, so a failed swap is
		// not reported.
		egl.eglSwapBuffers(eglDisplay, eglSurface);
	}

	public void destroySurface() {
		if (eglSurface != null) {
			// The context is unbound from the surface before the surface is destroyed, so EGL
			// never has a current surface that is gone.
			egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
			surfaceFactory.destroySurface(egl, eglDisplay, eglSurface);
			eglSurface = null;
		}
	}

	public void finish() {
		// finish frees only the context and the display. Call destroySurface before it, or the
		// surface outlives the display.
		if (eglContext != null) {
			contextFactory.destroyContext(egl, eglDisplay, eglContext);
			eglContext = null;
		}
		if (eglDisplay != null) {
			egl.eglTerminate(eglDisplay);
			eglDisplay = null;
		}
	}
}
