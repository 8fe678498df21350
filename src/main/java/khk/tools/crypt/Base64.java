/*
 * Encodes to standard Base64 on one line. Decoding uses the MIME decoder, which also accepts input
 * broken into lines.
 */
package khk.tools.crypt;

/**
 * 标准Base64编码（不换行）
 */
public final class Base64 {
	private Base64() {}

	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	public static byte[] decode(String data) {
		return java.util.Base64.getMimeDecoder().decode(data);
	}
}
