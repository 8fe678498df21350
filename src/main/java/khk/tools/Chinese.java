/*
 * Builds a string of len characters, each drawn uniformly from U+4E00 to U+9FA5 inclusive. The +1
 * makes the upper bound reachable, and a len of zero or less gives "".
 */
package khk.tools;

import java.util.Random;

/**
 * 随机汉字
 */
public class Chinese {

	private static final Random random = new Random();

	/**
	 * @param len 字数
	 * @return 常用汉字区(\u4e00-\u9fa5)中随机取的汉字
	 */
	public static String RandomHanZi(int len) {
		StringBuilder rs = new StringBuilder();
		for (int i = 0; i < len; i++) {
			rs.append((char) (0x4e00 + random.nextInt(0x9fa5 - 0x4e00 + 1)));
		}
		return rs.toString();
	}
}
