/*
 * Pairs window-surface creation with destruction. EglHelper passes the SurfaceHolder as
 * nativeWindow and destroys each surface through the same factory.
 */
package com.elterio.mripple;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Creates and destroys the EGL window surface drawn into; nativeWindow is the engine's
 * SurfaceHolder.
 */
public interface EGLWindowSurfaceFactory {
	/**
	 * A null or EGL_NO_SURFACE result makes EglHelper.createSurface throw.
	 */
	EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display, EGLConfig config, Object nativeWindow);

	void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface);
}
