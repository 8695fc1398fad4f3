/*
 * Holds two flags that a subclass uses to delay a requested load until its view exists.
 */
package com.bradevo.ui.fontlist;

import android.support.v4.app.Fragment;

public class LoadAwareFragment extends Fragment {

	boolean loadPending = false;
	boolean viewCreated = false;

	public void requestLoad() {
		loadPending = true;
	}

	public void cancelLoad() {
		loadPending = false;
	}
}
