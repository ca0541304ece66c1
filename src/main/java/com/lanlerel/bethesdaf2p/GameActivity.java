package com.lanlerel.bethesdaf2p;

import com.lanlerel.platformlib.common.PlatformLibActivity;
import com.lanlerel.platformlib.common.services.CustomVirtualKeyboardService;

/**
 * The game's launcher activity: the platform services on top of the engine's activity.
 */
public class GameActivity extends PlatformLibActivity
{
	public GameActivity()
	{
		// Services that look up others when they register are added after those.
		addService(new CustomVirtualKeyboardService());
	}
}
