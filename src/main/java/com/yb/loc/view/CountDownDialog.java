/*
 * Shows one non-cancelable countdown dialog with a message, held in a static field that all
 * callers share. showCountDown first closes any dialog already up, then builds a new one and
 * starts its countdown. dismissCountDown closes the dialog and clears the field.
 */
package com.yb.loc.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import com.mapvr.wxjj.R;

public class CountDownDialog {
	static ProgressDialog dialog;

	public static void showCountDown(Context context, String progressStr, final CountDownProgress.CountDownListener countDownListener) {
		try {
            dismissCountDown();
			if (dialog == null) {
				dialog = new ProgressDialog(context);
			}
			if (!dialog.isShowing()) {
				dialog.show();
			}
			// The layout is set after show(), because the dialog installs its own content when it
			// is first shown and would replace a layout set earlier; the findViewById calls below
			// depend on this layout.
			dialog.setContentView(R.layout.countdown_progressdialog);
			dialog.getWindow()
					.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
			dialog.setCancelable(false);

			TextView textView = (TextView) dialog.findViewById(R.id.countDownMsg);
			textView.setText(progressStr);

			CountDownProgress progress = (CountDownProgress) dialog.findViewById(R.id.countDownProgress);
			if (countDownListener != null) {
				progress.setCountDownListener(countDownListener);
			}

			progress.startCountDown();
		} catch (Exception e) {
		}
	}
	
	public static void dismissCountDown() {
		try {
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
		} catch (Exception e) {
		}
	}
}
