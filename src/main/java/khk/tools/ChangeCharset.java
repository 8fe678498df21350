/*
 * Round-trips text through the named charset's bytes, so characters that charset cannot encode
 * come back replaced. Null stays null, and an unknown charset name throws.
 */
package khk.tools;

import java.io.UnsupportedEncodingException;

/**
 * 字符编码转换：文本按目标编码重新编码，该编码表示不了的字符变成“?”
 */
public class ChangeCharset {

	public static String changeCharset(String str, String newCharset) throws UnsupportedEncodingException {
		if (str == null) return null;
		return new String(str.getBytes(newCharset), newCharset);
	}
}
