/*
 * Decides which EGLConfig to use. EglHelper asks for one only when it first opens a display, and
 * then reuses it for every context and surface.
 */
package com.elterio.mripple;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Picks the EGLConfig that EglHelper creates its context and window surface with.
 */
public interface EGLConfigChooser {
	EGLConfig chooseConfig(EGL10 egl, EGLDisplay display);
}
