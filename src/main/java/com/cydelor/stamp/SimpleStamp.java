/*
 * Concrete stamp adding nothing to the inherited loading and identity behaviour.
 */
package com.cydelor.stamp;

import android.content.Context;

public class SimpleStamp extends BaseStamp {
	
	public SimpleStamp(Context context, String path) 
	{
		super(context, path);
	}
}
