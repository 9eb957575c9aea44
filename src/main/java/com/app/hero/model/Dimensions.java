package com.app.hero.model;

/**
 * Immutable after construction. The no-arg form gives 0 by 0.
 */
public final class Dimensions
{
	private int width = 0;
	private int height = 0;

	public Dimensions()
	{

	}

	public Dimensions( int nWidth, int nHeight )
	{
		width = nWidth;
		height = nHeight;
	}

	public int getWidth()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}
}
