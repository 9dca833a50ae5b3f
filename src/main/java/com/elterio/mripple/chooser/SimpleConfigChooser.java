/*
 * The default EGLConfigChooser: it asks EGL for a single config that meets a minimum depth size.
 * EGL_DEPTH_SIZE is a lower bound, so 0 accepts any depth and the result is EGL's first config.
 */
package com.elterio.mripple.chooser;

import com.elterio.mripple.EGLConfigChooser;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * The default chooser: the first config EGL offers, with a depth buffer of at least 16 bits when
 * one is wanted.
 */
public class SimpleConfigChooser implements EGLConfigChooser {

	private final int[] configSpec;

	public SimpleConfigChooser(boolean withDepthBuffer) {
		// The attribute list is key and value pairs ended by EGL_NONE; it is built once and reused
		// for every choice.
		configSpec = new int[] { EGL10.EGL_DEPTH_SIZE, withDepthBuffer ? 16 : 0, EGL10.EGL_NONE };
	}

	@Override
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
		int[] numConfig = new int[1];
		EGLConfig[] configs = new EGLConfig[1];
		// Asks for at most one config; numConfig reports how many matched.
		egl.eglChooseConfig(display, configSpec, configs, 1, numConfig);
		// When nothing matches, this throws IllegalArgumentException; the service test expects it
		// when only a config without depth is offered.
		if (numConfig[0] <= 0) {
			throw new IllegalArgumentException("No configs match configSpec");
		}
		return configs[0];
	}
}
