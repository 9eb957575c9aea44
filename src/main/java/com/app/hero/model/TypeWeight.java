package com.app.hero.model;

/**
 * Immutable time and pitch pair. The no-arg form gives 0 and 0.
 */
public final class TypeWeight
{
	private int time = 0;
	private short pitch = 0;

	public TypeWeight()
	{
		
	}
	
	public TypeWeight( int nTime, short nPitch )
	{
		time = nTime;
		pitch = nPitch;
	}

	public int getTime()
	{
		return time;
	}

	public short getPitch()
	{
		return pitch;
	}
}
