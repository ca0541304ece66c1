package com.lanlerel.platformlib.interfaces;

/**
 * Asks the store's licensing server whether this copy of the game is licensed.
 */
public interface LicenseCheckInterface
{
	public static class LicenseInfo
	{
		public String m_PackageName;
		/**
		 * Carries the nonce given to verifyGameLicense, so an answer can be matched to its
		 * request.
		 */
		public long   m_Nonce;
		public int    m_ResponseCode;
		public String m_SignedData;
		public String m_Signature;
	}

	void verifyGameLicense(String iPackageName, long iNonce, int iCallbackId);
}
