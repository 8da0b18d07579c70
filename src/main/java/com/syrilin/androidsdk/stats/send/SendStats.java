/*
 * Tallies how many events were sent or failed and the time since it was built, then logs both
 * totals and an average time per event.
 */
package com.syrilin.androidsdk.stats.send;

import com.syrilin.androidsdk.common.Log;
import com.syrilin.androidsdk.common.StopWatch;

public class SendStats
{
	private StopWatch mStopWatch;
	private int mSuccessCount;
	private int mFailCount;
	
	public SendStats()
	{
		mStopWatch = new StopWatch();
		mSuccessCount = 0;
		// Timing starts at construction, so the duration covers the object's whole life.
		mStopWatch.start();
	}
	
	public void sendSucceeded()
	{
		sendSucceeded(1);
	}
	
	public void sendSucceeded(int size)
	{
		mSuccessCount += size;
	}
	
	public void sendFailed()
	{
		sendFailed(1);
	}
	
	public void sendFailed(int size)
	{
		mFailCount += size;
	}
	
	public void printStats()
	{
		Log.d("Events successfully sent: " + mSuccessCount);
		Log.d("Events failed: " + mFailCount);
		float time = (float)mStopWatch.getDuration() / 1000;
		Log.d("Time spent: " + time + " sec");
		// The average is total seconds over all counted events; for example, 6 s over 3 events
		// gives 2.0.
		Log.d("Average time: " + time / (mSuccessCount + mFailCount) + " sec");
	}
}
