/*
 * Array adapter for spinners: items use the given layout when the spinner is closed and the
 * platform's standard dropdown item layout when it is open.
 */
package khk.tools;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * 下拉框的文字列表
 */
public class SpinnerAdapter extends ArrayAdapter<String> {

	public SpinnerAdapter(Context context, int resource, String[] items) {
		super(context, resource, items);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}
}
