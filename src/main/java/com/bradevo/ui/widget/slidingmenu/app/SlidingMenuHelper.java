/*
 * Builds a two-layer view tree, with a hidden menu frame underneath and a content frame on top,
 * and puts it into the activity in place of the activity's own content view. Calls go setup()
 * first, then setContentView and setBehindContentView as views are supplied, then onPostCreate,
 * which marks the helper attached and does the reparenting. The open flag is shared by setOpen,
 * the menu key handler and saveState, so it survives a restart through the Bundle. Opening shows
 * the menu frame and shifts the content frame by translation rather than by relayout.
 */
package com.bradevo.ui.widget.slidingmenu.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bradevo.R;

/**
 * Puts an activity's content view above a behind view (the menu). The menu key opens and closes
 * the menu; the open state is kept in the saved instance state.
 */
public class SlidingMenuHelper {
	private static final String KEY_OPEN = "SlidingMenuHelper.open";

	private final Activity activity;

	/** slidingmenumain: the menu frame below, the content frame above it. */
	private ViewGroup mainView;
	private ViewGroup contentFrame;
	private ViewGroup menuFrame;

	private View viewAbove;
	/**
	 * Stays false until onPostCreate; before that, setContentView only records the view.
	 */
	private boolean attached;
	private boolean open;

	public SlidingMenuHelper(Activity activity) {
		this.activity = activity;
	}

	public void setup() {
		LayoutInflater inflater = LayoutInflater.from(activity);
		// Inflated with no parent because attach() picks its parent later.
		mainView = (ViewGroup) inflater.inflate(R.layout.slidingmenu_main, null);
		menuFrame = (ViewGroup) inflater.inflate(R.layout.slidingmenu_menu_frame, mainView, false);
		contentFrame = (ViewGroup) inflater.inflate(R.layout.slidingmenu_content_frame, mainView, false);
		// The menu frame is added first so the content frame draws over it.
		mainView.addView(menuFrame);
		mainView.addView(contentFrame);
		menuFrame.setVisibility(View.GONE);
	}

	/**
	 * Moves the content view into the content frame and puts the whole in its place, then opens
	 * the menu again if it was open when the state was saved.
	 */
	public void onPostCreate(Bundle savedInstanceState) {
		// Set before attach so any later setContentView call reattaches at once.
		attached = true;
		attach();
		// With no saved state, as on first launch, this closes the menu and resets the translation
		// to 0.
		setOpen(savedInstanceState != null && savedInstanceState.getBoolean(KEY_OPEN, false));
	}

	private void attach() {
		ViewGroup parent;
		// The content view's old parent becomes the parent of mainView; with no content view, or a
		// detached one, the window's content container is used instead.
		if (viewAbove != null) {
			parent = (ViewGroup) viewAbove.getParent();
			if (parent != null) {
				parent.removeView(viewAbove);
			}
			// The frame holds one child at a time.
			contentFrame.removeAllViews();
			contentFrame.addView(viewAbove, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		} else {
			parent = null;
		}
		if (parent == null) {
			parent = (ViewGroup) activity.getWindow().findViewById(android.R.id.content);
		}
		// addView throws when the child already has a parent, so mainView is detached from any
		// earlier attach first.
		if (mainView.getParent() != null) {
			((ViewGroup) mainView.getParent()).removeView(mainView);
		}
		parent.addView(mainView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** Searches the behind view. */
	public View findViewById(int id) {
		// Null before setup has run.
		return (menuFrame != null) ? menuFrame.findViewById(id) : null;
	}

	public void saveState(Bundle outState) {
		outState.putBoolean(KEY_OPEN, open);
	}

	/**
	 * Takes the view the activity has just installed; once attached, it is moved into the content
	 * frame at once.
	 */
	public void setContentView(View view) {
		viewAbove = view;
		if (attached) {
			attach();
		}
	}

	public void setBehindContentView(View view) {
		// setup must have run first, or menuFrame is null.
		menuFrame.removeAllViews();
		menuFrame.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** The menu key opens or closes the menu and is consumed; other keys are not. */
	public boolean handleKeyUp(int keyCode) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			setOpen(!open);
			return true;
		}
		return false;
	}

	/**
	 * Open: the menu shows and the content slides right, leaving slidingmenu_offset of it in view.
	 */
	private void setOpen(boolean open) {
		this.open = open;
		menuFrame.setVisibility(open ? View.VISIBLE : View.GONE);
		// Before the first layout the width is 0, so the screen width is used. Example: width 1080
		// and offset 120 move the content 960 px, leaving 120 px in view; Math.max keeps the shift
		// at 0 or more when the offset exceeds the width.
		int width = mainView.getWidth() > 0 ? mainView.getWidth()
				: activity.getResources().getDisplayMetrics().widthPixels;
		int offset = activity.getResources().getDimensionPixelSize(R.dimen.slidingmenu_offset);
		contentFrame.setTranslationX(open ? Math.max(0, width - offset) : 0);
	}
}
