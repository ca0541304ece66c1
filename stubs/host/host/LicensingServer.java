// Stand-in for the store's licensing server, bound for the licensing intent by the console and by
// tests. It always refuses: every check is answered NOT_LICENSED, unsigned.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.RemoteException;

import com.android.vending.licensing.ILicenseResultListener;
import com.android.vending.licensing.ILicensingService;

public class LicensingServer extends ILicensingService.Stub
{
	public static final int NOT_LICENSED = 0x1;

	/** Binds a new licensing server for the licensing intent. */
	public static LicensingServer bind(Application application)
	{
		LicensingServer server = new LicensingServer();
		Intent intent = new Intent(ILicensingService.class.getName()).setPackage("com.android.vending");
		shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName("com.android.vending", "LicensingService"), server);
		return server;
	}

	@Override
	public void checkLicense(long nonce, String packageName, ILicenseResultListener listener) throws RemoteException
	{
		// This data holds only code, nonce and package; the store's adds more fields.
		listener.verifyLicense(NOT_LICENSED, NOT_LICENSED + "|" + nonce + "|" + packageName, "");
	}
}
