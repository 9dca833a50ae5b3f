package com.elterio.mripple;

import android.graphics.Bitmap;

public class GLRippleLib {
    
    // Load the .so
    static {
        // This runs once, on first use of the class. The native methods below need libGLRipple
        // loaded.
        System.loadLibrary("GLRipple");
    }
    
    // init OpenGL
	public static native void init(int width, int height, 
			float waterTextures, int method, Bitmap bitmap);
    
    // draw a frame
	public static native int drawFrame();

	public static native void initiateRippleAtLocation(float x, float y);
}
