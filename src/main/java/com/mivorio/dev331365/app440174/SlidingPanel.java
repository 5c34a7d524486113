package com.mivorio.dev331365.app440174;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class SlidingPanel extends LinearLayout
{
	private Animation animation          = null;
	private int       duration           = 300;
	private boolean   isOpen             = false;

	Animation.AnimationListener animationListener = new PanelAnimationListener(this);

	public SlidingPanel(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		TypedArray styledAttrs = context.obtainStyledAttributes(attrs, com.mivorio.dev331365.app440174.R.styleable.SlidingPanel, 0, 0);
		// Index 0 is the first attribute of the SlidingPanel styleable. If it is absent, the
		// duration is 300 ms.
		duration = styledAttrs.getInt(0, 300);
		// The TypedArray must be recycled after use and not read again.
		styledAttrs.recycle();

		animation = AnimationUtils.loadAnimation(context, com.mivorio.dev331365.app440174.R.anim.fade);

		String message = "SlidingPanel construct isOpen: " + isOpen;
	}
}
