// Stand-in for the store's licensing AIDL interface (outside SDK), with a Stub for a binder in
// this process.
package com.android.vending.licensing;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ILicensingService extends IInterface
{
	void checkLicense(long nonce, String packageName, ILicenseResultListener listener) throws RemoteException;

	abstract class Stub extends Binder implements ILicensingService
	{
		private static final String DESCRIPTOR = "com.android.vending.licensing.ILicensingService";

		public Stub()
		{
			attachInterface(this, DESCRIPTOR);
		}

		public static ILicensingService asInterface(IBinder obj)
		{
			// A binder from another process gives null here, while generated AIDL code wraps it in
			// a proxy.
			return obj == null ? null : (ILicensingService) obj.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder()
		{
			return this;
		}
	}
}
