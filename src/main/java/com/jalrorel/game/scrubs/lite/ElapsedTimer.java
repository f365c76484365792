package com.jalrorel.game.scrubs.lite;

/***********************************************************************
 * An elapsed timer that keeps track of minutes and seconds in memory.
 */
final class ElapsedTimer 
{	
	private long startMillis;
	private long lastMillis;
	public String label;
	private StringBuffer buffer = new StringBuffer();


	final int getElapsedMillis() 
	{
		return (int) (lastMillis - startMillis);
	}

	/**
	 * Start this timer with an already elapsed time offset.
	 * @param time elapsed time in millis
	 */
	final void restart(int time) 
	{
		long now = System.currentTimeMillis();
		
		startMillis = now - time;
		lastMillis = now;
		label = null;
	}

	final boolean tick(long currentMillis) 
	{		
		boolean newLabel = false;
		final int millisWrapTime = 500;

		if (Math.abs(currentMillis - lastMillis) > millisWrapTime) 
		{
			// wraparound detected or too much time passed
			
			// increment the offset
			startMillis += currentMillis - lastMillis;
			lastMillis = currentMillis;
			newLabel = true;
		} 
		else 
		{
			long lastSecs = (lastMillis - startMillis) / 1000;
			long currentSecs = (currentMillis - startMillis) / 1000;
			lastMillis = currentMillis;

			if( currentSecs != lastSecs || label == null)
				newLabel = true;
		}

		return newLabel;
	}

	public String toString()
	{
		long time = lastMillis - startMillis;
		if( time < 0 )
			time = -time;
		
		long secs = time / 1000;
		int mins, ss;

		mins = (int)(secs / 60);
		ss = (int)(secs % 60);
		
		buffer.setLength(0);
		buffer.append(mins);
		buffer.append(':');
		if( ss < 10) buffer.append('0');
		buffer.append(ss);
		
		label = buffer.toString();
		return label;
	}
}
