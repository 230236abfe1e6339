/*
 * A centred white hint over a see-through black background. Its text is always the deblemish help
 * string, whichever panel shows it.
 */
package com.ixtanex.hz.selfportrait.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.melnetor.faceeditor.R;

/**
 * The hint shown over a panel the first time it opens; a touch on the panel's overlay takes it
 * away.
 */
public class CommonHelpView extends TextView {

	public CommonHelpView(Context context) {
		super(context);
		setText(R.string.deblemish_help);
		setGravity(Gravity.CENTER);
		setTextColor(0xffffffff);
		// An alpha of 0x99 is 153 of 255, so the black covers about 60 percent.
		setBackgroundColor(0x99000000);
	}
}
