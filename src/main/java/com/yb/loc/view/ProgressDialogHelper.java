/*
 * Shows one shared loading dialog with an optional message and an optional close button, kept in a
 * static field. Each show first dismisses the current dialog, so only one is tracked at a time.
 * dismissProgress closes the dialog and clears the field, and the close button calls the same
 * method.
 */
package com.yb.loc.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mapvr.wxjj.R;
import com.yb.loc.util.StringUtil;

public class ProgressDialogHelper {
	static ProgressDialog dialog;

	public static void showProgress(Context context) {
		// An empty message hides the text view, and false keeps the close button hidden.
		showProgress(context, "", false);
	}

	public static void showProgress(Context context, final String progressStr, boolean isShowClose) {
		try {
            dismissProgress();
			if (dialog == null) {
				dialog = new ProgressDialog(context);
			}
			if (!dialog.isShowing()) {
				dialog.show();
			}
			// Set after show(), because the dialog installs its own content when it is first shown
			// and would replace a layout set before it.
			dialog.setContentView(R.layout.custom_progressdialog);
			dialog.getWindow()
					.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
			// Back presses and outside taps do not close it, so it stays until dismissProgress
			// runs, either called directly or through the close button.
			dialog.setCancelable(false);

			TextView progressView = (TextView) dialog.findViewById(R.id.progressMsg);
			if (StringUtil.isNotEmpty(progressStr)) {
				progressView.setVisibility(View.VISIBLE);
				progressView.setText(progressStr);
			} else {
				progressView.setVisibility(View.GONE);
			}

			LinearLayout progressClose = (LinearLayout) dialog.findViewById(R.id.progressClose);
			if (isShowClose) {
				progressClose.setVisibility(View.VISIBLE);
				progressClose.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismissProgress();
					}
				});
			} else {
				progressClose.setVisibility(View.GONE);
			}

		} catch (Exception e) {
		}
	}
	
	public static void dismissProgress() {
		try {
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
		} catch (Exception e) {
		}
	}
}
