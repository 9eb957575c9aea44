package com.app.hero.provider;

public interface ValueComparator {
	/**
	 * Checks an account's name and password and returns the result code, 0 when accepted.
	 */
	public int verify(String name, String password) throws Exception;
}
