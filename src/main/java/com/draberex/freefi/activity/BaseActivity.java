package com.draberex.freefi.activity;

import android.app.ProgressDialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.draberex.freefi.R;

/**
 * Base of the screens. It sets no content, so subclasses may still request window features after
 * super.onCreate.
 */
public class BaseActivity extends FragmentActivity {
	private ProgressDialog progressDialog;

	/**
	 * Fills the included titlebar: the title text, and back closes the screen.
	 */
	protected void initTitleView(String title) {
		((TextView) findViewById(R.id.titlebar_title)).setText(title);
		findViewById(R.id.back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Shows the screen's one progress dialog with the given message.
	 */
	public void progressDialogShow(String msg) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setMessage(msg);
		progressDialog.show();
	}

	/**
	 * Safe to call when nothing shows.
	 */
	public void progressDialogDismiss() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
