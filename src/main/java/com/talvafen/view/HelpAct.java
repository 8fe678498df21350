/*
 * Shows the help page bundled in the app's assets in a WebView, with a fixed title.
 */
package com.talvafen.view;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.talvafen.ActivityBase;
import com.talvafen.R;

//使用帮助
public class HelpAct extends ActivityBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must supply both TitleLable and webView, since both are looked up right
		// after.
		setContentView(R.layout.activity_help);
		((TextView) findViewById(R.id.TitleLable)).setText("使用帮助");
		((WebView) findViewById(R.id.webView)).loadUrl("file:///android_asset/help.html");
	}
}
