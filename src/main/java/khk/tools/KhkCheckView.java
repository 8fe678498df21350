/*
 * Captcha view. setCheckNum supplies the digits, and onDraw spreads them evenly across the width
 * and overlays four random lines. The line endpoints are regenerated only when isRefresh is true,
 * so redraws for other reasons keep the same lines. To show a new captcha, callers set isRefresh
 * and call invaliChenkNum.
 */
package khk.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * 图形验证码：画出数字，再画几条干扰线
 */
public class KhkCheckView extends View {

	/** 为true时下次绘制重新生成干扰线 */
	public boolean isRefresh = true;
	private int[] checkNum = new int[0];
	/**
	 * Holds four lines as x1, y1, x2, y2, each a fraction from 0 to 1 that is scaled by the view
	 * size when drawn.
	 */
	private float[] lines = new float[16];
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Random random = new Random();

	public KhkCheckView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(2);
	}

	public void setCheckNum(int[] checkNum) {
		this.checkNum = checkNum;
	}

	public void invaliChenkNum() {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isRefresh) {
			for (int i = 0; i < lines.length; i++) {
				lines[i] = random.nextFloat();
			}
			isRefresh = false;
		}
		int w = getWidth(), h = getHeight();
		paint.setTextSize(h * 0.6f);
		for (int i = 0; i < checkNum.length; i++) {
			// Digit i starts at the middle of slot i among equal slots: four digits on a 200 px
			// view start at x = 25, 75, 125 and 175. The baseline sits at 70% of the height, with
			// text 60% of the height tall.
			canvas.drawText(String.valueOf(checkNum[i]), w * (2 * i + 1) / (2f * checkNum.length), h * 0.7f, paint);
		}
		for (int i = 0; i < lines.length; i += 4) {
			canvas.drawLine(lines[i] * w, lines[i + 1] * h, lines[i + 2] * w, lines[i + 3] * h, paint);
		}
	}
}
