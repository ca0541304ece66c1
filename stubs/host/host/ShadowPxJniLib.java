// Stand-in for the native engine (libjnilib) behind PxJniLib: records every call; it consumes no
// motion or key event, and reports VR mode when the system property engine.vr is true.
package host;

import android.app.Activity;
import android.content.res.AssetManager;
import android.view.Surface;

import com.lanlerel.px.PxJniLib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = PxJniLib.class, isInAndroidSdk = false)
public class ShadowPxJniLib
{
	@Implementation
	protected static void initialize()
	{
		Engine.record("initialize");
	}

	@Implementation
	protected static void shutdown()
	{
		Engine.record("shutdown");
	}

	@Implementation
	protected static void onResume()
	{
		Engine.record("onResume");
	}

	@Implementation
	protected static void onPause()
	{
		Engine.record("onPause");
	}

	@Implementation
	protected static void orientation(int iOrientation)
	{
		Engine.record("orientation", iOrientation);
	}

	@Implementation
	protected static void touchAdd(int iId, float iX, float iY, float iZ)
	{
		Engine.record("touchAdd", iId, iX, iY, iZ);
	}

	@Implementation
	protected static void touchRemoveAll()
	{
		Engine.record("touchRemoveAll");
	}

	@Implementation
	protected static void touchLock()
	{
		Engine.record("touchLock");
	}

	@Implementation
	protected static void touchUnlock()
	{
		Engine.record("touchUnlock");
	}

	@Implementation
	protected static boolean onMotion(int iAction, float iX, float iY, float iAxisX, float iAxisY, float iDev1, float iDev2, float iDev3, float iDev4, float iOrientX, float iOrientY, float iDeltaX, float iDeltaY)
	{
		Engine.record("onMotion", iAction, iX, iY, iAxisX, iAxisY, iDev1, iDev2, iDev3, iDev4, iOrientX, iOrientY, iDeltaX, iDeltaY);
		return false;
	}

	@Implementation
	protected static boolean onKeyUp(int iKeyCode)
	{
		Engine.record("onKeyUp", iKeyCode);
		return false;
	}

	@Implementation
	protected static boolean onKeyDown(int iKeyCode)
	{
		Engine.record("onKeyDown", iKeyCode);
		return false;
	}

	@Implementation
	protected static void setGamepadAvailable(boolean iAvailable, String iName)
	{
		Engine.record("setGamepadAvailable", iAvailable, iName);
	}

	@Implementation
	protected static void activity_create(Activity aActivity, AssetManager aAssetManager)
	{
		Engine.record("activity_create", aActivity, aAssetManager);
	}

	@Implementation
	protected static void activity_setNativeGoogleVrContext(long c)
	{
		Engine.record("activity_setNativeGoogleVrContext", c);
	}

	@Implementation
	protected static boolean activity_isGoogleVr()
	{
		Engine.record("activity_isGoogleVr");
		return Boolean.getBoolean("engine.vr");
	}

	@Implementation
	protected static void accelerometer(float iX, float iY, float iZ)
	{
		Engine.record("accelerometer", iX, iY, iZ);
	}

	@Implementation
	protected static void surfaceCreated(Surface iSurface)
	{
		Engine.record("surfaceCreated", iSurface);
	}

	@Implementation
	protected static void surfaceDestroyed(Surface iSurface)
	{
		Engine.record("surfaceDestroyed", iSurface);
	}

	@Implementation
	protected static void surfaceChanged(Surface iSurface, int iFormat, int iWidth, int iHeight)
	{
		Engine.record("surfaceChanged", iSurface, iFormat, iWidth, iHeight);
	}
}
