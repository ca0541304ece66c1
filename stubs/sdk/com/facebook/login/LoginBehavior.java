// Stand-in for the Facebook SDK's LoginBehavior (outside SDK).
package com.facebook.login;

public enum LoginBehavior
{
	/**
	 * Only one value here; the SDK's enum has more.
	 */
	SSO_WITH_FALLBACK
}
