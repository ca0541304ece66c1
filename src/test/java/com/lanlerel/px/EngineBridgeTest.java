/*
 * Drives GameActivity under Robolectric and checks, through the call log that Engine keeps, what
 * the Java layer hands to the native engine for lifecycle, touch, gamepad and key input,
 * orientation and accelerometer, surfaces, vibration and VR hosting. The log is static and shared
 * by all tests, so each test clears it before building its activity, and clears it again before
 * any step whose calls it asserts. names() flattens the log into call names so that the exact
 * order of calls can be compared as a list.
 */
package com.lanlerel.px;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.input.InputManager;
import android.hardware.input.InputManagerGlobal;
import android.os.Vibrator;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.WindowManager;

import com.google.vr.ndk.base.GvrLayout;
import com.lanlerel.bethesdaf2p.GameActivity;
import com.lanlerel.platformlib.common.jni.Java;
import com.lanlerel.platformlib.common.services.CustomVirtualKeyboardService;

import host.Engine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EngineBridgeTest
{
	/**
	 * Kept so that the lifecycle test can pause, stop and destroy the same activity that setUp
	 * created and resumed.
	 */
	private ActivityController<GameActivity> controller;
	private GameActivity activity;

	@Before
	public void start()
	{
		// Clears first because the log is static; the create, start and resume calls of this
		// test's own activity then stay in the log for the lifecycle test to read.
		Engine.clear();
		controller = Robolectric.buildActivity(GameActivity.class).create().start().resume();
		activity = controller.get();
	}

	private static List<String> names()
	{
		// Collects the name of every recorded call, oldest first, from a copy of the log.
		List<String> names = new ArrayList<>();
		for (Engine.Call call : Engine.calls())
		{
			names.add(call.name);
		}
		return names;
	}

	@Test
	public void lifecycleReachesTheEngineAndEveryServiceIsFound()
	{
		// The first argument of activity_create must be this very activity; the second, the asset
		// manager, is not checked.
		assertSame(activity, Engine.calls("activity_create").get(0).arg(0));
		assertEquals(1, Engine.calls("onResume").size());
		for (String name : new String[] { "AppInterface", "DeviceInfoInterface", "FileDownloaderInterface", "MessageBoxInterface",
				"StorageInterface", "NetworkInterface", "VirtualKeyboardInterface" })
		{
			// The interface name is the assertion message, so a failure names the service that
			// could not be found.
			assertTrue(name, Java.getInterface(name) != null);
		}
		assertTrue(Java.getInterface("VirtualKeyboardInterface") instanceof CustomVirtualKeyboardService);

		// The system's input device listeners let the destroyed activity go.
		List<?> listeners = ReflectionHelpers.getField(InputManagerGlobal.getInstance(), "mInputDeviceListeners");
		// Taken before the teardown, from the same list object that getField returned, so the
		// later size shows a drop of exactly one.
		int listening = listeners.size();
		controller.pause().stop().destroy();
		assertEquals(1, Engine.calls("onPause").size());
		assertEquals(1, Engine.calls("shutdown").size());
		assertEquals(listening - 1, listeners.size());
	}

	private static MotionEvent twoPointers(int action)
	{
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		float[][] at = { { 500, 250 }, { 250, 500 } };
		for (int i = 0; i < 2; i++)
		{
			properties[i] = new MotionEvent.PointerProperties();
			// Gives ids 0 and 7, so that pointer id and pointer index differ and a mix-up between
			// them would show in the touchAdd arguments.
			properties[i].id = i * 7;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = at[i][0];
			coords[i].y = at[i][1];
		}
		// Both pointers come from device 0 with touchscreen as the source; x and y precision are
		// 1.
		return MotionEvent.obtain(0, 0, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
	}

	@Test
	public void touchesGoToTheEngineUnderTheLockScaledToTheView()
	{
		// A 1000 by 500 layout scales positions to fractions: (500,250) becomes 0.5, 0.5 and
		// (250,500) becomes 0.25, 1.0, as the touchAdd checks below expect.
		activity.m_view.layout(0, 0, 1000, 500);
		Engine.clear();
		assertTrue(activity.m_view.onTouchEvent(twoPointers(MotionEvent.ACTION_MOVE)));
		// A move resends the whole set of down pointers: everything is removed, then each pointer
		// is added again, all between touchLock and touchUnlock.
		assertEquals(List.of("touchLock", "touchRemoveAll", "touchAdd", "touchAdd", "touchUnlock"), names());
		assertEquals("touchAdd 0 0.5 0.5 1.0", Engine.calls("touchAdd").get(0).toString());
		assertEquals("touchAdd 7 0.25 1.0 1.0", Engine.calls("touchAdd").get(1).toString());

		Engine.clear();
		// Pointer-up for index 1, which is id 7; only id 0 is expected to be added again, so the
		// pointer being lifted is left out.
		activity.m_view.onTouchEvent(twoPointers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)));
		assertEquals(List.of("touchLock", "touchRemoveAll", "touchAdd", "touchUnlock"), names());
		assertEquals(0, Engine.calls("touchAdd").get(0).arg(0));

		Engine.clear();
		activity.m_view.onTouchEvent(twoPointers(MotionEvent.ACTION_UP));
		// On ACTION_UP every pointer is gone, so nothing is added after touchRemoveAll.
		assertEquals(List.of("touchLock", "touchRemoveAll", "touchUnlock"), names());
	}

	@Test
	public void gamepadsJoysticksAndKeysReachTheEngine()
	{
		InputDevice pad = new InputDevice.Builder().setId(5).setName("SteelSeries Stratus XL")
				.setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK).build();
		// The pad is registered before a fresh activity is created, and the test expects creation
		// alone to report it as available, with its name.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(InputManager.class)).addInputDevice(pad);
		Engine.clear();
		activity = Robolectric.buildActivity(GameActivity.class).create().get();
		assertEquals("setGamepadAvailable true SteelSeries Stratus XL", Engine.calls("setGamepadAvailable").get(0).toString());

		MotionEvent.PointerProperties[] properties = { new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords() };
		coords[0].setAxisValue(MotionEvent.AXIS_X, 0.75f);
		coords[0].setAxisValue(MotionEvent.AXIS_LTRIGGER, 0.5f);
		// Device id 5 matches the registered pad, and the source is joystick, so the event goes to
		// generic motion handling rather than touch.
		MotionEvent move = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, properties, coords, 0, 0, 1, 1, 5, 0, InputDevice.SOURCE_JOYSTICK, 0);
		shadowOf(move).setDevice(pad);
		// The recording engine consumes no motion, and the view answers false as well.
		assertFalse(activity.m_view.onGenericMotionEvent(move));
		Engine.Call motion = Engine.calls("onMotion").get(0);
		// Traced: action 2 is ACTION_MOVE, the left trigger's 0.5 arrives in the second argument
		// and axis X's 0.75 in the sixth.
		assertEquals(2, motion.arg(0));
		assertEquals(0.5f, motion.arg(1));
		assertEquals(0.75f, motion.arg(5));

		// The engine consumes no key here, so a confirm key falls through to the view's click.
		activity.m_view.setOnClickListener(view -> { });
		assertTrue(activity.m_view.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
		assertTrue(activity.m_view.onKeyUp(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER)));
		// 66 is the value of KEYCODE_ENTER.
		assertEquals("onKeyDown 66", Engine.calls("onKeyDown").get(0).toString());
		assertEquals("onKeyUp 66", Engine.calls("onKeyUp").get(0).toString());
	}

	/**
	 * Sets the configuration orientation and the display rotation, and has the activity read both;
	 * clearing the log afterwards leaves only the calls made by resuming the view and by one
	 * sensor reading of (1, 2, 3).
	 */
	private void orient(String qualifiers, int rotation)
	{
		RuntimeEnvironment.setQualifiers(qualifiers);
		shadowOf(((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()).setRotation(rotation);
		activity.updateConfigOrientationAndDisplayRotation();
		Engine.clear();
		activity.m_view.onResume();
		activity.onSensorChanged(new SensorEvent(null, 0, 0, new float[] { 1, 2, 3 }));
	}

	@Test
	public void accelerometerAndOrientationFollowTheScreen()
	{
		// The expected pairs show the remap: with orientation 3 or 0 the reading (1, 2, 3) becomes
		// (-2, 1, 3), that is (-y, x, z); with orientation 1 or 2 it passes unchanged. Portrait at
		// 0 and landscape at 90 therefore give the same remap.
		orient("port", Surface.ROTATION_0);
		assertEquals("orientation 3", Engine.calls("orientation").get(0).toString());
		assertEquals("accelerometer -2.0 1.0 3.0", Engine.calls("accelerometer").get(0).toString());

		orient("port", Surface.ROTATION_90);
		assertEquals("orientation 1", Engine.calls("orientation").get(0).toString());
		assertEquals("accelerometer 1.0 2.0 3.0", Engine.calls("accelerometer").get(0).toString());

		orient("land", Surface.ROTATION_90);
		assertEquals("orientation 0", Engine.calls("orientation").get(0).toString());
		assertEquals("accelerometer -2.0 1.0 3.0", Engine.calls("accelerometer").get(0).toString());

		orient("land", Surface.ROTATION_180);
		assertEquals("orientation 2", Engine.calls("orientation").get(0).toString());
		assertEquals("accelerometer 1.0 2.0 3.0", Engine.calls("accelerometer").get(0).toString());
	}

	@Test
	public void surfaceEventsReachTheEngine()
	{
		// Taken before the callbacks so that the test can check that surfaceChanged passes this
		// same Surface object.
		Surface surface = activity.m_view.getHolder().getSurface();
		Engine.clear();
		activity.m_view.surfaceCreated(activity.m_view.getHolder());
		activity.m_view.surfaceChanged(activity.m_view.getHolder(), 1, 640, 480);
		activity.m_view.surfaceDestroyed(activity.m_view.getHolder());
		// An orientation call is expected between surfaceChanged and surfaceDestroyed.
		assertEquals(List.of("surfaceCreated", "surfaceChanged", "orientation", "surfaceDestroyed"), names());
		assertSame(surface, Engine.calls("surfaceChanged").get(0).arg(0));
		// The arguments are the surface, the format 1, then width 640 and height 480.
		assertEquals(640, Engine.calls("surfaceChanged").get(0).arg(2));
		assertEquals(480, Engine.calls("surfaceChanged").get(0).arg(3));
	}

	@Test
	public void vibratesThePhoneWhenItCan()
	{
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		shadowOf(vibrator).setHasVibrator(true);
		assertTrue(activity.canVibrate());
		activity.setVibration(200);
		// setVibration(200) must reach the vibrator as 200 milliseconds.
		assertEquals(200, shadowOf(vibrator).getMilliseconds());

		shadowOf(vibrator).setHasVibrator(false);
		assertFalse(activity.canVibrate());
	}

	@Test
	public void vrModeHostsTheViewInAGvrLayout()
	{
		// The recording engine's activity_isGoogleVr reads this property, so it must be set before
		// create; the finally block clears it even if creation throws, so that other tests run
		// without VR.
		System.setProperty("engine.vr", "true");
		ActivityController<GameActivity> vr;
		try
		{
			Engine.clear();
			vr = Robolectric.buildActivity(GameActivity.class).create();
			activity = vr.get();
		}
		finally
		{
			System.clearProperty("engine.vr");
		}
		GvrLayout layout = activity.m_gvrLayout;
		assertSame(layout, activity.m_view.getParent());
		// The engine must receive the native context of the layout's GVR API.
		assertEquals(layout.getGvrApi().getNativeGvrContext(), Engine.calls("activity_setNativeGoogleVrContext").get(0).arg(0));
		// Destroyed, the layout is shut down and lets the view go.
		vr.destroy();
		assertEquals(0, layout.getChildCount());
	}
}
