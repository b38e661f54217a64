/*
 * Shows the "tnc" extra as plain text; with no extras, or no such entry, the view is left empty
 * rather than failing.
 */
package com.dratanor.foodchain;

import Abs.AbsActivity;

import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows a terms text handed over under "tnc".
 */
public class TNCPage extends AbsActivity {
	private TextView textview_tnc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		String tnc = bundle == null ? null : bundle.getString("tnc");
		textview_tnc.setText(tnc == null ? "" : tnc);
	}

	@Override
	protected void findViewByID() {
		setContentView(R.layout.activity_tnc_page);
		textview_tnc = (TextView) findViewById(R.id.textview_tnc);
	}
}
