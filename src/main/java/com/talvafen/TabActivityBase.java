package com.talvafen;

import android.app.TabActivity;

/**
 * 以标签页显示子界面的界面的基类
 */
public class TabActivityBase extends TabActivity {
}
