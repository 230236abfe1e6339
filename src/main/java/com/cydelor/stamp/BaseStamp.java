/*
 * Loads the images of a stamp kept in a directory, given either as an absolute filesystem path or
 * as a path inside the app's assets. Every decode joins path and a file name, opens the result
 * through openStream, and decodes it either rescaled for screen density or subsampled. Failures
 * yield null rather than exceptions. getThumbnail keeps its result only behind a weak reference.
 * Equality, hashing and the display name all derive from path.
 */
package com.cydelor.stamp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.melnetor.util.CommonUtil;
import com.melnetor.util.LogUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public abstract class BaseStamp {
	public String path = null;
	
	protected Context context = null;
	protected WeakReference<Bitmap> thumbnailRef = null;
	
	
	public BaseStamp(Context context, String path)
	{
		this.context = context;
		this.path = path;
	}


	public Bitmap getThumbnail()
	{
		LogUtil.startTrace("getThumbnail");
		if( null == thumbnailRef || null == thumbnailRef.get() ) 
		{
			Bitmap thumb = decodeScaled("thumb.png");
			if( null != thumb )
				thumbnailRef = new WeakReference<Bitmap>(thumb);			
		}
		
		LogUtil.endTrace("getThumbnail");
		
		return (null != thumbnailRef && null != thumbnailRef.get()) ? thumbnailRef.get() : null;
	}


	public int getSampleSize()
	{
		return 1; 
	}

	
	protected InputStream openStream(String resource)
	{
		// Absolute paths are tried on disk first; a missing file falls through to an assets lookup
		// with the same string, and null comes back if both fail.
		if( resource.startsWith("/") )
		{
			try {
				return new FileInputStream(resource);
			} catch (FileNotFoundException e) {
				LogUtil.log("Template", "Warning: Can not find file: " + resource);
			}			
		}
		
		InputStream is = null;
		
		try {
			is = context.getAssets().open(resource);
		} catch (IOException e) {
			LogUtil.log("Template", "Warning: Can not find file: " + resource);
		}
		
		return is;
	}
	
	
	public Bitmap decodeScaled(String fileName)
	{
		Bitmap bmp = null;
		
		InputStream is = null;
		
		String fullPath = path + "/" + fileName;
		
		try {
			is = openStream(fullPath);
			if( null != is )
			{
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inScaled = true;
				options.inDensity = 320;
				// Images are treated as 320 dpi artwork: on a 480 dpi screen a 100-pixel-wide
				// image decodes 150 pixels wide, and on a 160 dpi screen 50 pixels wide.
				options.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;
				bmp = BitmapFactory.decodeStream(is, null, options);								
			}
		} catch (Exception e) {
			
		} finally {
			CommonUtil.closeQuietly(is);
		}
		
		return bmp;
	}
	
	
	public Bitmap decodeSampled(String fileName)
	{
		Bitmap bmp = null;
		
		InputStream is = null;
		
		String fullPath = path + "/" + fileName;
		
		try {
			is = openStream(fullPath);
			if( null != is )
			{
				BitmapFactory.Options options = new BitmapFactory.Options();
	            // The default sample size of 1 decodes at full resolution.
	            options.inSampleSize = getSampleSize();
				bmp = BitmapFactory.decodeStream(is, null, options);				
			}
		} catch (Exception e) {
			
		} finally {
			CommonUtil.closeQuietly(is);
		}
		
		return bmp;
	}
	
	
	public boolean equals(Object o)
	{
		if( this == o )
			return true;
		
		if( o == null || !(o instanceof BaseStamp) )
			return false;
		
		return path.equals(((BaseStamp)o).path);
	}

	
	public String toString()
	{
		int beginIndex = path.lastIndexOf('/');
		// The result keeps the slash, so "stamps/emojis" prints as "/emojis".
		return path.substring(beginIndex);
	}
	
	
	public int hashCode()
	{
		return path.hashCode();
	}
}
