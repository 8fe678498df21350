/*
 * A 3x3 pattern pad. Touches are hit-tested against nine circles placed on a grid of sixths of the
 * view, and each newly touched cell is appended to the pattern once. Lifting the finger hands the
 * listener a copy of the pattern. The listener also hears about clearing, starting and each added
 * cell. onDraw redraws the circles and connecting lines in green, or in red after
 * setDisplayMode(Wrong). A new touch-down always clears the previous pattern and resets the colour
 * to Correct. Patterns travel as strings of one digit per cell so they can be stored and compared.
 */
package com.galnobex;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 手势密码盘：手指依次划过的点组成图案，抬起时交给 OnPatternListener
 */
public class LockPatternView extends View {

	/** 盘上的一个点；同一位置总是同一个对象，图案可直接用 equals 比较 */
	public static class Cell {
		/**
		 * All nine cells are built once here, so Cell.of returns the same instance for a position.
		 * Cell does not override equals, so List.equals on two patterns relies on this identity.
		 */
		private static final Cell[][] cells = new Cell[3][3];
		static {
			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 3; j++) {
					cells[i][j] = new Cell(i, j);
				}
			}
		}
		final int row;
		final int column;

		private Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}

		/**
		 * row and column must be 0-2; anything else throws ArrayIndexOutOfBoundsException from the
		 * table.
		 */
		public static Cell of(int row, int column) {
			return cells[row][column];
		}
	}

	public enum DisplayMode {
		Correct, Wrong
	}

	public interface OnPatternListener {
		void onPatternStart();

		void onPatternCleared();

		void onPatternCellAdded(List<Cell> pattern);

		void onPatternDetected(List<Cell> pattern);
	}

	private OnPatternListener listener;
	private DisplayMode displayMode = DisplayMode.Correct;
	private ArrayList<Cell> pattern = new ArrayList<Cell>();
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStrokeWidth(8);
	}

	/** 图案转成字符串，每个点一位数字：行*3+列 */
	public static String patternToString(List<Cell> pattern) {
		StringBuilder rs = new StringBuilder();
		for (Cell cell : pattern) {
			// The index is row-major: cell (1,2) gives 1*3+2 = 5, so the pattern
			// (0,0),(0,1),(0,2),(1,2) becomes "0125".
			rs.append(cell.row * 3 + cell.column);
		}
		return rs.toString();
	}

	public static List<Cell> stringToPattern(String string) {
		List<Cell> rs = new ArrayList<Cell>();
		for (int i = 0; i < string.length(); i++) {
			// Each character must be a digit 0-8, and n/3 and n%3 undo the row*3+column encoding:
			// '7' gives row 2, column 1. Other characters give an out-of-range index and throw.
			int n = string.charAt(i) - '0';
			rs.add(Cell.of(n / 3, n % 3));
		}
		return rs;
	}

	public void setOnPatternListener(OnPatternListener listener) {
		this.listener = listener;
	}

	public void setDisplayMode(DisplayMode displayMode) {
		this.displayMode = displayMode;
		invalidate();
	}

	public void clearPattern() {
		pattern.clear();
		displayMode = DisplayMode.Correct;
		invalidate();
	}

	private float centerX(int column) {
		// Centres sit at one, three and five sixths of the size: with width 300, columns 0, 1 and
		// 2 are at x = 50, 150 and 250.
		return getWidth() * (2 * column + 1) / 6f;
	}

	private float centerY(int row) {
		return getHeight() * (2 * row + 1) / 6f;
	}

	/** 触点落在某个点的半径内时返回该点 */
	private Cell hit(float x, float y) {
		// A touch counts within an eighth of the smaller side, which is wider than the drawn
		// circle (a twelfth), so the finger need not land on the ring itself. At 300x300 that is
		// 37.5 px against 25 px.
		float radius = Math.min(getWidth(), getHeight()) / 8f;
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				if (Math.hypot(x - centerX(j), y - centerY(i)) < radius) return Cell.of(i, j);
			}
		}
		return null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Touch-down starts a new drawing: the old pattern and the red state are dropped
			// before the listener hears cleared, then start.
			clearPattern();
			if (listener != null) listener.onPatternCleared();
			if (listener != null) listener.onPatternStart();
		// ACTION_DOWN falls through to here so the cell under the first touch is added too. Cells
		// already in the pattern are skipped, so each cell appears at most once.
		case MotionEvent.ACTION_MOVE:
			Cell cell = hit(event.getX(), event.getY());
			if (cell != null && !pattern.contains(cell)) {
				pattern.add(cell);
				// The listener gets a copy, so later additions or clearPattern do not change a
				// list it keeps.
				if (listener != null) listener.onPatternCellAdded(new ArrayList<Cell>(pattern));
				invalidate();
			}
			// Returning true keeps the view receiving the rest of the gesture.
			return true;
		case MotionEvent.ACTION_UP:
			// A gesture that touched no cell reports nothing. The pattern stays on screen until
			// the next touch-down or clearPattern.
			if (!pattern.isEmpty() && listener != null) listener.onPatternDetected(new ArrayList<Cell>(pattern));
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float radius = Math.min(getWidth(), getHeight()) / 12f;
		paint.setStyle(Paint.Style.STROKE);
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				// Cells in the pattern take the current line colour; the others are grey.
				paint.setColor(pattern.contains(Cell.of(i, j)) ? lineColor() : Color.GRAY);
				canvas.drawCircle(centerX(j), centerY(i), radius, paint);
			}
		}
		paint.setColor(lineColor());
		// Lines join consecutive cells in drawing order, so a one-cell pattern draws no line.
		for (int i = 1; i < pattern.size(); i++) {
			Cell a = pattern.get(i - 1), b = pattern.get(i);
			canvas.drawLine(centerX(a.column), centerY(a.row), centerX(b.column), centerY(b.row), paint);
		}
	}

	private int lineColor() {
		return displayMode == DisplayMode.Wrong ? Color.RED : Color.rgb(0, 160, 80);
	}
}
