/*
 * Fetches a URL's body as bytes, with ten-second connect and read timeouts, and builds the text
 * and Bitmap helpers on top of that. A null from getHttpByte reaches callers as "" or null. The
 * other methods keep images as files under the app's private files directory, named by the caller,
 * so saveBitmap, existsBitMap, getBitmap and deleteBitmap must all use the same name.
 */
package khk.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP取文件，以及在本地保存取到的图片
 */
public class HttpConfig {

	/**
	 * @return 文件内容，取不到时为null
	 */
	public static byte[] getHttpByte(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// getInputStream throws for error statuses such as 404, and the outer catch turns that
			// into null, as it does any network failure.
			try (InputStream in = conn.getInputStream()) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				// read returns -1 at the end of the stream, which ends the loop.
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
				return out.toByteArray();
			} finally {
				// The stream is closed before this runs; the connection is then released whether
				// reading succeeded or not.
				conn.disconnect();
			}
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * @return 去掉首尾空白的UTF-8文本，取不到时为""
	 */
	public static String getHttpText(String url) {
		byte[] b = getHttpByte(url);
		try {
			// The bytes are decoded as UTF-8 whatever charset the server declared, then
			// surrounding whitespace is trimmed.
			return b == null ? "" : new String(b, "UTF-8").trim();
		} catch (Exception e) {
			return "";
		}
	}

	public static Bitmap getHttpBitmap(String url) {
		byte[] b = getHttpByte(url);
		// decodeByteArray returns null when the bytes are not a decodable image, so callers see
		// null for both kinds of failure.
		return b == null ? null : BitmapFactory.decodeByteArray(b, 0, b.length);
	}

	public static boolean existsBitMap(Context context, String name) {
		return new File(context.getFilesDir(), name).exists();
	}

	public static Bitmap getBitmap(Context context, String name) {
		return BitmapFactory.decodeFile(new File(context.getFilesDir(), name).getPath());
	}

	public static void deleteBitmap(Context context, String name) {
		new File(context.getFilesDir(), name).delete();
	}

	public static void saveBitmap(Context context, String name, Bitmap bitmap) {
		if (bitmap == null) return;
		try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), name))) {
			// PNG is lossless and ignores the quality argument. Write errors are swallowed.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
		}
	}
}
