// Stand-in for the native engine's side of Native: records each callback the Java layer sends.
package host;

import com.lanlerel.platformlib.common.jni.Native;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = Native.class, isInAndroidSdk = false)
public class ShadowNative
{
	@Implementation
	protected static void onCallback(int iCallbackId, int iResultCode, Object iData)
	{
		Engine.record("callback", iCallbackId, iResultCode, iData);
	}
}
