package com.lanlerel.platformlib.common.jni;

/**
 * Entry point into the native engine for asynchronous answers; the engine implements onCallback.
 */
public class Native
{
	/**
	 * The engine's native library must be loaded before any call, or Java throws
	 * UnsatisfiedLinkError.
	 */
	public static native void onCallback(int iCallbackId, int iResultCode, Object iData);
}
