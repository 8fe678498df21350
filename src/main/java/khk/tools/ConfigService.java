/*
 * Key-value settings. get looks first in the "config" SharedPreferences, then in properties loaded
 * once from res/raw/config, and finally falls back to "". set only stages a value in the shared
 * editor; get sees it, and it persists, only after save.
 */
package khk.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.talvafen.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 本地配置：保存的值放在 SharedPreferences，没保存过的键取 res/raw/config 里的值，都没有时为""
 */
public class ConfigService {

	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private Properties defaults = new Properties();

	public ConfigService(Context context) {
		preferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		editor = preferences.edit();
		// If reading fails, the defaults stay empty and lookups fall through to stored values or
		// "".
		try (InputStream in = context.getResources().openRawResource(R.raw.config)) {
			defaults.load(in);
		} catch (IOException e) {
		}
	}

	public String get(String key) {
		return preferences.getString(key, defaults.getProperty(key, ""));
	}

	public void set(String key, String value) {
		editor.putString(key, value);
	}

	public void save() {
		editor.commit();
	}
}
