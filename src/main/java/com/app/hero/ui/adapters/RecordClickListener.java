/*
 * Receives the list position of the record whose share area was tapped.
 */
package com.app.hero.ui.adapters;

public interface RecordClickListener {
	public void onItemClicked(int position);
}
