/*
 * TextView that always reports itself focused and forwards only focus gains, so focus-dependent
 * behaviour such as marquee scrolling keeps running when other views take focus.
 */
package com.mivorio.dev331365.app440174;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class ScrollingTextView extends TextView
{
	public ScrollingTextView(Context context)
	{
		super(context);
	}
	
	public ScrollingTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public ScrollingTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	@Override
	public boolean isFocused()
	{
		return true;
	}
	
	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect)
	{
		// Losses of focus are dropped so the base class never sees this view lose focus.
		if (focused)
		{
			super.onFocusChanged(focused, direction, previouslyFocusedRect);
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean focused)
	{
		if (focused)
		{
			super.onWindowFocusChanged(focused);
		}
	}
}
