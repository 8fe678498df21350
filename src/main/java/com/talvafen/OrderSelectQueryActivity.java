package com.talvafen;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

/**
 * Shows only its layout and options menu.
 */
public class OrderSelectQueryActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_select_query);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_order_select_query, menu);
		return true;
	}
	/**
	 * Closes the activity; the View argument is not used.
	 */
	public void back(View v){
		
		finish();
	}

}
