package com.app.hero.provider;

public interface ValueComparator {
	/**
	 * Same signature as Comparator<String>.compare, but it is a separate type and cannot be passed
	 * where a Comparator is expected.
	 */
	public int compare(String lhs, String rhs) throws Exception;
}
