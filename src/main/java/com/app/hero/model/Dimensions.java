package com.app.hero.model;

/**
 * Immutable time and value pair. The no-arg form gives 0 and 0.
 */
public final class Dimensions
{
	private int time = 0;
	private int value = 0;

	public Dimensions()
	{

	}

	public Dimensions( int nTime, int nValue )
	{
		time = nTime;
		value = nValue;
	}

	public int getTime()
	{
		return time;
	}

	public int getValue()
	{
		return value;
	}
}
