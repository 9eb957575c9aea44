package com.app.hero.model;

/**
 * Immutable id and weight pair. The no-arg form gives 0 and 0.
 */
public final class TypeWeight
{
	private int typeId = 0;
	private short weight = 0;

	public TypeWeight()
	{
		
	}
	
	public TypeWeight( int nTypeId, short nWeight )
	{
		typeId = nTypeId;
		weight = nWeight;
	}

	public int getTypeId()
	{
		return typeId;
	}

	public short getWeight()
	{
		return weight;
	}
}
