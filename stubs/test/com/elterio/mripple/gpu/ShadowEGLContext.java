/*
 * Part of the GPU stand-in: makes EGLContext.getEGL() return the EGL that the host hands over
 * with setEgl, and skips EGLContext's static initializer, which needs the device's native EGL.
 */
package com.elterio.mripple.gpu;

import javax.microedition.khronos.egl.EGL;
import javax.microedition.khronos.egl.EGLContext;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = EGLContext.class, isInAndroidSdk = false)
public class ShadowEGLContext {
	private static volatile EGL egl;

	public static void setEgl(EGL standIn) {
		egl = standIn;
	}

	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected static EGL getEGL() {
		return egl;
	}
}
