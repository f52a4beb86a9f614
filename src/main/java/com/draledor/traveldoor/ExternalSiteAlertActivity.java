/*
 * Asks the user to confirm before an external site is opened and reports the answer to the caller
 * as an activity result. A "yes" returns RESULT_OK, with the caller's "url" extra copied into the
 * result when present. A "no", a cancel or a dismiss returns RESULT_CANCELED. A launching intent
 * with "showAlert" set to false skips the dialog and returns RESULT_OK at once.
 */
package com.draledor.traveldoor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import jp.co.jaldevik.portal.R;

/**
 * Activity that shows an alert dialog box to confirm opening an external site.
 */
public class ExternalSiteAlertActivity extends Activity {

	/**
	 * Launching intent, stored in onCreate before showExternalSiteAlert reads its extras.
	 */
	private Intent intent;

	public void cancelAndClose() {
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		intent = getIntent();
		showExternalSiteAlert();
	}

	/**
	 * Echoes the caller's "url" back, so the caller can open the link without keeping it itself.
	 */
	public void setResultOk() {
		if (intent.hasExtra("url")) {
			Intent result = new Intent();
			if (intent.hasExtra("url")) {
				result.putExtra("url", intent.getStringExtra("url"));
			}
			setResult(RESULT_OK, result);
		} else {
			setResult(RESULT_OK);
		}
		finish();
	}
	
	public void showExternalSiteAlert() {
		// The default of true means the dialog appears unless the caller explicitly passes false.
		if(!intent.getBooleanExtra("showAlert", true)){
			setResultOk();
			return;
		}
		
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setCancelable(true);
		alert.setTitle(getResources().getString(R.string.jcbinfo_ext_link_title));
		alert.setMessage(getResources().getString(R.string.jcbinfo_ext_link_msg));
		alert.setPositiveButton(getResources().getString(R.string.alert_ext_link_yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				setResultOk();
			}
		}).setNegativeButton(getResources().getString(R.string.alert_ext_link_no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				cancelAndClose();
			}
		});
		// AlertDialog.Builder.setOnDismissListener exists only from API 17, so older devices rely
		// on the cancel listener alone.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// "yes" and "no" have already set the result and finished.
					if (!isFinishing()) cancelAndClose();
				}
			});
		}
		// Because the dialog is cancelable, the back key cancels it, and that path is reported as
		// RESULT_CANCELED.
		alert.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				cancelAndClose();
			}
		});
		alert.show();
	}
}
