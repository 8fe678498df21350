/*
 * Converts dp to whole pixels by scaling with the screen density and adding 0.5 before truncating:
 * 10 dp at density 1.5 gives 15.5, which becomes 15.
 */
package khk.tools;

import android.content.Context;

/**
 * 单位换算
 */
public class Trans {

	/**
	 * dp换算成像素
	 */
	public static int GetPX(int dp, Context context) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
