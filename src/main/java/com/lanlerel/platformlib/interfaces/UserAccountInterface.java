package com.lanlerel.platformlib.interfaces;

/**
 * The user's account on the device, an account picker, the EULA state and OAuth tokens.
 */
public interface UserAccountInterface
{
	String getAccount();

	void clearCache();

	int getEulaState();

	void setEulaState(int iEulaState);

	/**
	 * The token arrives later through iCallbackId.
	 */
	void getAuthToken(String iAccount, int iCallbackId);

	void showAccountPicker(int iCallbackId);
}
