package com.lanlerel.platformlib.interfaces;

/**
 * Sign-in to the online game service; the login callback gets the result and the user's info.
 */
public interface OnlineInterface
{
	public static class UserInfo
	{
		public String m_Id;
		public String m_UserName;
		public String m_AccountName;
		public String m_AuthToken;
	}

	/**
	 * Login results go to this callback id until clearLoginCallback is called.
	 */
	void setLoginCallback(int iCallbackId);

	void clearLoginCallback();

	void showDashboard();

	void login();

	void logout();
}
