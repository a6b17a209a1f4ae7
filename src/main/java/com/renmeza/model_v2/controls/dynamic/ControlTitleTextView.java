/*
 * Shows a control title followed by a red asterisk. Every setText call appends " *" to the text it
 * is given, so passing getText() back in adds a second asterisk.
 */
package com.renmeza.model_v2.controls.dynamic;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

/**
 * Title of a mandatory control: the text is followed by a red asterisk.
 */
public class ControlTitleTextView extends TextView
{
	public ControlTitleTextView(Context context)
	{
		super(context);
	}

	@Override
	public void setText(CharSequence text, BufferType type)
	{
		SpannableStringBuilder title = new SpannableStringBuilder(text == null ? "" : text).append(" *");
		// Only the last character, the asterisk, is colored; the space before it keeps the normal
		// color.
		title.setSpan(new ForegroundColorSpan(Color.RED), title.length() - 1, title.length(), 0);
		super.setText(title, BufferType.SPANNABLE);
	}
}
