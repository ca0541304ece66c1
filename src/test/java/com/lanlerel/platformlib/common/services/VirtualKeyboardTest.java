/*
 * Robolectric tests for the virtual keyboard service in its two forms. Under a plain
 * PlatformLibActivity it is a dialog with a text field; under GameActivity it is an on-screen
 * keyboard panel. Text is entered either in the dialog's field or by touching keys of the keyboard
 * view. Every outcome is checked through the callbacks Engine records, in the order they were
 * made: code 0 with the text for done, code 1 for a cancel.
 */
package com.lanlerel.platformlib.common.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.inputmethodservice.Keyboard;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanlerel.bethesdaf2p.GameActivity;
import com.lanlerel.platformlib.R;
import com.lanlerel.platformlib.common.PlatformLibActivity;
import com.lanlerel.platformlib.common.customkeyboard.VirtualKeyboardView;
import com.lanlerel.platformlib.common.jni.Java;
import com.lanlerel.platformlib.interfaces.VirtualKeyboardInterface;

import host.Engine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class VirtualKeyboardTest
{
	@Before
	public void clear()
	{
		Engine.clear();
	}

	@Test
	public void dialogKeyboardGivesTheTextOrACancel()
	{
		// Under PlatformLibActivity, the service is the dialog-based default one.
		Robolectric.buildActivity(PlatformLibActivity.class).create().start().resume();
		VirtualKeyboardInterface keyboard = (VirtualKeyboardInterface) Java.getInterface("VirtualKeyboardInterface");
		assertTrue(keyboard instanceof DefaultVirtualKeyboardService);

		// The fourth argument is the length limit and the last is the callback id; the default
		// text prefills the field.
		keyboard.show("Name", "Bob", 1, 10, true, 7);
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		EditText input = (EditText) shadowOf(dialog).getView();
		assertEquals("Bob", input.getText().toString());
		input.setText("Alice");
		// Positive reports code 0 with the field's current text, not the default.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		// A second dialog, with id 8, is answered with the negative button, which reports code 1
		// and a null payload.
		keyboard.show("Name", "", 1, 10, true, 8);
		ShadowLooper.idleMainLooper();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();

		// Engine.calls gathers the callbacks for every id, in the order they were made.
		assertEquals("[callback 7 0 Alice, callback 8 1 null]", Engine.calls("callback").toString());
	}

	/**
	 * Touches the first key whose primary code matches, pressing and releasing at its centre 10 ms
	 * apart; a code missing from the current layout fails the test.
	 */
	private static void press(VirtualKeyboardView view, int code)
	{
		for (Keyboard.Key key : view.getKeyboard().getKeys())
		{
			if (key.codes[0] == code)
			{
				long now = SystemClock.uptimeMillis();
				float x = key.x + key.width / 2f;
				float y = key.y + key.height / 2f;
				view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
				view.onTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
				return;
			}
		}
		throw new AssertionError("no key " + code);
	}

	@Test
	public void customKeyboardTypesAndReportsDoneCancelBackAndHide()
	{
		GameActivity activity = Robolectric.buildActivity(GameActivity.class).create().start().resume().visible().get();
		VirtualKeyboardInterface keyboard = (VirtualKeyboardInterface) Java.getInterface("VirtualKeyboardInterface");
		// A limit of 4 and id 9; the caption is shown in the panel above the input field.
		keyboard.show("Your name", "", 1, 4, true, 9);
		ShadowLooper.idleMainLooper();
		VirtualKeyboardView keys = activity.findViewById(R.id.keyboard_view);
		EditText edit = activity.findViewById(R.id.keyboard_input);
		assertEquals("Your name", ((TextView) activity.findViewById(R.id.keyboard_caption)).getText().toString());
		assertEquals(View.VISIBLE, ((View) keys.getParent()).getVisibility());

		press(keys, KeyEvent.KEYCODE_H);
		press(keys, KeyEvent.KEYCODE_I);
		// Shift makes the following A upper case, while h and i, typed before it, stay lower case.
		press(keys, Keyboard.KEYCODE_SHIFT);
		press(keys, KeyEvent.KEYCODE_A);
		press(keys, KeyEvent.KEYCODE_7);
		// hiA7 is exactly four characters, which is the set limit.
		assertEquals("hiA7", edit.getText().toString());
		// Delete drops the 7, and Done then reports hiA with code 0 and hides the panel's parent.
		press(keys, KeyEvent.KEYCODE_DEL);
		press(keys, Keyboard.KEYCODE_DONE);
		assertEquals(View.GONE, ((View) keys.getParent()).getVisibility());

		// No limit now: the default text is kept whole.
		keyboard.show("Again", "Bobby", 1, 0, true, 10);
		ShadowLooper.idleMainLooper();
		// Cancel reports code 1 with the text that is in the field, here the whole default.
		press(keys, Keyboard.KEYCODE_CANCEL);

		keyboard.show("Again", "", 1, 0, false, 11);
		ShadowLooper.idleMainLooper();
		// The activity consumes Back while the panel is shown.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		keyboard.hide();
		ShadowLooper.idleMainLooper();

		keyboard.show("Again", "", 1, 0, true, 12);
		ShadowLooper.idleMainLooper();
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

		assertEquals("[callback 9 0 hiA, callback 10 1 Bobby, callback 11 1 null, callback 12 1 Bobby]", Engine.calls("callback").toString());
	}
}
