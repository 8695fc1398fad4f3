package com.bradevo.ui.widget.slidingmenu.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

public class SlidingFragmentActivity extends FragmentActivity {
	private SlidingMenuHelper menuHelper;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// menuHelper is created only here, so the overrides below that use it must not run before
		// super.onCreate has returned in a subclass.
		menuHelper = new SlidingMenuHelper(this);
		menuHelper.setup();
	}
	
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The helper gets the saved state after the activity's own post-create step has run.
		menuHelper.onPostCreate(savedInstanceState);
	}

	public View findViewById(int id) {
		View v = super.findViewById(id);
		// The helper's views are searched only when the activity's own view tree has no view with
		// this id.
		return (v != null) ? v : menuHelper.findViewById(id);
	}
	
	 @Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		menuHelper.saveState(outState);
	}

	/**
	 * Sets the content view to an inflated view.
	 *
	 * @param layoutResID
	 *            The <code>layoutResID</code> parameter is an integer representing the resource identifier of a layout
	 *            resource
	 * @see android.app.Activity#setContentView(int)
	 */
	@Override
	public void setContentView(int layoutResID) {
		setContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	/**
	 * Sets the content view to the given view, filling the parent.
	 *
	 * @param view
	 *            The <code>view</code> parameter is a <code>View</code> to be shown
	 * @see android.app.Activity#setContentView(View)
	 */
	@Override
	public void setContentView(View view) {
		setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Sets the content view to the given view.
	 *
	 * @param view
	 *            The <code>view</code> parameter is a <code>View</code> to be shown
	 * @param params
	 *            The <code>params</code> parameter is an instance of {@link ViewGroup.LayoutParams} that typically contains
	 *            layout parameters
	 * @see android.app.Activity#setContentView(View, ViewGroup.LayoutParams)
	 */
	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		// The helper receives the same view after the activity has installed it, so both refer to
		// one content view.
		menuHelper.setContentView(view);
	}

	public void setBehindContentView(View view) {
		menuHelper.setBehindContentView(view);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = menuHelper.handleKeyUp(keyCode);
		// A key the helper consumes never reaches the activity's default key handling.
		return (!handled ? super.onKeyUp(keyCode, event) : handled);
	}
}
