/*
 * Collects text through a system alert dialog holding a new EditText for each show. show stores
 * the callback id and builds the dialog on the UI thread. OK reports result 0 with the text,
 * Cancel (offered only when cancelable) reports 1, and hide dismisses the dialog and reports 1.
 */
package com.lanlerel.platformlib.common.services;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.view.WindowManager;
import android.widget.EditText;

import com.lanlerel.platformlib.common.PlatformLibService;
import com.lanlerel.platformlib.common.jni.Native;
import com.lanlerel.platformlib.common.utils.FileUtils;
import com.lanlerel.platformlib.interfaces.VirtualKeyboardInterface;

public class DefaultVirtualKeyboardService extends PlatformLibService implements VirtualKeyboardInterface 
{	
	/**
	 * -1 until the first show sets it.
	 */
	private int m_CallbackId = -1;
	/**
	 * Null until a dialog is built; hide does nothing while it is null.
	 */
	private AlertDialog m_Dialog = null;

	@Override
	public String getInterfaceName() 
	{
		return FileUtils.getFileExtension(VirtualKeyboardInterface.class.getName());
	}

	@Override
	public void show(final String iCaptionText, final String iDefaultText, final int iLines, final int iMaxCharacters, final boolean iCancelable,
			final int iCallbackId)
	{
		// Store the callback id
		m_CallbackId = iCallbackId;

		m_Activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				final EditText userInput = new EditText(m_Activity);

				if (iDefaultText.length() > 0)
				{
					userInput.setText(iDefaultText);
					// The default text is selected when the field gains focus, so typing replaces
					// it.
					userInput.setSelectAllOnFocus(true);
				}

				if (iLines > 1)
				{
					userInput.setMaxLines(iLines);
				}
				else
				{
					userInput.setSingleLine();
				}

				// Zero or a negative value leaves the length unlimited.
				if (iMaxCharacters > 0)
				{
					userInput.setFilters(new InputFilter[] { new LengthFilter(iMaxCharacters) });
				}

				AlertDialog.Builder lAlertDialogBuilder = new AlertDialog.Builder(m_Activity);

				lAlertDialogBuilder.setMessage(iCaptionText);
				// The back key and outside touches cannot close the dialog, so it ends only
				// through a button or hide.
				lAlertDialogBuilder.setCancelable(false);
				lAlertDialogBuilder.setView(userInput);

				lAlertDialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialogInterface, int which)
					{
						String lUserInput = userInput.getText().toString();
						Native.onCallback(m_CallbackId, 0, lUserInput);
					}
				});

				if (iCancelable)
				{
					lAlertDialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialogInterface, int which)
						{
							Native.onCallback(m_CallbackId, 1, null);
						}
					});
				}

				m_Dialog = lAlertDialogBuilder.create();

				// Asks for the soft keyboard to open together with the dialog.
				m_Dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
				m_Dialog.show();
			}
		});
	}

	@Override
	public void hide()
	{
        if (m_Dialog != null)
        {
			m_Activity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					// Dismissing does not run the cancel button's listener, so result 1 is sent
					// here directly.
					m_Dialog.dismiss();
					Native.onCallback(m_CallbackId, 1, null);
				}
			});
        }
	}
}
