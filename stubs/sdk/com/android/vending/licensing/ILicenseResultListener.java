// Stand-in for the store's licensing result AIDL interface (outside SDK), with a Stub for a binder
// in this process.
package com.android.vending.licensing;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ILicenseResultListener extends IInterface
{
	void verifyLicense(int responseCode, String signedData, String signature) throws RemoteException;

	abstract class Stub extends Binder implements ILicenseResultListener
	{
		private static final String DESCRIPTOR = "com.android.vending.licensing.ILicenseResultListener";

		/**
		 * No onTransact, so calls from another process never reach verifyLicense, unlike generated
		 * AIDL stubs.
		 */
		public Stub()
		{
			attachInterface(this, DESCRIPTOR);
		}

		@Override
		public IBinder asBinder()
		{
			return this;
		}
	}
}
