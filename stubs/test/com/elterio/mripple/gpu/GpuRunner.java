/*
 * Part of the GPU stand-in: a Robolectric runner whose sandbox also loads and instruments the EGL
 * classes (javax.microedition.khronos.egl and their com.google.android.gles_jni implementations),
 * which Robolectric leaves outside it, so that ShadowEGLContext applies. Every test uses it, so
 * that one sandbox, and one class loader, loads libGLRipple.
 */
package com.elterio.mripple.gpu;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

public class GpuRunner extends RobolectricTestRunner {
	private static final String[] PACKAGES = { "javax.microedition.khronos.egl.", "com.google.android.gles_jni." };

	public GpuRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		InstrumentationConfiguration.Builder builder = new InstrumentationConfiguration.Builder(
				super.createClassLoaderConfig(method));
		for (String name : PACKAGES) {
			builder.addInstrumentedPackage(name);
		}
		return new Configuration(builder);
	}

	@Override
	protected Class<?>[] getExtraShadows(FrameworkMethod method) {
		return new Class<?>[] { ShadowEGLContext.class };
	}

	private static class Configuration extends InstrumentationConfiguration {
		Configuration(Builder b) {
			super(b.classNameTranslations, b.interceptedMethods, b.instrumentedPackages, b.instrumentedClasses,
					b.classesToNotAcquire, b.packagesToNotAcquire, b.classesToNotInstrument,
					b.packagesToNotInstrument, b.classesToNotInstrumentRegex);
		}

		@Override
		public boolean shouldAcquire(String name) {
			for (String prefix : PACKAGES) {
				if (name.startsWith(prefix)) {
					return true;
				}
			}
			return super.shouldAcquire(name);
		}
	}
}
