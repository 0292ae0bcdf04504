/*
 * Callback interface that reports a new count and a RecordFragment.ViewState change.
 */
package com.cynotro.rokk.homepage.record;

public interface RecordStateListener {
	void onCountChanged(int count);
	void onViewStateChanged(RecordFragment.ViewState state);
}
