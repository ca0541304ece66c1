package com.lanlerel.px;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Surface lifecycle callbacks pass the Surface straight to the native renderer; orientation is
 * pushed again on surface change, draw, pause and resume.
 */
class View extends SurfaceView implements SurfaceHolder.Callback
{
	private static String TAG = "View";
	
	// Activity for this view
    ActivityBase m_Activity = null;
    
	// Constructor
	public View(Context context, ActivityBase activity)
	{
		super(context); 
		
		m_Activity = activity;
		
		// Add callback class to use methods
		getHolder().addCallback(this);
	}
	
	/** 
	* Forwards the current touch pointers to the native side.
	*/ 
	public boolean onTouchEvent(MotionEvent event)
	{
		// Every touch event rebuilds the whole native pointer list under the lock, so the native
		// side never sees a half-updated set; touchUnlock must run on every path.
		PxJniLib.touchLock();
		PxJniLib.touchRemoveAll();
		
		// ACTION_UP and ACTION_CANCEL add no pointers, so after the clear the native list is left
		// empty.
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN || event.getActionMasked() == MotionEvent.ACTION_MOVE || 
			event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN || event.getActionMasked() == MotionEvent.ACTION_POINTER_UP)
		{
			// Coordinates are divided by the view size, giving values from 0 to 1; a touch at
			// x=540 on a 1080-wide view sends 0.5.
			int count = event.getPointerCount();
			for (int i = 0; i < count; i++)
			{
				// Do not add if pointer has gone up
				if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == i)
					continue;
				
				// Send touch event
				PxJniLib.touchAdd(event.getPointerId(i), event.getX(i) / getWidth(), event.getY(i) / getHeight(), 1);
			}
		}
		
		PxJniLib.touchUnlock(); 
		
		// Touch event was consumed
		return true;
	}
	
	/** 
	* Forwards joystick axis movement to the native side.
	*/ 
	public boolean onGenericMotionEvent(MotionEvent event)
	{
		boolean processed;
		
		// Only joystick moves are forwarded; any other generic motion falls through to the default
		// handling.
		if ((event.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0 && event.getAction() == MotionEvent.ACTION_MOVE)
		{
			// Get joystick device
			int deviceId = 0;
			// Known pad names map to ids 0 and 2, and every other device is sent as id 1.
			InputDevice joystick = event.getDevice();
			
			// Type; a device that is already gone counts as any other device.
			if (joystick == null)
				deviceId = 1;
			else if (joystick.getName().equals("Microsoft X-Box 360 pad"))
				deviceId = 0;
			else if (joystick.getName().equals("SteelSeries Stratus XL"))
				deviceId = 2;
			else
				deviceId = 1;
			
			processed =PxJniLib.onMotion(deviceId, 
				event.getAxisValue(MotionEvent.AXIS_LTRIGGER),   
				event.getAxisValue(MotionEvent.AXIS_RTRIGGER),
				event.getAxisValue(MotionEvent.AXIS_HAT_X),
				event.getAxisValue(MotionEvent.AXIS_HAT_Y),
				event.getAxisValue(MotionEvent.AXIS_X),
				event.getAxisValue(MotionEvent.AXIS_Y),
				event.getAxisValue(MotionEvent.AXIS_Z),
				event.getAxisValue(MotionEvent.AXIS_RX),
				event.getAxisValue(MotionEvent.AXIS_RY),
				event.getAxisValue(MotionEvent.AXIS_RZ),
				event.getAxisValue(MotionEvent.AXIS_GAS),
				event.getAxisValue(MotionEvent.AXIS_BRAKE));
		}
		else
		{
			processed = super.onGenericMotionEvent(event);
		}
		
		return processed;
	}

	/** 
	* Forwards key presses to the native side.
	*/ 
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Check for volume keys
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || 
			keyCode == KeyEvent.KEYCODE_VOLUME_UP)
		{
			// Simulate window focus
			m_Activity.onWindowFocusChanged(true);
		}
		
		// Let the system handle keys the native side did not consume
		if (!PxJniLib.onKeyDown(keyCode))
			return super.onKeyDown(keyCode, event);
		
		return true;
	}
	
	/** 
	* Forwards key releases to the native side.
	*/ 
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// A key release the native side consumes does not reach the default handling.
		if (PxJniLib.onKeyUp(keyCode))
			return true;
		
		return super.onKeyUp(keyCode, event);
	}
	
	/** 
	* Callback invoked when the Surface has been created. 
	*/ 
	@Override 
	public void surfaceCreated(SurfaceHolder holder)
	{
    	// Call jni
        PxJniLib.surfaceCreated(holder.getSurface());
    }
	
	/** 
	* Callback invoked when Surface has been destroyed. 
	*/ 
	@Override 
	public void surfaceDestroyed(SurfaceHolder holder)
	{
    	// Call jni
        PxJniLib.surfaceDestroyed(holder.getSurface());
    }
	
	/** 
	* Callback invoked when the surface format or dimensions change.
	*/ 
	@Override 
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
    	// Call jni
        PxJniLib.surfaceChanged(holder.getSurface(), format, width, height);
        
        // Set orientation and density
        this.setOrientationAndDensity();
    }
    
    /**
	 * Callback invoked when the view is drawn
	 */ 
	@Override 
	public void onDraw(Canvas canvas)
	{
		// Set orientation and density
        this.setOrientationAndDensity();
        super.onDraw(canvas);
	}
	
	/**
	 * Called when the activity pauses
	 */ 
	public void onPause()
	{
		this.setOrientationAndDensity();
	}
	
	/**
	 * Called when the activity resumes
	 */ 
	public void onResume()
	{
		this.setOrientationAndDensity();
	}
	
	/**
	 * Sets the orientation and density
	 */ 
	private void setOrientationAndDensity()
	{
		// The config orientation together with the display rotation gives four codes: landscape at
		// rotation 0 or 90 sends 0, otherwise 2; portrait at rotation 0 or 270 sends 3, otherwise
		// 1.
		int orientation = m_Activity.configOrientation();
		int rotation = m_Activity.displayRotation();
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) 
		{
			if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90)
				PxJniLib.orientation(0);
			else
				PxJniLib.orientation(2);
		} 
		else 
		{
			if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_270)
				PxJniLib.orientation(3);
			else
				PxJniLib.orientation(1);
		}
	}
}
