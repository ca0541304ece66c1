/*
 * Shows an on-screen keyboard that types into an EditText and reports the text to
 * CustomVirtualKeyboardService. Shift toggles, done or enter on a single-line field submits the
 * text, cancel reports it as cancelled, and any other code is sent to the field as a key event.
 * init must supply the service and field before the first key press.
 */
package com.lanlerel.platformlib.common.customkeyboard;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.lanlerel.platformlib.R;
import com.lanlerel.platformlib.common.services.CustomVirtualKeyboardService;

public class VirtualKeyboardView extends KeyboardView
{
	private CustomVirtualKeyboardService input;
	private Context context;
	private EditText edit;

	public VirtualKeyboardView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		// Key previews are off, so pressed keys show no popup.
		setPreviewEnabled(false);

		setOnKeyboardActionListener
		(
			new OnKeyboardActionListener()
			{
				@Override
				public void swipeUp()
				{
				}

				@Override
				public void swipeRight()
				{
				}

				@Override
				public void swipeLeft()
				{
				}

				@Override
				public void swipeDown()
				{
				}

				@Override
				public void onText(CharSequence text)
				{
				}

				@Override
				public void onRelease(int primaryCode)
				{
				}

				@Override
				public void onPress(int primaryCode)
				{
				}

				@Override
				public void onKey(int primaryCode, int[] keyCodes)
				{
					if (primaryCode == Keyboard.KEYCODE_SHIFT)
					{
						setShifted (!isShifted());
					}
					else
					{
						if (primaryCode == Keyboard.KEYCODE_DONE)
						{
							input.inputResult (edit.getText().toString());
						}
						else if (primaryCode == Keyboard.KEYCODE_CANCEL)
						{
							input.inputCancelled (edit.getText().toString());
						}
						else if (primaryCode == KeyEvent.KEYCODE_ENTER && edit.getLineCount() == 1)
						{
							// On a multi-line field, enter falls to the last branch and is sent to
							// the field as a key.
							input.inputResult (edit.getText().toString());
						}
						else
						{
							// KEYCODE_9 is 16 and letters run from KEYCODE_A (29) upward, so
							// digits never take shift; period, minus and delete also lie above 16
							// and are excluded by name.
							long eventTime = System.currentTimeMillis();
							// Shift only applies to letter keys, not to digits, period, minus or delete
							boolean shift = isShifted() && primaryCode != KeyEvent.KEYCODE_PERIOD &&
								primaryCode != KeyEvent.KEYCODE_MINUS &&
								primaryCode != KeyEvent.KEYCODE_DEL &&
								primaryCode > KeyEvent.KEYCODE_9;
							KeyEvent event =
								new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, primaryCode, 0,
											 shift ? KeyEvent.META_SHIFT_ON : 0,
											 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
							// Only a key-down event is dispatched; no key-up follows.
							edit.dispatchKeyEvent(event);
						}
					}
				}
			}
		);
	}

	public void setKeys (boolean iCancelable)
	{
		if (iCancelable)
		{
			setKeyboard (new VirtualKeyboard (context, R.xml.qwerty_keyboard));
		}
		else
		{
			setKeyboard (new VirtualKeyboard (context, R.xml.qwerty_keyboard_no_cancel));
		}
	}

	public void init (CustomVirtualKeyboardService input, EditText edit)
	{
		this.input = input;
		this.edit = edit;
	}
}
