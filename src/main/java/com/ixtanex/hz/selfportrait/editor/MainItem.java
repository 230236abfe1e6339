/*
 * A TextView with nothing added: its text, colours and states come from the attributes it is built
 * with.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A button of a panel's bottom bar: its word, in the colour of its selected state.
 */
public class MainItem extends TextView {

	public MainItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
