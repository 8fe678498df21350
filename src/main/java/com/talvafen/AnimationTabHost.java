/*
 * Tab host that, after setOpenAnimation(true), slides the outgoing page out and the incoming page
 * in. The direction depends on whether the new index lies to the right of the current one.
 */
package com.talvafen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.TabHost;

/**
 * 切换时左右滑动的标签页
 */
public class AnimationTabHost extends TabHost {

	private boolean openAnimation;

	public AnimationTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOpenAnimation(boolean openAnimation) {
		this.openAnimation = openAnimation;
	}

	@Override
	public void setCurrentTab(int index) {
		int current = getCurrentTab();
		// Animation happens only for a real change to an existing tab; the same index or an
		// out-of-range one goes straight to TabHost.
		boolean animate = openAnimation && getCurrentView() != null && index != current
				&& index >= 0 && index < getTabWidget().getTabCount();
		if (animate) {
			getCurrentView().startAnimation(AnimationUtils.loadAnimation(getContext(),
					index > current ? R.anim.push_left_out : R.anim.push_right_out));
		}
		// getCurrentView returns the old page before this call and the new page after it, which is
		// why the two animations sit on either side of it.
		super.setCurrentTab(index);
		if (animate) {
			getCurrentView().startAnimation(AnimationUtils.loadAnimation(getContext(),
					index > current ? R.anim.push_left_in : R.anim.push_right_in));
		}
	}
}
