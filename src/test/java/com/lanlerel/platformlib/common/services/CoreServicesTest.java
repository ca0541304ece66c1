/*
 * Robolectric tests for the app, device, storage, message box and network services, each fetched
 * by name through Java.getInterface while a resumed GameActivity is running. Tests check either
 * the values a service returns or the callbacks that Engine records. A recorded callback prints as
 * "callback", then the request id, the result code and the payload. Engine is cleared in start
 * after the activity is built, so only calls made by the test are checked.
 */
package com.lanlerel.platformlib.common.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.view.View;

import com.lanlerel.bethesdaf2p.GameActivity;
import com.lanlerel.platformlib.common.jni.Java;
import com.lanlerel.platformlib.interfaces.AppInterface;
import com.lanlerel.platformlib.interfaces.DeviceInfoInterface;
import com.lanlerel.platformlib.interfaces.MessageBoxInterface;
import com.lanlerel.platformlib.interfaces.NetworkInterface;
import com.lanlerel.platformlib.interfaces.StorageInterface;
import com.lanlerel.px.PxJniLib;

import host.Engine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class CoreServicesTest
{
	private GameActivity activity;

	@Before
	public void start()
	{
		activity = Robolectric.buildActivity(GameActivity.class).create().start().resume().get();
		Engine.clear();
	}

	@Test
	public void appDeviceAndStorageReportTheAppAndTheDevice()
	{
		AppInterface app = (AppInterface) Java.getInterface("AppInterface");
		assertEquals("Game", app.getApplicationName());
		assertEquals("com.lanlerel.bethesdaf2p", app.getPackageName());
		assertEquals("1.0", app.getVersionString());
		assertEquals(1, app.getVersionCode());

		DeviceInfoInterface device = (DeviceInfoInterface) Java.getInterface("DeviceInfoInterface");
		assertEquals(Build.MANUFACTURER + " " + Build.MODEL, device.getDeviceName());
		assertEquals(Build.VERSION.RELEASE, device.getOsVersion());
		// With no active network, the device service reports network type 0.
		shadowOf(activity.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
		assertEquals(0, device.getNetworkType());

		StorageInterface storage = (StorageInterface) Java.getInterface("StorageInterface");
		String files = activity.getFilesDir().getAbsolutePath();
		assertEquals(files, storage.getInternalStoragePath());
		assertEquals(files, PxJniLib.getInternalStoragePath());
		// Free KiB: 40 available blocks of 4096 bytes.
		ShadowStatFs.registerStats(files, 100, 50, 40);
		// 40 × 4096 = 163840 bytes, and 163840 / 1024 = 160, so the native helper's figure comes
		// from the registered StatFs stats.
		assertEquals(160, PxJniLib.getInternalStorageFreeSpace());
		// The interface's figure is compared with File.getFreeSpace of the same folder, so it need
		// not equal the 160 above.
		assertEquals(activity.getFilesDir().getFreeSpace(), storage.getInternalStorageFreeSpace());
		// With false, only the file name comes back: main, the version code 1 and the package
		// name, joined by dots.
		assertEquals("main.1.com.lanlerel.bethesdaf2p.obb", storage.getApkExpansionMainFilePath(false));
		// The external storage state is set to mounted before either external path is read, so
		// both checks run with external storage available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertEquals(activity.getExternalFilesDir(null).getAbsolutePath(), PxJniLib.getExternalStoragePath());
		// With true, the name is prefixed by the external storage root, Android/obb and a folder
		// named after the package; the patch file uses the same version code 1.
		assertEquals(Environment.getExternalStorageDirectory() + "/Android/obb/com.lanlerel.bethesdaf2p/patch.1.com.lanlerel.bethesdaf2p.obb",
				storage.getApkExpansionPatchFilePath(true));
	}

	/**
	 * Shows a message box of the given type with a fixed title, text, first label and request id
	 * 5. It then runs the main looper so the dialog is up, and returns the newest dialog.
	 */
	private AlertDialog showMessageBox(int type, String button2, String button3)
	{
		((MessageBoxInterface) Java.getInterface("MessageBoxInterface")).show(type, "Title", "Text", "One", button2, button3, 5);
		ShadowLooper.idleMainLooper();
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	@Test
	public void messageBoxReportsEachButtonAndCancel()
	{
		AlertDialog dialog = showMessageBox(1, "", null);
		// An empty second label leaves the negative button hidden, and type 1 makes the dialog
		// non-cancelable.
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		assertFalse(shadowOf(dialog).isCancelable());
		// Positive, negative and neutral clicks are expected to report codes 0, 1 and 2, in that
		// order.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		dialog = showMessageBox(1, "Two", "Three");
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		dialog = showMessageBox(1, "Two", "Three");
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();

		// Type 0 with both extra labels empty is cancelable, and cancelling reports code 3 once
		// the looper has run.
		dialog = showMessageBox(0, "", "");
		assertTrue(shadowOf(dialog).isCancelable());
		dialog.cancel();
		ShadowLooper.idleMainLooper();

		// All four answers go to id 5 with a null payload, in the order the dialogs were answered.
		assertEquals("[callback 5 0 null, callback 5 1 null, callback 5 2 null, callback 5 3 null]", Engine.callbacks(5).toString());
	}

	@Test
	public void networkOpensPagesAndMailAndFindsNoInternet() throws Exception
	{
		NetworkInterface network = (NetworkInterface) Java.getInterface("NetworkInterface");
		network.showWebPage("https://example.org/help");
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("https://example.org/help", page.getDataString());

		network.showMailAppWithParams("help@example.org", "Subject", "Body");
		// The mail app is opened through a wrapping intent; its EXTRA_INTENT holds the mail
		// intent, whose scheme-specific part is the address.
		Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("help@example.org", mail.getData().getSchemeSpecificPart());
		// The body is prefixed with the version name and version code, one per line, ahead of the
		// caller's text.
		assertEquals("AppVersionName:1.0\nAppVersionCode:1\nBody", mail.getStringExtra(Intent.EXTRA_TEXT));

		network.checkInternetConnection(3);
		// The test expects no internet to be found, which is reported as code 1 for id 3.
		assertEquals("callback 3 1 null", Engine.await(3).toString());
	}
}
