package com.lanlerel.platformlib.interfaces;

/**
 * A message box with up to three buttons; the pressed button goes to the callback id.
 */
public interface MessageBoxInterface
{
	/**
	 * The pressed button is reported to iCallbackId.
	 */
	void show(int iType, String iTitle, String iMessage, String iButton1, String iButton2, String iButton3, int iCallbackId);
}
