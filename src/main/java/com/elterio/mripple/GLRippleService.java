/*
 * Runs a live wallpaper that draws a water ripple over a background image through a native OpenGL
 * ES 2 library. Each engine installs an ES 2 context factory and a config chooser that needs exact
 * 8-bit RGBA, and it renders only on request. When the surface size is known, the renderer loads
 * the bitmap for the current orientation, rotates it and initialises the native side. Touches then
 * start ripples and request frames. Each frame requests the next while the native draw returns 1,
 * so animation stops once that returns anything else.
 */
package com.elterio.mripple;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

public class GLRippleService extends MripplWallpaperService {

	@Override
	public Engine onCreateEngine() {
		return new RippleEngine(this);
	}
	
	class RippleEngine extends MripplEngine {
		
		private RippleRenderer renderer;
		
		public RippleEngine(final Context context) {
			super();
			if (renderer == null)
				renderer = new RippleRenderer(context);
			
			setContextFactory(new RippleContextFactory());
			setConfigChooser(new RgbConfigChooser(8, 8, 8, 8, 0, 0));
			setRenderer(renderer);
			// In on-demand mode a frame is drawn only after requestRender, which the touch handler
			// and onDrawFrame call.
			setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		}
		
		@Override
		public void onTouchEvent(MotionEvent touchEvent) {
			if (gestureDetector != null)
				gestureDetector.onTouchEvent(touchEvent);
			if (touchEnabled) {
				float x = touchEvent.getX();
				float y = touchEvent.getY();
				// Move events add ripples only when touchMoveEnabled is set, leaving a trail while
				// dragging; down and up events each start one ripple.
				if (touchEvent.getAction() == MotionEvent.ACTION_MOVE) {
					if (touchMoveEnabled) { 
						GLRippleLib.initiateRippleAtLocation(x, y);
						requestRender(); 
					}
				} else if (touchEvent.getAction() == MotionEvent.ACTION_UP ||
						touchEvent.getAction() == MotionEvent.ACTION_DOWN) {
					if (x == touchEvent.getX() && y == touchEvent.getY()) {
						// The tap ripple is placed one pixel below the touch point.
						GLRippleLib.initiateRippleAtLocation(x, y + 1);
						requestRender();
					}
				}
			}
			super.onTouchEvent(touchEvent);
		}

		private class RippleContextFactory implements EGLContextFactory {

			private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
			@Override
			public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config) {
				// Asks eglCreateContext for an OpenGL ES 2 context, matching the ES 2 renderable
				// bit in configSpec; the attribute list must end with EGL_NONE.
				int[] attrib_list = { EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };
				return egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, attrib_list);
			}
			
			@Override
			public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
				egl.eglDestroyContext(display, context);
			}
		}
		
		private class RgbConfigChooser implements EGLConfigChooser {

			public RgbConfigChooser(int r, int g, int b, int a, int depth, int stencil) {
				redSize = r;
				greenSize = g;
				blueSize = b;
				alphaSize = a;
				depthSize = depth;
				stencilSize = stencil;
			}

			/* This EGL config specification asks for a minimum bit depth of the red, green
			 * and blue components and an OpenGL ES 2.0 renderable type. Note that stencil
			 * bits are not specified.
			 */
			private int[] configSpec = new int[] { EGL10.EGL_RED_SIZE, 4,
					EGL10.EGL_GREEN_SIZE, 4, EGL10.EGL_BLUE_SIZE, 4,
					EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE };

			@Override
			public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
				int[] num_config = new int[1];

				// The first call passes no array and only counts the matches; the second call
				// fills an array of that size.
				egl.eglChooseConfig(display, configSpec, null, 0, num_config);

				int numConfigs = num_config[0];

				if (numConfigs <= 0) {
					throw new IllegalArgumentException("No configs match configSpec");
				}

				EGLConfig[] configs = new EGLConfig[numConfigs];
				egl.eglChooseConfig(display, configSpec, configs, numConfigs,
						num_config);

				// May return null when no candidate passes the exact colour match below.
				return chooseMatchingConfig(egl, display, configs);
			}

			public EGLConfig chooseMatchingConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs) {
				for (EGLConfig config : configs) {
					int d = getConfigAttrib(egl, display, config,
							EGL10.EGL_DEPTH_SIZE, 0);
					int s = getConfigAttrib(egl, display, config,
							EGL10.EGL_STENCIL_SIZE, 0);

					// Go through the list of returned configs, and find
					// matching depth and stencil bits as well as the bit
					// depths of the color components.
					if ((d >= depthSize) && (s >= stencilSize)) {
						int r = getConfigAttrib(egl, display, config,
								EGL10.EGL_RED_SIZE, 0);
						int g = getConfigAttrib(egl, display, config,
								EGL10.EGL_GREEN_SIZE, 0);
						int b = getConfigAttrib(egl, display, config,
								EGL10.EGL_BLUE_SIZE, 0);
						int a = getConfigAttrib(egl, display, config,
								EGL10.EGL_ALPHA_SIZE, 0);
						if ((r == redSize) && (g == greenSize) && (b == blueSize) 
								&& (a == alphaSize)) {
							return config;
						}
					}
				}
				return null;
			}

			private int getConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, 
					int attribute, int defaultValue) {
				// configValue is a one-element buffer reused for every query. A failed query
				// returns defaultValue, which is 0 at every call here and so counts as zero bits.
				boolean success = egl.eglGetConfigAttrib(display, config, attribute, configValue);
				if (success) {
					return configValue[0];
				}
				return defaultValue;
			}

			private int[] configValue = new int[1];

			protected int redSize;
			protected int greenSize;
			protected int blueSize;
			protected int alphaSize;
			protected int depthSize;
			protected int stencilSize;
		}

		public class RippleRenderer implements MripplWallpaperService.Renderer {

			private Context context;

			public RippleRenderer(Context context) {
				this.context = context;
			}

			@Override
			public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			}

			@Override
			public void onDrawFrame(GL10 gl) {  
				// A return of 1 means the ripple is still moving. Any other value stops the chain
				// of frames until the next touch requests one.
				if (GLRippleLib.drawFrame() == 1) {
					RippleEngine.this.requestRender();
				}
			}

			@Override
			public void onSurfaceChanged(GL10 gl, int width, int height) {
				Bitmap bitmap = null;
				// A bitmap set on the engine for this orientation replaces the bundled drawable.
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					if (portraitBitmap == null)
						bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.abg_port);
					else
						bitmap = portraitBitmap;
				} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					if (landscapeBitmap == null)
						bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.abg_land);
					else
						bitmap = landscapeBitmap;
				}			
				
				Matrix matrix = new Matrix();
				// A -90 degree rotation swaps the dimensions, so a 1080x1920 image becomes
				// 1920x1080 before it goes to the native side.
				matrix.setRotate(-90f);
				Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				// width/90 is integer division, widened to float afterwards. A 1080-pixel width
				// gives 12.0, and any width below 90 gives 0.
				GLRippleLib.init(width, height, width/90, 4, rotatedBitmap);
				// Seeds one ripple at (100, 100) right after init, before any touch.
				GLRippleLib.initiateRippleAtLocation(100, 100);
			}
		}
	}
}
