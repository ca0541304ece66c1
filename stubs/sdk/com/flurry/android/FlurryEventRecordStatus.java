// Stand-in for the analytics SDK's FlurryEventRecordStatus (outside SDK).
package com.flurry.android;

public enum FlurryEventRecordStatus
{
	/**
	 * The SDK's enum has more statuses.
	 */
	kFlurryEventFailed, kFlurryEventRecorded
}
