/*
 * Wraps the FlurryAgent analytics SDK as a platform service driven by lifecycle hooks. onStart
 * initializes the agent with the constructor's ID if that has not been done yet, then opens a
 * session. When the host's "UserAccountInterface" yields a non-null account, that account is set
 * as the user ID. onStop repeats the account lookup and then ends the session, while events are
 * built with CreateFlurryParam, filled through FlurryParams and sent by SendEvent.
 */
package com.lanlerel.platformlib.flurry;

import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryEventRecordStatus;
import com.lanlerel.platformlib.common.PlatformLibService;
import com.lanlerel.platformlib.interfaces.UserAccountInterface;

public class FlurryInterface extends PlatformLibService 
{
	static private final boolean m_DEBUG            = true;
	static private String  m_TAG                    = "Flurry";
	/**
	 * Static, so constructing another instance replaces the ID for every instance.
	 */
	static private String  m_ID;
	/**
	 * Static and reset by each constructor, so after a new instance is built the next onStart
	 * calls init again.
	 */
	static private boolean mInitialized             = false;
	
	public FlurryInterface(String iID)
	{
		m_ID = iID;
		mInitialized = false;
	}
	
	@Override
	public String  getInterfaceName()
	{
		return "Flurry";
	}
	
	@Override
	public void onStart()
	{
		if (!mInitialized)
		{
			mInitialized = true;
			FlurryAgent.init(m_Activity, m_ID);
		}
		FlurryAgent.onStartSession(m_Activity);
	    // The service is looked up by name and cast on the assumption that whatever is registered
	    // under it implements UserAccountInterface.
	    Object online = m_Activity.getInterface("UserAccountInterface"); 
	    if(online != null)
		{
		    UserAccountInterface accountInterface = (UserAccountInterface)online;
		    String userId = accountInterface.getAccount();
			
		    if (userId != null)
		    {
		        FlurryAgent.setUserId(userId);
		    }
		}
	}
	
	@Override
	public void onStop()
	{
	    // Sets the user ID again just before the session ends, so an account that became available
	    // after onStart is still applied.
	    Object online = m_Activity.getInterface("UserAccountInterface"); 
	    if(online != null)
		{
		    UserAccountInterface accountInterface = (UserAccountInterface)online;
		    String userId = accountInterface.getAccount();
			
		    if (userId != null)
		    {
		        FlurryAgent.setUserId(userId);
		    }
		}
		FlurryAgent.onEndSession(m_Activity);
	}
	    
    /**
     * Declared as returning Object; the FlurryParams constructor is package-private, so code
     * outside this package gets instances here.
     */
    public Object CreateFlurryParam()
    {
    	return new FlurryParams();
    }
   
    public void SendEvent(String iName, FlurryParams iParams)
    {	
		Log.i(m_TAG, "SendEvent(" + iName + ")");
    	// A null params object logs a plain untimed event, an empty map sends only the timed flag,
    	// and otherwise both the map and the flag are sent.
    	if (iParams == null)
    	{	    	
			final FlurryEventRecordStatus result = FlurryAgent.logEvent(iName);
			Log.i(m_TAG, "FlurryEventRecordStatus( " + result + " )");
    	}
    	else if (iParams.m_Params.size() == 0)
    	{	    	
			final FlurryEventRecordStatus result = FlurryAgent.logEvent(iName, iParams.m_Timed);
			Log.i(m_TAG, "FlurryEventRecordStatus( " + result + " )");
    	}
    	else
    	{	    	
			final FlurryEventRecordStatus result = FlurryAgent.logEvent(iName, iParams.m_Params, iParams.m_Timed);
			Log.i(m_TAG, "FlurryEventRecordStatus( " + result + " )");
    	}
    }
}
