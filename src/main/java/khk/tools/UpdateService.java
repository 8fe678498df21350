/*
 * Started service that downloads the file at the Intent's "url" on a background thread. It saves
 * the file in the app's files directory under the URL's last path segment, so a URL ending in
 * /app/new.apk gives new.apk. It stops itself for that start id whether or not the download
 * succeeded.
 */
package khk.tools;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 下载新版本安装包：Intent 的 "url" 指向 APK，存到应用的文件目录
 */
public class UpdateService extends Service {

	@Override
	public int onStartCommand(final Intent intent, int flags, final int startId) {
		// A null intent or a missing url stops this start at once.
		final String url = intent == null ? null : intent.getStringExtra("url");
		if (url == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		new Thread() {
			@Override
			public void run() {
				byte[] apk = HttpConfig.getHttpByte(url);
				if (apk != null) {
					try (FileOutputStream out = new FileOutputStream(new File(getFilesDir(), Uri.parse(url).getLastPathSegment()))) {
						out.write(apk);
					} catch (Exception e) {
					}
				}
				stopSelf(startId);
			}
		}.start();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
