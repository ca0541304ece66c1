package com.lanlerel.platformlib.interfaces;

/**
 * Web pages, mail and the internet connection check.
 */
public interface NetworkInterface
{
	void showWebPage(String iUrl);

	void showMailAppWithParams(String iMailTo, String iSubject, String iText);

	/**
	 * Only the connection check answers through a callback id.
	 */
	void checkInternetConnection(int iCallbackId);
}
