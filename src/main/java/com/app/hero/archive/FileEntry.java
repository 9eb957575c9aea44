/*
 * Plain holder for an archive entry's name and byte offset.
 */
package com.app.hero.archive;

public class FileEntry {
	long offset;
	String name;
}
