/*
 * Hosts the native PX runtime in an Android activity. onCreate loads jnilib, registers the
 * activity with PxJniLib and creates the native side. It then installs a View either directly or
 * inside a GvrLayout when native code reports Google VR. The lifecycle callbacks pause and resume
 * the view, the GVR layout, the accelerometer listener and native code together, and onDestroy
 * shuts native code down before the layout. Accelerometer readings are remapped to the device's
 * natural orientation, device-list changes report gamepad presence, and vibration prefers a
 * controller motor over the phone's own.
 */
package com.lanlerel.px;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.input.InputManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.Display;
import android.view.InputDevice;
import android.view.Surface;
import android.view.WindowManager;

import com.google.vr.ndk.base.AndroidCompat;
import com.google.vr.ndk.base.GvrLayout;

public class ActivityBase extends Activity implements SensorEventListener
{
    /**
     * Created in onCreate and used unconditionally by onPause and onResume, which therefore rely
     * on onCreate having finished.
     */
    private SensorManager m_sensorManager;
    private Sensor        m_sensor;
    private boolean       m_running = false;
    /**
     * Cached by updateConfigOrientationAndDisplayRotation and exposed through the getters below;
     * onSensorChanged reads live values instead of these.
     */
    private int           m_configOrientation;
    private int           m_displayRotation;

    /**
     * Stays null unless native code reports Google VR, and every use of it checks for null.
     */
    protected GvrLayout m_gvrLayout;
    protected boolean m_immersiveSticky;
    protected View m_view;
    /**
     * Left null below API 16, which makes onDestroy skip unregistering it.
     */
    private InputManager.InputDeviceListener m_inputDeviceListener;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override protected void onCreate(Bundle savedInstanceState)
    {
        // Decided before anything else, because the visibility listener setup later in this method
        // depends on it.
        m_immersiveSticky = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        // PxJniLib's static block loads the same library too; a repeat load by the same class
        // loader is ignored.
        System.loadLibrary("jnilib");

        super.onCreate(savedInstanceState);

        // Stores this activity as the static context that PxJniLib's storage-path helpers read,
        // before native creation runs.
        PxJniLib.setActivity(this);
        PxJniLib.setContext(this);
        PxJniLib.activity_create(this, this.getAssets());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            handleInputDeviceList();
            // Re-check the available input devices whenever one is added, removed or changed.
            InputManager mgr = (InputManager) getSystemService(Context.INPUT_SERVICE);
            // Each callback ignores the device id and rescans the whole device list.
            m_inputDeviceListener = new InputManager.InputDeviceListener() {
                    public void onInputDeviceAdded(int deviceId) {
                        handleInputDeviceList();
                    }
                    public void onInputDeviceRemoved(int deviceId) {
                        handleInputDeviceList();
                    }
                    public void onInputDeviceChanged(int deviceId) {
                        handleInputDeviceList();
                    }
                };
            // Unregistered in onDestroy, so a destroyed activity hears of no more devices.
            mgr.registerInputDeviceListener(m_inputDeviceListener, null);
        }

        if (m_immersiveSticky) {
            // Hide the system bars again whenever they become visible.
            setImmersiveSticky();
            final android.view.View decorView = getWindow().getDecorView();
            decorView.setOnSystemUiVisibilityChangeListener (new android.view.View.OnSystemUiVisibilityChangeListener() {
                    public void onSystemUiVisibilityChange(int visibility) 
                    {
                        if ((visibility & android.view.View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) 
                        {
                            // The system bars are visible.
                            setImmersiveSticky();
                        }
                    }
                });
        }

        // The view is created before the VR check because both branches need it, either as the
        // content view or as the GVR presentation view.
        m_view  = new View(this.getApplication(), this);
        // Asked of native code only after activity_create has run.
        boolean libGoogleVr = PxJniLib.activity_isGoogleVr();
        if (libGoogleVr) {
            m_gvrLayout = new GvrLayout(this);
            // Passes the native GVR context handle, as a long, to native code before the layout is
            // shown.
            PxJniLib.activity_setNativeGoogleVrContext(m_gvrLayout.getGvrApi().getNativeGvrContext());
            m_gvrLayout.setPresentationView(m_view);
            setContentView(m_gvrLayout);
            // Sustained performance mode is turned on only when async reprojection was actually
            // enabled.
            if (m_gvrLayout.setAsyncReprojectionEnabled(true)) {
                // Async reprojection decouples the app framerate from the display framerate,
                // allowing immersive interaction even at the throttled clockrates set by
                // sustained performance mode.
                AndroidCompat.setSustainedPerformanceMode(this, true);
            }
            AndroidCompat.setVrModeEnabled(this, true);
            // Keeps the screen on only in VR mode.
            this.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        else
        {
            setContentView(m_view);
        }
        
        // Lets the view take focus while in touch mode, so key events are delivered to it.
        m_view.setFocusableInTouchMode(true);
        m_sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
        // The default accelerometer is registered in onResume and unregistered in onPause.
        m_sensor        = m_sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        updateConfigOrientationAndDisplayRotation();
    }
    
    @Override protected void onDestroy()
    {
        // Native code is shut down first, while the view and GVR layout still exist.
        PxJniLib.shutdown();
        m_view = null;
        if (m_inputDeviceListener != null) {
            ((InputManager) getSystemService(Context.INPUT_SERVICE)).unregisterInputDeviceListener(m_inputDeviceListener);
        }
        // The GVR layout is shut down once native code no longer uses its context.
        if (m_gvrLayout != null) {
            m_gvrLayout.shutdown();
        }

        super.onDestroy();
        System.gc();
    }

    @Override protected void onStart() 
    {
        super.onStart();
    }

    @Override protected void onStop() 
    {
        super.onStop();
    }

    @Override protected void onRestart() 
    {
        super.onRestart();
    }

    @Override protected void onPause()
    {
        m_running = false;
        if (m_view !=null) {
            m_view.onPause();
        }
        if (m_gvrLayout != null) {
            m_gvrLayout.onPause();
        }

        super.onPause();
        // Stops accelerometer updates while paused; onResume registers the listener again.
        m_sensorManager.unregisterListener(this);
        // Native code hears of the pause last, after the view and GVR layout have paused.
        PxJniLib.onPause();
    }
    
    @Override protected void onResume()
    {
        m_running = true;

        super.onResume();
        if (m_view != null) {
            m_view.onResume();
        }
        if (m_gvrLayout != null) {
            m_gvrLayout.onResume();
        }

        m_sensorManager.registerListener(this, m_sensor, SensorManager.SENSOR_DELAY_NORMAL);
        // Native code hears of the resume last, after the view, layout and sensor are running
        // again.
        PxJniLib.onResume();
    }

    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Refreshes the cached orientation and rotation after the base class has applied the new
        // configuration.
        updateConfigOrientationAndDisplayRotation();
    }
    
    /**
     * Accuracy changes are ignored.
     */
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    
    }
    
    public void onSensorChanged(SensorEvent event)
    {
        int configOrientation  = this.getResources().getConfiguration().orientation;
        Display display        = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int surfaceRotation    = display.getRotation();
        // Derives the device's natural orientation: a 90 or 270 degree rotation flips the current
        // configuration orientation. For example, a phone held sideways (LANDSCAPE, ROTATION_90)
        // gives PORTRAIT, while a tablet in landscape at ROTATION_0 stays LANDSCAPE. Any
        // configuration other than landscape, including undefined, takes the else branch.
        int screenOrientation  = configOrientation;
        if (configOrientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            if (surfaceRotation == Surface.ROTATION_90 || surfaceRotation == Surface.ROTATION_270)
            {
                screenOrientation = Configuration.ORIENTATION_PORTRAIT;
            }
        }
        else
        {
            if (surfaceRotation == Surface.ROTATION_90 || surfaceRotation == Surface.ROTATION_270)
            {
                screenOrientation = Configuration.ORIENTATION_LANDSCAPE;
            }
        }
        
        if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            // Natural-landscape devices pass the sensor axes through unchanged.
            PxJniLib.accelerometer(event.values[0], event.values[1], event.values[2]);
        }
        else
        {
            // Natural-portrait devices have their axes swapped, so readings (1, 2, 9.8) reach
            // native code as (-2, 1, 9.8).
            PxJniLib.accelerometer(-1.0f * event.values[1], event.values[0], event.values[2]);
        }
    }

    public void onWindowFocusChanged(boolean hasFocus) 
    {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) 
        {
            // Hides the system bars again each time the window regains focus, even when they were
            // not shown.
            setImmersiveSticky();
        }
    }

    private void setImmersiveSticky()
    {
        // The layout flags keep content laid out as if the bars were hidden, so the view does not
        // resize when they reappear.
        int flags = android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE
              |  android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
              |  android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
              |  android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
              |  android.view.View.SYSTEM_UI_FLAG_FULLSCREEN
              |  android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void handleInputDeviceList(){
        // Requires API 16; the caller checks the version.
        boolean hasGamepad = false;
        // Stays empty when no gamepad is found; with several gamepads, the last one in id order
        // supplies the name.
        String name = "";
        InputManager mgr = (InputManager) getSystemService(Context.INPUT_SERVICE);
        int[] devices = mgr.getInputDeviceIds();
        for (int i = 0; i < devices.length; i++) {
            InputDevice dev = mgr.getInputDevice(devices[i]);
            // A device counts only if every bit of the gamepad source is set in its sources.
            if((dev.getSources() & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD) {
                hasGamepad = true;
                name = dev.getName();
            }
        }
        Log.w("PX", "RR: " + hasGamepad + " type: " + name);
        // Reported on every rescan, even when nothing changed.
        PxJniLib.setGamepadAvailable(hasGamepad, name);
    }

    /**
     * Called from onCreate and onConfigurationChanged, which keeps the cached values current.
     */
    public void updateConfigOrientationAndDisplayRotation()
    {
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        m_configOrientation = getResources().getConfiguration().orientation;
        m_displayRotation   = display.getRotation();
    }

    public int configOrientation()
    {
        return m_configOrientation;
    }
    
    public int displayRotation()
    {
        return m_displayRotation;
    }

    public boolean canVibrate() 
    {
        // True when either a controller motor or the built-in vibrator exists.
        return hasInputDeviceRumble() || hasBuiltInRumble() ;
    }
    
    public void setVibration(int pMilliseconds) 
    {
        // Long durations are only logged; the full duration is still used.
        if (pMilliseconds >= 1000) 
        {
            Log.w("PX", "setVibration "+ pMilliseconds+  " ms");
        }
        
        // A controller motor takes priority over the phone's vibrator, and nothing happens when
        // neither exists.
        if (hasInputDeviceRumble()) 
        {
            useInputDeviceRumble(pMilliseconds);
        } 
        else if (hasBuiltInRumble()) 
        {
            useBuiltInRumble(pMilliseconds);
        }
    }

    private boolean hasBuiltInRumble() 
    {
        // Looks up the service on each call instead of caching it.
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        return (v != null && v.hasVibrator());
    }
    
    private void useBuiltInRumble(int iDuration) 
    {
        // Failures, such as a missing VIBRATE permission, are logged rather than thrown.
        try 
        {
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            if (v != null && v.hasVibrator()) 
            {
                v.vibrate(iDuration);
            }
        } 
        catch (Exception exc) 
        {
            Log.w("PX", "useBuiltInRumble exc: "+ exc.getMessage());
        }
    }

    @SuppressLint("NewApi")
    private boolean hasInputDeviceRumble() 
    {
        // Below API 16, or when the scan throws, this reports no controller rumble.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) 
        {
            // We can only use rumble on android devices with post API level 16
            // Check if the input device supports the vibrator service
            try 
            {
                int[] deviceIds = InputDevice.getDeviceIds();
                for (int deviceId : deviceIds) 
                {
                    InputDevice device = InputDevice.getDevice(deviceId);
                    // A device removed since the id list was read is skipped.
                    Vibrator vib = device != null ? device.getVibrator() : null;
                    if (vib!= null && vib.hasVibrator()) 
                    {
                        // Stops at the first device that has a working vibrator.
                        return true;
                    }
                }
            } 
            catch (Exception exc) {}
        }
        
        return false;
    }

    @SuppressLint("NewApi")
    private void useInputDeviceRumble(int iDuration) 
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) 
        {
            try 
            {
                int[] deviceIds = InputDevice.getDeviceIds();
                for (int deviceId : deviceIds) 
                {
                    InputDevice device = InputDevice.getDevice(deviceId);
                    Vibrator vib = device != null ? device.getVibrator() : null;
                    if (vib!= null && vib.hasVibrator()) 
                    {
                        // Only the first device with a vibrator is driven; any others stay still.
                        vib.vibrate(iDuration);
                        return;
                    }
                }
            } 
            catch (Exception exc) 
            {
                Log.w("PX", "useInputDeviceRumble exc: "+ exc.getMessage());
            }
        }
    }
}
