/*
 * Shows the consultation history screen by inflating its layout; it has no other behavior.
 */
package com.talriren.aircoach_user;

import android.app.Activity;
import android.os.Bundle;

public class ConsultHistoryActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consult_history);
	}
}
