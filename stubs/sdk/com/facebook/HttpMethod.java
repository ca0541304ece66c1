// Stand-in for the Facebook SDK's HttpMethod (outside SDK).
package com.facebook;

public enum HttpMethod
{
	GET, POST, DELETE
}
