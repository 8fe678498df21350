/*
 * Produces the four captcha digits, each 0-9 and drawn independently from one Random shared by
 * every call.
 */
package khk.tools;

import java.util.Random;

/**
 * 注册页的图形验证码
 */
public class CheckGetUtil {

	private static final Random random = new Random();

	/**
	 * @return 四位随机数字
	 */
	public static int[] getCheckNum() {
		int[] nums = new int[4];
		for (int i = 0; i < nums.length; i++) {
			nums[i] = random.nextInt(10);
		}
		return nums;
	}
}
