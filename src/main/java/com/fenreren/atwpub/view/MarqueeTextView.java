/*
 * Reports itself as always focused, since TextView runs a marquee only for a focused or selected
 * view, so the scrolling never stops.
 */
package com.fenreren.atwpub.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 跑马灯文本：总当作有焦点，使滚动一直进行
 */
public class MarqueeTextView extends TextView {

	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}
