package com.example.android.hess_caremon_unit_v1r1mx;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;

/**
 * About screen: the app's name and version under the toolbar, with the Up arrow back to the
 * monitor.
 */
public class hess_unit_about_activity extends ActionBarActivity {

	private Toolbar toolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hess_unit_about_page);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	//ActionBar back
	@Override
	public boolean onSupportNavigateUp() {
		finish();
		return true;
	}
}
