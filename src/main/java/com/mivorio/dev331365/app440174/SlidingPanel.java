/*
 * LinearLayout that reads an animation duration from its XML attributes, loads a fade animation
 * when it is built, and keeps a listener bound to itself; SavedState carries one int through a
 * Parcel.
 */
package com.mivorio.dev331365.app440174;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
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

		TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.SlidingPanel, 0, 0);
		// If it is absent, the duration is 300 ms.
		duration = styledAttrs.getInt(R.styleable.SlidingPanel_duration, 300);
		// The TypedArray must be recycled after its values are read so it can go back to the
		// shared pool.
		styledAttrs.recycle();

		animation = AnimationUtils.loadAnimation(context, R.anim.fade);

	}

	static class SavedState extends View.BaseSavedState {
		int value;

		/**
		 * Reads the superclass state first and then value, in the same order writeToParcel writes
		 * them.
		 */
		SavedState(Parcel in) {
			super(in);
			this.value = in.readInt();
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(this.value);
		}

		//required field that makes Parcelables from a Parcel
		public static final Parcelable.Creator CREATOR = new SavedStateCreator();
	}
}
