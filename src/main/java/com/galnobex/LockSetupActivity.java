/*
 * Records a new lock pattern by asking for it twice. The first acceptable drawing is held in
 * firstPattern. A matching second drawing is written as a digit string to the shared preferences
 * named by LockActivity.LOCK, and the screen finishes. Only onPatternDetected acts; the other
 * listener callbacks are empty.
 */
package com.galnobex;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.galnobex.LockPatternView.Cell;
import com.galnobex.LockPatternView.DisplayMode;
import com.galnobex.LockPatternView.OnPatternListener;
import com.talvafen.R;

import java.util.List;

/**
 * 设置手势密码：画两遍相同的图案后保存到 LockActivity 读取的位置
 */
public class LockSetupActivity extends Activity implements OnPatternListener {

	private LockPatternView lockPatternView;
	private List<Cell> firstPattern;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock_setup);
		lockPatternView = (LockPatternView) findViewById(R.id.lock_pattern);
		lockPatternView.setOnPatternListener(this);
	}

	@Override
	public void onPatternStart() {
	}

	@Override
	public void onPatternCleared() {
	}

	@Override
	public void onPatternCellAdded(List<Cell> pattern) {
	}

	@Override
	public void onPatternDetected(List<Cell> pattern) {
		// A drawing of fewer than four cells is refused without touching firstPattern, so a
		// too-short second try is still compared against the first.
		if (pattern.size() < 4) {
			lockPatternView.setDisplayMode(DisplayMode.Wrong);
			Toast.makeText(this, R.string.lockpattern_recording_incorrect_too_short, Toast.LENGTH_SHORT).show();
		} else if (firstPattern == null) {
			firstPattern = pattern;
			lockPatternView.clearPattern();
			Toast.makeText(this, "请再画一次手势密码", Toast.LENGTH_SHORT).show();
		} else if (!pattern.equals(firstPattern)) {
			// A mismatch discards the first drawing, so the next drawing starts over as a first
			// one.
			firstPattern = null;
			lockPatternView.setDisplayMode(DisplayMode.Wrong);
			Toast.makeText(this, "两次手势不一致，请重新设置", Toast.LENGTH_SHORT).show();
		} else {
			// commit writes the value synchronously, before finish is called.
			getSharedPreferences(LockActivity.LOCK, MODE_PRIVATE).edit()
					.putString(LockActivity.LOCK_KEY, LockPatternView.patternToString(pattern)).commit();
			Toast.makeText(this, "手势密码设置成功", Toast.LENGTH_SHORT).show();
			finish();
		}
	}
}
