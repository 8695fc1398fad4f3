/*
 * Base for font actions. start, checkInstalled and stop are empty hooks for subclasses, and
 * chooseLanguages lets the user toggle the English and Chinese flags before a supplied install
 * step runs.
 */
package com.bradevo.install;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;

import com.bradevo.R;
import com.bradevo.ui.dialog.LanguageDialog;
import com.bradevo.util.AppUtils;

/**
 * 字体操作基类
 * 
 */
public class FontAction {

	/**
	 * English starts selected and Chinese does not; subclasses may change these defaults before
	 * the dialog opens, and the checkboxes write straight back into the flags.
	 */
	boolean englishSelected = true;
	boolean chineseSelected = false;

	public void start() {

	}

	public void checkInstalled() {

	}

	public void stop() {

	}

	/**
	 * The language dialog: its button runs the install once at least one language is chosen.
	 */
	final void chooseLanguages(final Activity activity, final Runnable install) {
		final LanguageDialog languageDialog = new LanguageDialog(activity);
		languageDialog.addCheckBoxItem(R.string.font_language_english, englishSelected, new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
				englishSelected = isChecked;
			}
		});
		languageDialog.addCheckBoxItem(R.string.font_language_chinese, chineseSelected, new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
				chineseSelected = isChecked;
			}
		});

		languageDialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// At least one language must be chosen before installing.
				if (!chineseSelected && !englishSelected) {
					AppUtils.showToast(activity.getApplicationContext(), R.string.common_at_least_one);
				} else {
					install.run();
					// The dialog closes only after install.run returns.
					languageDialog.dismiss();
				}
			}
		});

		// Nothing is shown when the activity is finishing, so install is never run in that case.
		if (!activity.isFinishing()) languageDialog.show();
	}
}
