package com.syrilin.androidsdk.common;

/**
 * Measures the time passed since start().
 */
public class StopWatch
{
	private long mStartTime;
	
	public void start()
	{
		mStartTime = System.currentTimeMillis();
	}
	
	/**
	 * @return milliseconds since start()
	 */
	public long getDuration()
	{
		return System.currentTimeMillis() - mStartTime;
	}
}
