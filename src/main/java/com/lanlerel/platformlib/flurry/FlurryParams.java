/*
 * Mutable holder for one event's string parameters and timed flag; SendEvent reads both public
 * fields directly.
 */
package com.lanlerel.platformlib.flurry;

import java.util.HashMap;
import java.util.Map;

public class FlurryParams
{
	public Map<String, String> m_Params;
	public boolean m_Timed;
	
    FlurryParams()
    {
    	m_Params = new HashMap<String, String>();
    	m_Timed = false;
    }
    
    public void SetTimed(boolean iTimed)
    {
    	m_Timed = iTimed;
    }

	public void AddParam(String iKey, String iValue)
    {
    	// A repeated key overwrites the earlier value.
    	m_Params.put(iKey, iValue);
    }
}
