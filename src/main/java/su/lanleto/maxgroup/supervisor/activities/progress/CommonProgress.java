/*
 * Shows a full-screen overlay with a bold caption over the activity that CommonActivity reports as
 * current, and blocks taps while work runs. show and hide share a count, so nested callers share
 * one overlay, and it is removed once every show has been matched by a hide. While a switch is
 * flagged, both only update the count, and showAfterSwitchingIfNeed then builds or removes the
 * overlay on the new screen.
 */
package su.lanleto.maxgroup.supervisor.activities.progress;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import su.lanleto.maxgroup.supervisor.activities.common.CommonActivity;

public class CommonProgress {
	
	/**
	 * Activity that now hosts the overlay; null whenever no overlay is attached.
	 */
	private static Activity mActivity;
	private static boolean showingProgress = false;
	private static boolean switching = false;
	/**
	 * Number of show calls not yet matched by hide; never negative.
	 */
	private static int counter = 0;
	
	private static ViewGroup contentView;
	private static LinearLayout linearLayout;
	public static boolean lockScreen() {
		return showingProgress;
	}
	
	public static boolean statusIsShowing() {
		return showingProgress;
	}
	
	public static void hide()  {
		// Example: show, show, hide leaves the count at 1 and the overlay stays, and the next hide
		// reaches 0 and removes it. Extra hides are clamped back to 0.
		counter--;
		if (counter < 0) {
			counter = 0;
		}
		if (counter <= 0) {
			showingProgress = false;
			if (!switching) {
				hide_pr();
			}
		}
	}
	
	public static void hideBeforeSwitchingIfNeed() {
		// Only raises the flag; an overlay already on screen stays until showAfterSwitchingIfNeed
		// runs.
		switching = true;
	}
	
	public static void showAfterSwitchingIfNeed() {
		switching = false;
		// Rebuilds the overlay on whichever activity is current at this point, or removes the one
		// left on the previous activity when the work ended during the switch.
		if (showingProgress) {
			show_pr();
		} else {
			hide_pr();
		}
	}
	
	public static void show()  {
		counter++;
		showingProgress = true;
		if (!switching) {
			show_pr();
		}
	}
	
	private static void hide_pr() {
		if (mActivity != null) {
			if (linearLayout != null) {
				if (contentView != null) {
					contentView.removeView(linearLayout);
				}
			}
			contentView = null;
			linearLayout = null;
			mActivity = null;
		}
	}
	
	private static void show_pr() {
		if (mActivity != null) {
			// Removes any earlier overlay first, so at most one exists even if the current
			// activity has changed.
			hide_pr();
		}
		mActivity = CommonActivity.getCurrentActivity();
		// If no activity is current, nothing is shown and mActivity stays null, so a later hide_pr
		// has nothing to do.
		if (mActivity != null) {
			contentView = (ViewGroup) mActivity.findViewById(android.R.id.content);
			linearLayout = new LinearLayout(mActivity);
			// A clickable view consumes touches, so taps on the full-size overlay do not reach the
			// widgets beneath it.
			linearLayout.setClickable(true);
			linearLayout.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					return false;
				}
			});
	        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
	                        LinearLayout.LayoutParams.MATCH_PARENT,
	                        LinearLayout.LayoutParams.MATCH_PARENT));
	        linearLayout.setBackgroundColor(0x55FF0000);
			TextView textView = new TextView(mActivity);
			textView.setText("\u0418\u0434\u0435\u0442 \u043e\u0431\u0440\u0430\u0431\u043e\u0442\u043a\u0430");
			LinearLayout.LayoutParams textviewParams = new LinearLayout.LayoutParams(
	                LinearLayout.LayoutParams.MATCH_PARENT,
	                LinearLayout.LayoutParams.WRAP_CONTENT);
			textView.setGravity(Gravity.CENTER_HORIZONTAL);
			textviewParams.setMargins(0, 20, 0, 0);
			textView.setLayoutParams(textviewParams);
			textView.setTextSize(20);
			textView.setTypeface(null, Typeface.BOLD);
			linearLayout.addView(textView);
			contentView.addView(linearLayout);
		}
	}
}
