/*
 * Builds a keyboard from an XML layout, replacing each row's parsed default height with the shared
 * CustomVirtualKeyboardService.KeyHeight.
 */
package com.lanlerel.platformlib.common.customkeyboard;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.inputmethodservice.Keyboard;

import com.lanlerel.platformlib.common.services.CustomVirtualKeyboardService;

public class VirtualKeyboard extends Keyboard
{
	public VirtualKeyboard(Context context, int xmlLayoutResId)
	{
		super (context, xmlLayoutResId);
	}

	@Override
	protected Row createRowFromXml(Resources res, XmlResourceParser parser)
	{
		Row row = super.createRowFromXml(res, parser);
		// KeyHeight is read as each row is parsed, so it must be set before the keyboard is built.
		row.defaultHeight = CustomVirtualKeyboardService.KeyHeight;
		return row;
	}
}
