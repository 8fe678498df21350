/*
 * ScrollView subclass that adds nothing beyond the code-only constructor.
 */
package com.talvafen;

import android.content.Context;
import android.widget.ScrollView;

public class KhkScrollView extends ScrollView{

	public KhkScrollView(Context context) {
		super(context);
	}

}
