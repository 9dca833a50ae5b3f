/*
 * Pairs context creation with destruction, so a factory can release whatever it made. EglHelper
 * always destroys a context through the same factory that created it.
 */
package com.elterio.mripple;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Creates and destroys the render thread's EGL context.
 */
public interface EGLContextFactory {
	/**
	 * A null or EGL_NO_CONTEXT result makes EglHelper.start throw.
	 */
	EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config);

	void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context);
}
