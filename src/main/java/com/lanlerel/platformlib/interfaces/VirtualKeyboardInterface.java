package com.lanlerel.platformlib.interfaces;

/**
 * Text input; the entered text, or a cancel, goes to the callback id.
 */
public interface VirtualKeyboardInterface
{
	/**
	 * When iCancelable is true, the user can dismiss the keyboard, which reports a cancel to
	 * iCallbackId.
	 */
	void show(String iCaptionText, String iDefaultText, int iLines, int iMaxCharacters, boolean iCancelable, int iCallbackId);

	void hide();
}
