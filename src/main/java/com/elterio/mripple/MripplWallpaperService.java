/*
 * Live wallpaper service whose engine renders on a GLThread and also acts as a small sound player.
 * Surface, size and visibility callbacks from the wallpaper engine are forwarded to the GLThread
 * created by setRenderer, so setRenderer must run before those callbacks arrive. Shared
 * preferences drive the background images, the touch flags and the sound choice; a double tap
 * toggles playback of either a bundled raw sound or a user-chosen audio URI, and a ringing or
 * active call stops it. Playback state lives in static fields shared by every engine and by the
 * service's onDestroy.
 */
package com.elterio.mripple;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.service.wallpaper.WallpaperService;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MripplWallpaperService extends WallpaperService {
	public static File backgroundFile = null;
	public static Uri backgroundUri = null;
	/**
	 * Ready means the private image file holds a usable picture; pending means a new picture is
	 * waiting to be copied in by loadBitmaps.
	 */
	public static Boolean portraitReady = false; 
	public static Boolean portraitPending = false;
	
	public static File landscapeFile = null;
	public static Uri landscapeUri = null;
	public static Boolean landscapeReady = false; 
	public static Boolean landscapePending = false;
	
	public static Bitmap portraitBitmap = null;
	public static Bitmap landscapeBitmap = null;
	public static Boolean touchEnabled = true;
	public static Boolean touchMoveEnabled = true;
	
	/**
	 * A single player shared by all engines; each stop path releases it, nulls it and clears
	 * playing together, and the code that starts playback checks playing first.
	 */
	public static MediaPlayer player = null;
	public static boolean playing = false;
	public static GestureDetector gestureDetector;
	public boolean repeatEnabled = false;
	/**
	 * Total number of plays when repeat is on, counting the first; see setSeekCount.
	 */
	public int seekCount = 3;
	
	@Override  
	public void onCreate() {
		super.onCreate();    
		File back_folder = getDir("enyaBG", MODE_PRIVATE);
		backgroundFile = new File(back_folder, "enya.jpg");
		try {
			// createNewFile returns true only when the file did not exist yet, so a freshly
			// created empty file is not ready, while a file left by an earlier run is treated as
			// holding an image.
			if( backgroundFile.createNewFile() ) {
				portraitReady = false;
			} else {
				portraitReady = true;
			}
		} catch (IOException e) {
			throw new RuntimeException("error",e);
		}
		backgroundUri = Uri.fromFile(backgroundFile);
		
		File back_folder_land = getDir("enyaBG_land", MODE_PRIVATE);
		landscapeFile = new File(back_folder_land, "enya_land.jpg");
		try {
			if( landscapeFile.createNewFile() ) {
				landscapeReady = false;
			} else {
				landscapeReady = true;
			}
		} catch (IOException e) {
			throw new RuntimeException("error",e);
		}
		landscapeUri = Uri.fromFile(landscapeFile);
	}
	@Override
	public void onDestroy() {
		if(player != null){
			player.stop();
			player.release();
			player = null;
			playing = false;
		}
		super.onDestroy();
	}
	@Override
    public Engine onCreateEngine() { 
		return new MripplEngine();
    }
	public class MripplEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {
		private GLThread glThread;
		private EGLConfigChooser configChooser;
		private EGLContextFactory contextFactory;
	    private EGLWindowSurfaceFactory surfaceFactory;
	    private GLWrapper glWrapper;
		
		private Context context = getApplicationContext();
		private SharedPreferences preferences;
		private SoundPlayer soundPlayer = null;
		private PhoneStateListener callStateListener;
		
		public MripplEngine() {
			super();
			soundPlayer = new SoundPlayer(context);
			preferences = getSharedPreferences("UnitPreference", MODE_PRIVATE);
			preferences.registerOnSharedPreferenceChangeListener(this);
			// Applies the stored settings once at construction; key is null because no single key
			// changed.
			onSharedPreferenceChanged(preferences, null);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			if(visible){
				// Visibility maps to GLThread pause and resume, which drops the EGL context while
				// hidden and sets it up again when shown.
				onResume();
			}else{
				onPause();
			}
			super.onVisibilityChanged(visible);
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			setTouchEventsEnabled(true);
			gestureDetector = new GestureDetector(context, gestureListener);
			gestureDetector.setOnDoubleTapListener(doubleTapListener);
			
			TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
			callStateListener = new PhoneStateListener() {
				@Override
				public void onCallStateChanged(int state, String incomingNumber) {
					// Both ringing and an active call stop and release playback; the idle state
					// changes nothing.
					if(state == TelephonyManager.CALL_STATE_OFFHOOK || state == TelephonyManager.CALL_STATE_RINGING){
						if(player != null){
							player.stop();
		    				player.release();
		    				player = null;
		    				playing = false;
						}
					}
				}
			};
			tm.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
		private GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return false;
			}
			@Override
			public void onShowPress(MotionEvent e) {}
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {
				return false;
			}
			@Override
			public void onLongPress(MotionEvent e) {}
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				return false;
			}
			@Override
			public boolean onDown(MotionEvent e) {
				return false;
			}
	    };
	    private GestureDetector.OnDoubleTapListener doubleTapListener = new GestureDetector.OnDoubleTapListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return false;
			}
			@Override
			public boolean onDoubleTapEvent(MotionEvent e) {
				return false;
			}
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Starts playback when idle, otherwise stops and releases the shared player.
				// Returns true so the gesture counts as handled.
				if(!playing){
					soundPlayer.play();
				}else if(playing){
					player.stop();
	    			player.release();
	        		player = null;
	        		playing = false;
	        		showToast("STOP");
				}
				return true;
			}
	    };
		@Override
		public void onDestroy() {
			super.onDestroy();
			((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE)).listen(callStateListener, PhoneStateListener.LISTEN_NONE);
			// Blocks until the render thread has torn down its EGL state and ended.
			glThread.requestExitAndWait();
		}

		@SuppressLint("NewApi") @Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			// From API 17 the reported size is replaced by the display's real size, which includes
			// areas covered by system bars; both the GLThread and super receive the replaced
			// values.
			if (Build.VERSION.SDK_INT >= 17) {
				WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
				Display display = wm.getDefaultDisplay();
				Point outSize = new Point();
				display.getRealSize(outSize);
				width = outSize.x;
				height = outSize.y;
			}
			glThread.setSize(width, height);
			super.onSurfaceChanged(holder, format, width, height);
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			// Unblocks the render loop, which draws only once it has both a surface and a positive
			// size from onSurfaceChanged.
			glThread.setSurface(holder);
			super.onSurfaceCreated(holder);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			// Blocks until the render thread has destroyed its surface, so the holder is no longer
			// used once this callback returns.
			glThread.releaseSurface();
			super.onSurfaceDestroyed(holder);
		}
		/**
	     * Set the rendering mode. When renderMode is
	     * RENDERMODE_CONTINUOUSLY, the renderer is called
	     * repeatedly to re-render the scene. When renderMode
	     * is RENDERMODE_WHEN_DIRTY, the renderer only rendered when the surface
	     * is created, or when requestRender is called. Defaults to RENDERMODE_CONTINUOUSLY.
	     */
	    public void setRenderMode(int renderMode) {
	    	glThread.setRenderMode(renderMode);
	    }
	    public void setRenderer(Renderer renderer) {
	        // Allowed only once per engine; the defaults below fill in any chooser or factory not
	        // set through the setters beforehand, while glWrapper is passed on unchanged, null
	        // included.
	        checkRenderThreadState();
	        if (configChooser == null) {
	            configChooser = new com.elterio.mripple.chooser.SimpleConfigChooser(true);
	        }
	        if (contextFactory == null) {
	            contextFactory = new DefaultContextFactory();
	        }
	        if (surfaceFactory == null) {
	            surfaceFactory = new DefaultWindowSurfaceFactory();
	        }
	        glThread = new GLThread(renderer, configChooser, contextFactory, surfaceFactory, glWrapper);
	        glThread.start();
	    }
	    public void setContextFactory(EGLContextFactory factory) {
	        checkRenderThreadState();
	        contextFactory = factory;
	    }
	    public void setConfigChooser(EGLConfigChooser configChooser) {
	        checkRenderThreadState();
	        this.configChooser = configChooser;
	    }
	    public void requestRender() {
	    	glThread.requestRender();
	    }
	    public void onPause() {
	        glThread.onPause();
	    }
	    public void onResume() {
	    	glThread.onResume();
	    }
	    private void checkRenderThreadState() {
	        if (glThread != null) {
	            throw new IllegalStateException(
	                    "setRenderer has already been called for this instance.");
	        }
	    }
	    
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
	        // setting and setting_land act as one-shot triggers: reading true marks that image
	        // pending and writes false back. The commit notifies this listener again, and that
	        // pass finds the flag false, so it does not loop.
	        if( sharedPreferences.getBoolean("setting",false) ) {
	    		portraitReady = false;
	    		portraitPending = true;
	    		SharedPreferences.Editor ed = sharedPreferences.edit();
	    		ed.putBoolean("setting", false);
	    		ed.commit();
	        }
	        if( sharedPreferences.getBoolean("setting_land",false) ) {
	    		landscapeReady = false;
	    		landscapePending = true;
	    		SharedPreferences.Editor ed = sharedPreferences.edit();
	    		ed.putBoolean("setting_land", false);
	    		ed.commit();
	        }
	        // Runs on every preference change, so a pending image is copied in as soon as its
	        // trigger is seen.
	        loadBitmaps();
	        touchEnabled = sharedPreferences.getBoolean("touchkey", true);
	        touchMoveEnabled = sharedPreferences.getBoolean("touchmovekey", true);
	        repeatEnabled = sharedPreferences.getBoolean("repeatkey", false);
	        setSeekCount(sharedPreferences.getInt("seekkey", 3));
	        try{
		        soundPlayer.setSoundStyle(sharedPreferences.getString("soundStylePref", "0"));
	        }
	        catch(NumberFormatException e){
	        	soundPlayer.setSoundStyle("0");
	        }
		}

	    public void setSeekCount(int value){
	    	// Zero or negative counts fall back to 3.
	    	if(value <= 0) value = 3;
	    	seekCount = value;
	    }
		public class SoundPlayer{
	    	private String soundName = null;
	    	private boolean useFile = false;
	    	private long fileSize = 0;
	    	private Context context;
	    	/**
	    	 * Holds a single entry, so only index 0 selects a sound id.
	    	 */
	    	private final int [] soundIds = {R.array.gt};
	    	private int soundId;

	    	SoundPlayer(Context con){
	    		context = con;
	    		soundId = soundIds[0];
	    	}
	    	public void setSoundStyle(String value){
	    		// Any style change stops current playback first.
	    		if(player != null){
	    			player.stop();
	    			player.release();
	        		player = null;
	        		playing = false;
	    		}
	    		try{
	    			// Reset before parsing: a number keeps the built-in sound, and an out-of-range
	    			// index leaves the previous id in place, while a non-numeric string is stored
	    			// as an audio URI. Null also fails to parse but is not stored, so it ends on
	    			// the built-in sound.
	    			useFile = false;
	    			soundName = null;
	    			int v = Integer.parseInt(value);
	    			if(v >= 0 && v < soundIds.length){
	    				soundId = soundIds[v];
	    			}
	    		}catch(NumberFormatException e){
	    			if(value != null) {
	    				soundName = value;
	    				useFile = true;
	    			}
	    		}
	    	}
	    	public void play(){
				if(!playing){
					if(useFile){
						fileSize = MediaUtils.getFileSize(context, soundName);
						// Sizes of 0, meaning no row was found, or 1 are rejected before a player
						// is created.
						if(fileSize > 1){
				        	player = new MediaPlayer();
				        	player.setAudioStreamType(AudioManager.STREAM_MUSIC);
							try {
								String filePath = MediaUtils.getFilePath(context, soundName);
								player.setDataSource(filePath);
								player.prepare();
								playing = true;
							} catch (FileNotFoundException e) {
							} catch (IOException e) {
							}
							// A file that cannot be opened or prepared shows the same error and is
							// not started.
							if(!playing){
								player.release();
								player = null;
								showToast(getResources().getString(R.string.audiofile_error));
								return;
							}
				        	player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								// Counts plays including the first. With seekCount 3, the
								// completions at count 1 and 2 restart playback, raising the count
								// to 2 and then 3, and the completion at count 3 releases the
								// player: three plays in all.
								int repeatCount = 1;
								@Override
								public void onCompletion(MediaPlayer mp) {
									if(repeatEnabled){
										if(repeatCount < seekCount){
					        				repeatCount++;
					        				player.start();
					        				playing = true;
										}else{
				                	    	player.release();
				                	    	player = null;
				                	    	playing = false;
										}
									}else if(!repeatEnabled){
				                	    // Without repeat, a single completion releases the shared
				                	    // player.
				                	    player.release();
				                	    player = null;
				                	    playing = false;
									}
								}
				            });
				        	player.start();
				        	showToast("PLAY");
						}else{
				        	showToast(getResources().getString(R.string.audiofile_error));
						}
					}else if(!useFile){
	    	        	// The built-in sound comes from a raw resource; playing is set before
	    	        	// start, so a second double tap stops it.
	    	        	player = MediaPlayer.create(context, R.raw.gt);
	    	        	playing = true;
				        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				        	int repeatCount = 1;
							@Override
							public void onCompletion(MediaPlayer mp) {
								if(repeatEnabled){
									if(repeatCount < seekCount){
										repeatCount++;
										player.start();
										playing = true;
									}else{
				                	    	player.release();
				                	    	player = null;
				                	    	playing = false;
									}
								}else if(!repeatEnabled){
				                	    player.release();
				                	    player = null;
				                	    playing = false;
								}
							}
				        });
	    				player.start();
	    				showToast("PLAY");
					}
				}
	    	}
		}
	    @SuppressLint("RtlHardcoded")
	    private void showToast(String msg){
	    	// Builds a custom toast view: white text at size 20 placed at the top left, offset by
	    	// 30 in each direction.
	    	LinearLayout layout = new LinearLayout(getApplicationContext()); 
	    	
			TextView tv = new TextView(getApplicationContext());
			tv.setText(msg); 
			tv.setTextColor(Color.WHITE);
			tv.setTextSize(20.f);
			
	        layout.addView(tv);
	        
	        Toast toast = new Toast(getApplicationContext()); //Displaying Texts with Toast View

	        toast.setGravity(Gravity.LEFT|Gravity.TOP , 30, 30);
	        toast.setDuration(Toast.LENGTH_SHORT);
	        toast.setView(layout);
	        toast.show();
	    }
	    public void loadBitmaps(){
	    	// A ready image is simply decoded again; a pending one is first copied from
	    	// UnitPreference's source file into the private file, then decoded, marked ready and
	    	// its source deleted. With neither flag set, the bitmap stays as it was.
	    	if( portraitReady ){
				portraitBitmap = BitmapFactory.decodeFile(MripplWallpaperService.backgroundFile.toString());
	    	}
	    	else if( (!portraitReady) && ( portraitPending ) ) {
	    		try {
	    			copyFile(UnitPreference.portraitSource, MripplWallpaperService.backgroundFile);
	    		} catch (IOException e) {
	    			// A failed copy leaves the flags untouched and propagates as an unchecked
	    			// exception.
	    			throw new RuntimeException("error", e);
	    		}
	    		portraitBitmap = BitmapFactory.decodeFile(MripplWallpaperService.backgroundFile.toString());
	    		portraitReady = true;
	    		portraitPending = false;
	    		UnitPreference.portraitSource.delete();
	    	} 

	    	if( landscapeReady ){
				landscapeBitmap = BitmapFactory.decodeFile(MripplWallpaperService.landscapeFile.toString());
	    	}
	    	else if( (!landscapeReady) && ( landscapePending ) ) {
	    		try {
	    			copyFile(UnitPreference.landscapeSource, MripplWallpaperService.landscapeFile);
	    		} catch (IOException e) {
	    			throw new RuntimeException("error", e);
	    		}
	    		landscapeBitmap = BitmapFactory.decodeFile(MripplWallpaperService.landscapeFile.toString());
	    		landscapeReady = true;
	    		landscapePending = false;
	    		UnitPreference.landscapeSource.delete();
	    	} 
	    }
	    public void copyFile(File src, File dst) throws IOException {
	    	FileChannel inChannel = new FileInputStream(src).getChannel();
	    	FileChannel outChannel = new FileOutputStream(dst).getChannel();
	    	try
	    	{
	    		// Copies from position 0 through the source's current size into the destination,
	    		// which FileOutputStream opened by truncating any older image.
	    		inChannel.transferTo(0, inChannel.size(), outChannel);
	    	}
	    	finally
	    	{
	    		if (inChannel != null)
	    			inChannel.close();
	    		if (outChannel != null)
	    			outChannel.close();
	    	}
	    }
	}
	/**
	 * Called only on the render thread. onSurfaceCreated runs after every new context,
	 * onSurfaceChanged after every new surface, and onDrawFrame once per frame before the buffer
	 * swap.
	 */
	public interface Renderer {
		public void onSurfaceCreated(GL10 gl, EGLConfig config);
		public void onSurfaceChanged(GL10 gl, int width , int height);
		public void onDrawFrame(GL10 gl);
	}
}
