/*
 * Shows an in-app keyboard panel with a caption and a text field over the activity in place of the
 * system soft keyboard, and reports the typed text to native code. onCreate must run first: it
 * inflates the panel, sizes KeyHeight from the screen and hands the field to VirtualKeyboardView.
 * show stores the callback id and cancel flag, then sets up and reveals the panel on the UI
 * thread. inputResult, inputCancelled and hide fire Native.onCallback with that id, using result 0
 * for text and 1 for cancellation.
 */
package com.lanlerel.platformlib.common.services;

import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.Layout;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlerel.platformlib.R;
import com.lanlerel.platformlib.common.PlatformLibService;
import com.lanlerel.platformlib.common.customkeyboard.VirtualKeyboardView;
import com.lanlerel.platformlib.common.jni.Native;
import com.lanlerel.platformlib.common.utils.FileUtils;
import com.lanlerel.platformlib.interfaces.VirtualKeyboardInterface;

public class CustomVirtualKeyboardService extends PlatformLibService implements VirtualKeyboardInterface
{

	private static final String TAG = "CVirtualKeyboardService";

	/**
	 * Root of the inflated panel; onKeyDown and hide check its visibility to tell whether input is
	 * open.
	 */
	private View keyboard;
	private VirtualKeyboardView keyboardView;
	private EditText edit;
	private TextView caption;
	/**
	 * Set by show and read by the back key, inputCancelled and configuration changes to decide
	 * whether cancelling is allowed.
	 */
	private boolean cancelable;
	private int m_CallbackId;

	public static int KeyHeight;
	
	@Override
	public String getInterfaceName() 
	{
		return FileUtils.getFileExtension(VirtualKeyboardInterface.class.getName());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		m_Activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		LayoutInflater inflater = m_Activity.getLayoutInflater();
		// Inflated without a parent; show attaches it to the content view the first time it is
		// displayed.
		keyboard = inflater.inflate(R.layout.keyboard_input, null);
		keyboardView = (VirtualKeyboardView) keyboard.findViewById(R.id.keyboard_view);
		edit = (EditText) keyboard.findViewById(R.id.keyboard_input);
		caption = (TextView) keyboard.findViewById(R.id.keyboard_caption);
		
		// Sets the key height depending on the screen size
		Point lScreenSize = new Point();
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			m_Activity.getWindowManager().getDefaultDisplay().getRealSize(lScreenSize);
		}
		else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
		{
			m_Activity.getWindowManager().getDefaultDisplay().getSize(lScreenSize);
		}
		else
		{
			lScreenSize.x = m_Activity.getWindowManager().getDefaultDisplay().getWidth();
			lScreenSize.y = m_Activity.getWindowManager().getDefaultDisplay().getHeight();
		}
		
		// The shorter side is used, so the result does not change with orientation.
		int lScreenHeight = Math.min(lScreenSize.x, lScreenSize.y);
		int lTextHeight   = convertSpToPx(50);
		int lTextMargin   = convertDpToPx(80);
		int lNumKeyRows   = 5;                 // There are 5 rows of keys
		// Example: a shorter side of 720 px with density and font scale of 2 gives text 100 px and
		// margin 160 px, so (720 - 260) / 5 = 92, which the next line caps at 70.
		KeyHeight = (lScreenHeight - (lTextHeight + lTextMargin)) / lNumKeyRows;
		
		// Limit the size of the keys if the screens gets very large
		KeyHeight = Math.min(KeyHeight, 70);
		
		edit.setOnTouchListener(new OnTouchListener() 
		{
			public boolean onTouch(View view, MotionEvent event) 
			{				
				Layout layout = edit.getLayout();
				if(layout != null) 
				{
					// Moves the cursor to the character under the touch; returning true consumes
					// the event, so the field's own touch handling never runs.
					int line = layout.getLineForVertical((int)event.getY());
					int offset = layout.getOffsetForHorizontal(line, event.getX());
					edit.setSelection(offset);
				}

				return true;
			}
		});
		
		keyboardView.init(this, edit);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		keyboardView.setKeys(cancelable);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean lResult = false;
		
		// The back key is consumed whenever the panel is visible, even when it is not cancelable,
		// so it is not passed on during input.
		if (keyboard.getVisibility() == View.VISIBLE && keyCode == KeyEvent.KEYCODE_BACK) 
		{
			if (cancelable) 
			{
				inputCancelled(edit.getText().toString());
			}
			
			lResult = true;
		}
		
		return lResult;
	}

	@Override
	public void show(final String captionText, final String defaultText, final int lines, final int maxCharacters, final boolean cancelable, int callback) 
	{
		// Save the callback id for later
		m_CallbackId = callback;		

		// Store the value of the cancelable flag
		this.cancelable = cancelable;
		
		m_Activity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				if(maxCharacters > 0)
				{
					edit.setFilters(new InputFilter[] { new LengthFilter(maxCharacters) });
				}
				else
				{
					// Zero means no limit, so the limit of an earlier show is dropped.
					edit.setFilters(new InputFilter[0]);
				}
				
				if(lines > 1)
				{
					edit.setMaxLines(lines);
				}
				else
				{
					edit.setSingleLine();
				}
		        
				caption.setText(captionText);
		        
				// An empty default leaves whatever text the field already holds, such as the
				// previous input.
				if (defaultText.length() != 0) 
				{
					edit.setText(defaultText);
					// Example: maxCharacters 10 with a 14-character default selects characters 0
					// to 10, which matches the text the length filter kept.
					edit.setSelection(0, defaultText.length() > maxCharacters ? maxCharacters : defaultText.length());
				}

				// Attaches the panel only once; later shows reuse it and only change its
				// visibility.
				if (keyboard.getParent() == null) 
				{
					m_Activity.addContentView(keyboard, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				}

				edit.requestFocus();
				keyboardView.setKeys(cancelable);									
				keyboard.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void hide() 
	{			
		m_Activity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				// Reports cancellation only if the panel is open, so a hide with nothing shown
				// sends no callback.
				if (keyboard.getVisibility() == View.VISIBLE) 
				{
					Native.onCallback(m_CallbackId, 1, null);
					keyboard.setVisibility(View.GONE);
				}				
			}
		});
	}

	public void inputResult(String text)
	{				
		Log.d(TAG, "Text: " + text + " length: " + text.length());
		Native.onCallback(m_CallbackId, 0, text);

		keyboard.setVisibility(View.GONE);
	}

	public void inputCancelled(String text) 
	{
		// Ignored when the current show was not cancelable, and the panel stays open.
		if (cancelable) 
		{					
			Log.d(TAG, "Cancelled");
			Native.onCallback(m_CallbackId, 1, text);			
			keyboard.setVisibility(View.GONE);
		}
	}
	
	private int convertSpToPx(int sp)
	{
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, m_Activity.getResources().getDisplayMetrics());
	}
	
	private int convertDpToPx(int dp)
	{
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, m_Activity.getResources().getDisplayMetrics());
	}
}
