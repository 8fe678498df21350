/*
 * Guards the app with a saved unlock pattern. onCreate reads the pattern string from private
 * preferences and closes at once when none is stored; otherwise it shows the pattern view and
 * listens to it. Each drawn pattern is compared with the stored one. Three wrong attempts, or the
 * back key, exit the whole application. A match closes this screen, and when the intent carried
 * Type 0 it first opens the pattern setup screen.
 */
package com.galnobex;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.Toast;

import com.galnobex.LockPatternView.Cell;
import com.galnobex.LockPatternView.DisplayMode;
import com.galnobex.LockPatternView.OnPatternListener;
import com.talvafen.KhkApplication;
import com.talvafen.R;

import java.util.List;

public class LockActivity extends Activity implements OnPatternListener {

	private static final String TAG = "LockActivity";

	public static final String LOCK = "lock";
	public static final String LOCK_KEY = "lock_key";
	private List<Cell> lockPattern;
	private LockPatternView lockPatternView;
	
	/**
	 * Taken from the launching intent's Type extra and -1 when absent; only 0 leads to the setup
	 * screen after a correct pattern.
	 */
	int Type = -1;
	/**
	 * Counts wrong attempts for this activity instance and is never reset, so any three failures
	 * end the app even if correct attempts come between them.
	 */
	int ErrorCount = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		SharedPreferences prefs = getSharedPreferences(LOCK, MODE_PRIVATE);
		String pattern = prefs.getString(LOCK_KEY, null);
		if(pattern == null){
			finish();
		}else{
	        lockPattern = LockPatternView.stringToPattern(pattern);
			setContentView(R.layout.activity_lock);
			lockPatternView = (LockPatternView)findViewById(R.id.lock_pattern);
			lockPatternView.setOnPatternListener(this);
			Type = getIntent().getIntExtra("Type", -1);
		}
		
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back is consumed and exits the app instead of closing this screen, so backing out does
		// not reveal the screen below.
		if (!((keyCode == KeyEvent.KEYCODE_BACK))) {
			handled = super.onKeyDown(keyCode, event);
		} else {
			KhkApplication.getInstance().exit();
			handled = true;
		}
		return handled;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onPatternStart() {
		Log.d(TAG, "onPatternStart");
	}

	@Override
	public void onPatternCleared() {
		Log.d(TAG, "onPatternCleared");
	}

	@Override
	public void onPatternCellAdded(List<Cell> pattern) {
		Log.d(TAG, "onPatternCellAdded");
	}

	@Override
	public void onPatternDetected(List<Cell> pattern) {
		Log.d(TAG, "onPatternDetected");
			// List equality compares element by element in order, so the same cells drawn in
			// another sequence count as wrong.
			if (!pattern.equals(lockPattern)) {
				ErrorCount += 1;
				lockPatternView.setDisplayMode(DisplayMode.Wrong);
				Toast.makeText(this, R.string.lockpattern_error, Toast.LENGTH_LONG).show();
				if(ErrorCount>=3){
					KhkApplication.getInstance().exit();
				}
			} else {
				if(Type==0){
					startActivity(new Intent(this,LockSetupActivity.class));
				}
				finish();
			}
	}

}
