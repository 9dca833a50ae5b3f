/*
 * Runs a dedicated render thread that owns an EGL context and window surface and drives a Renderer
 * through surface creation, size changes and per-frame drawing. Callers on other threads change
 * flags under the per-thread manager lock and call notifyAll; guardedRun waits on that same lock
 * until the flags allow a frame, then does the EGL and renderer work outside it. The manager lock
 * also guards context ownership, so any new flag must be changed inside synchronized(manager) and
 * followed by notifyAll, or the loop can sleep forever. releaseSurface and requestExitAndWait
 * additionally block the caller until the render thread reacts, and exit is signalled through the
 * exited flag, which the loop checks after each wake.
 */
package com.elterio.mripple;

import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

class GLThread extends Thread{

	/**
	 *  Sets the rendering mode.
	 */
	public void setRenderMode(int renderMode) {
	    // Accepts only values from RENDERMODE_WHEN_DIRTY up to RENDERMODE_CONTINUOUSLY; anything
	    // else throws before any state changes.
	    if ( (GLSurfaceView.RENDERMODE_WHEN_DIRTY > renderMode) || (renderMode > GLSurfaceView.RENDERMODE_CONTINUOUSLY)) {
	        throw new IllegalArgumentException("renderMode");
	    }
	    synchronized(manager) {
            this.renderMode = renderMode;
	        // Only switching to continuous mode needs a wake-up: a waiting loop then renders with
	        // no further requests, while when-dirty mode keeps waiting for requestRender anyway.
	        if(renderMode==GLSurfaceView.RENDERMODE_CONTINUOUSLY) {
	            manager.notifyAll();
	        }
	    }
	}
	
	/**
	 *  Request that the renderer render a frame.
	 *  This method is typically used when the render mode has been set to
	 * {@link GLSurfaceView#RENDERMODE_WHEN_DIRTY}, so that frames are only rendered on demand.
	 *  May be called from any thread.
	 */
	public void requestRender() {
	    synchronized(manager){
	        renderRequested=true;
	        manager.notifyAll();
	    }
	}
	public void setSurface(SurfaceHolder surfaceHolder){
		// Written before taking the lock; the render thread reads it in createSurface after
		// passing through the same lock, so it sees this value.
		this.surfaceHolder = surfaceHolder;
		synchronized (manager) {
			hasSurface = true;
			manager.notifyAll();
		}
	}
	public void releaseSurface() {
        synchronized(manager) {
        	hasSurface = false;
            manager.notifyAll();
            // Blocks the caller until the render loop has dropped the surface and set eglReleased.
            // If the thread never started, has died or is exiting, nothing will set it, so the
            // method returns instead of waiting forever.
            while(!eglReleased) {
            	if(!isAlive() || exited) 
                    return;
                try {
                	manager.wait();
                } catch(InterruptedException ex) {
                	// Restores the interrupt flag and keeps waiting; the loop still ends only on
                	// release or exit.
                	Thread.currentThread().interrupt();
                }
            }
        }
		
	}
	public void onPause() {
    	synchronized(manager) {
        	paused = true;
            manager.notifyAll();
    	}
	}
	public void onResume() {
        synchronized(manager) {
        	paused = false;
            // Forces one frame after resuming even in when-dirty mode, so the new context and
            // surface get drawn.
            renderRequested = true;
            manager.notifyAll();
        }
	}
	public void setSize(int width, int height) {
        synchronized(manager) {
            this.width = width;
            this.height = height;
            // The field sizeChanged makes the render loop rebuild the window surface for the new
            // dimensions; renderRequested makes it do so even in when-dirty mode.
            sizeChanged = true;
            renderRequested = true;
            manager.notifyAll();
        }
	}
	public void requestExitAndWait() {
		synchronized(manager) {
			exited = true;
			manager.notifyAll();
		}
		try{
			// Waits for run to finish, including the finally block that destroys the surface and
			// calls eglHelper.finish.
			join();
		}catch(InterruptedException ex){
		    Thread.currentThread().interrupt();
		}
	}

	GLThread(MripplWallpaperService.Renderer renderer, EGLConfigChooser configChooser, 
			EGLContextFactory contextFactory, EGLWindowSurfaceFactory surfaceFactory,
			GLWrapper glWrapper) {
		super();
        this.renderer = renderer;
        this.configChooser = configChooser;
        this.contextFactory = contextFactory;
        this.surfaceFactory = surfaceFactory;
        this.glWrapper = glWrapper;
    }
	@Override
	public void run() {
        setName("GLThread " + getId());
        try {
            guardedRun();
        } catch (InterruptedException e) {
            // fall thru and exit normally
        } finally {
            // Marks the thread exited and clears context ownership even when guardedRun throws,
            // and wakes a caller blocked in releaseSurface.
            manager.threadExiting(this);
        }
	}
	private void guardedRun() throws InterruptedException{
		eglHelper = new EglHelper(configChooser, contextFactory, surfaceFactory, glWrapper);
        // This local sizeChanged, not the field, tracks whether onSurfaceChanged is still owed.
        // It starts true so the first frame always reports a size.
        boolean sizeChanged = true;
        // True until the first onSurfaceCreated call, and set again whenever a new context is
        // started.
        boolean createGlInterface = true;
        GL10 gl = null;
        try {
	        while ( true ) {
				if (shouldExit()) {
	                    return;
	            }
				boolean createEglContext;
				boolean createEglSurface;
				boolean processEvents;
				int w;
				int h;
				synchronized (manager) {
					createEglContext = false;
		            while(true) {
		        		// Pausing drops context ownership. Only after resume is the context
		        		// started again and onSurfaceCreated run again.
		        		if(paused){
		                    stopEglSurface();
		                }
		                // Losing the surface releases the context once and sets eglReleased so
		                // releaseSurface can return; later passes skip this while eglReleased
		                // stays true. Before the first setSurface this also sets eglReleased,
		                // which is why the first frame takes the branch below that recreates the
		                // surface.
		                if(!hasSurface){
		                    if(!eglReleased){
		                        stopEglSurface();
		                        eglReleased = true;
		                        manager.notifyAll();
		                    }
		                }else if(!eglOwned && !paused) {
		                    // Acquiring ownership starts the helper and forces a first frame
		                    // together with a context-created pass.
		                    if (manager.tryAcquireEglContext(this)) {
		                        eglOwned = true;
		                        eglHelper.start();
		                        renderRequested = true;
		                        createEglContext = true;
		                    }
		                }
		                // Checked after each wake so requestExitAndWait can end a loop that was
		                // blocked in wait.
		                if(exited){
		                	return;
		                }
		        		// Event pass: no size is captured and no frame is drawn; the queued
		        		// Runnables run outside the lock below.
		        		if(recreateRequested) {
	                        recreateRequested = false;
	                        processEvents = true;
	                        createEglSurface = false;
	                        h = 0;
	                        w = 0;
	                        break;
		        		}else if(!paused && hasSurface && eglOwned
		                        && width > 0 && height > 0
		                        && (renderRequested || renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY)) {
		                    // Draws only with an unpaused surface, an owned context, a positive
		                    // size and either a request or continuous mode. A pending setSize,
		                    // copied from the field here, forces a new window surface; e.g.
		                    // setSize(1080, 1920) gives createEglSurface true and w, h = 1080,
		                    // 1920 for this pass.
		                    createEglSurface = this.sizeChanged;
		                    w = width;
		                    h = height;
		                    this.sizeChanged = false;
		                    renderRequested = false;
		                    // A surface that comes back after a release clears eglReleased and
		                    // must get a new window surface.
		                    if(hasSurface && eglReleased){
		                    	eglReleased = false;
		                        manager.notifyAll();
		                        createEglSurface = true;
		                    }
		                    processEvents = false;
		                    break;
		                }else{
		                	// Nothing to do: sleeps until a setter calls notifyAll.
		                	manager.wait();
		                }
		            }
				}
	            if (processEvents) {
	                Runnable event;
	                // Runs queued events one by one, checking for exit after each, then restarts
	                // the loop without drawing.
	                while ((event = nextEvent()) != null) {
	                    event.run();
	                    if (shouldExit()) {
	                        return;
	                    }
	                }
	                continue;
	            }
	            // A new context invalidates any old surface and requires onSurfaceCreated again.
	            if(createEglContext){
	            	createEglSurface = true;
	            	createGlInterface = true;
	            }
	            if(createEglSurface){
	            	gl = (GL10) eglHelper.createSurface(surfaceHolder);
	            	// Each new surface owes the renderer an onSurfaceChanged call with the
	            	// captured size.
	            	sizeChanged = true;
	            }
	            if(createGlInterface){
	            	renderer.onSurfaceCreated(gl, eglHelper.eglConfig);
	            	createGlInterface = false;
	            }
	            if(sizeChanged){
	            	renderer.onSurfaceChanged(gl, w, h);
	            	sizeChanged = false;
	            }
	            // The 10 ms sleep after each swap caps continuous mode at about 100 frames per
	            // second, less the render time.
	            if(w > 0 && h > 0){
	            	renderer.onDrawFrame(gl);
	            	eglHelper.swap();
	                Thread.sleep(10);
	            }

	        }
        } finally {
        	// Runs on every exit path, including exceptions thrown by the renderer, releasing the
        	// surface and ownership before finishing the helper.
        	synchronized (manager) {
        		stopEglSurface();
        		eglHelper.finish();
        	}
        }
	}
	private void stopEglSurface() {
        // Only an owned context is torn down, so the repeated calls made while paused do nothing
        // after the first.
        if(eglOwned){
        	eglOwned = false;
        	eglHelper.destroySurface();
        	manager.releaseEglContext(this);
        }
	}

	/**
	 * Holds the single context-ownership slot in the outer owner field; its synchronized methods
	 * use the same monitor that all GLThread code locks and waits on.
	 */
	private class ThreadManager{
		public synchronized void threadExiting(GLThread thread){
			thread.exited = true;
            if (owner == thread) {
                owner = null;
            }
            notifyAll();
		}
		public synchronized boolean tryAcquireEglContext(GLThread thread){
			// The current owner asking again still succeeds.
			if (owner == thread || owner == null) {
	            owner = thread;
	            notifyAll();
	            return true;
	        }
	        return false;
		}
		public synchronized void releaseEglContext(GLThread thread){
            if (owner == thread) {
                owner = null;
            }
            notifyAll();
		}
	}
	private boolean shouldExit() {
        synchronized(manager) {
            return exited;
        } 
	}
    public SurfaceHolder surfaceHolder;
    private EglHelper eglHelper;
    public boolean exited = false;
    private boolean paused;
    private boolean hasSurface;
    private boolean eglReleased;
    private boolean eglOwned;
    private GLThread owner;
    /**
     * Set by setSize and consumed by the render loop, which turns it into a surface recreation.
     */
    private boolean sizeChanged = true;
    private int width = 0;
    private int height = 0;
    /**
     * Starts true so the first possible frame is drawn even in when-dirty mode.
     */
    private boolean renderRequested = true;
    private boolean recreateRequested;
    private MripplWallpaperService.Renderer renderer;
    private ArrayList<Runnable> eventQueue = new ArrayList<>();
    private final ThreadManager manager=new ThreadManager();
    private int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
    private EGLConfigChooser configChooser;
    private EGLContextFactory contextFactory;
    private EGLWindowSurfaceFactory surfaceFactory;
    private GLWrapper glWrapper;
    
    private Runnable nextEvent(){
    	// Locks the thread object rather than manager, so taking an event never contends with the
    	// render-state lock.
    	synchronized (this) {
    		Runnable task = null;
            if (eventQueue.size() > 0) {
                task = eventQueue.remove(0);
            }
            return task;
        }
    }
}
