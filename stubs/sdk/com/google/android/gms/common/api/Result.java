// Stand-in for Google Play services' Result (outside SDK): the answer to one request.
package com.google.android.gms.common.api;

public interface Result
{
	Status getStatus();
}
