/*
 * Represents one stamp image: a directory holding stamp.png and optionally thumb.png, stored
 * either in the assets or on disk. Asset stamps go through the inherited decoders. Disk stamps
 * lacking thumb.png read stamp.png directly, sampled for previews and density-scaled for
 * thumbnails. Identity and toString use the full path.
 */
package com.cydelor.stamp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.melnetor.util.CommonUtil;

import java.io.File;
import java.io.FileInputStream;

public class FileStamp extends SimpleStamp {
	
	
	public FileStamp(Context context, String path) {
		super(context, path);
	}
	
	
	public Bitmap loadPreview()
	{
		String pathInLocal = path;
		
		// system resource
		if( !pathInLocal.startsWith("/") )
			return decodeSampled("stamp.png");
		
		File thumbFile = new File(pathInLocal + "/thumb.png");
		// Without thumb.png the full image is read straight from disk; either branch decodes
		// stamp.png at the inherited sample size.
		if( !thumbFile.exists() )
			return loadSampled();
		
		return decodeSampled("stamp.png");
	}
	

	/**
	 * Gives the whole path, unlike the inherited form that keeps only the last segment.
	 */
	public String toString()
	{
		return path;
	}
	
	
	public boolean equals(Object o)
	{
		if( this == o )
			return true;
		
		if( o == null || !(o instanceof FileStamp) )
			return false;
		
		return path.equals(((FileStamp)o).path);
	}
	
	
	private Bitmap loadSampled()
	{
		Bitmap bmp = null;
		
		String pathInLocal = path + "/stamp.png";
		
		FileInputStream is = null;
		
		try {
			is = new FileInputStream(pathInLocal);
			if( null != is ) 
			{
				BitmapFactory.Options options = new BitmapFactory.Options();
	            options.inSampleSize = getSampleSize();
				bmp = BitmapFactory.decodeStream(is, null, options);				
			}
		} catch (Exception e) {
			
		} finally {
			CommonUtil.closeQuietly(is);
		}
		
		return bmp;
	}
	

	/**
	 * Used as the thumbnail when thumb.png is absent. The result is not cached, so each call
	 * decodes the full stamp.png again, and an OutOfMemoryError yields null.
	 */
	private Bitmap loadScaled()
	{
		Bitmap bmp = null;
		
		String pathInLocal = path + "/stamp.png";
		FileInputStream is = null;
		
		try {
			is = new FileInputStream(pathInLocal);
			if( null != is ) 
			{
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inScaled = true;
				options.inDensity = 320;
				options.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;
			    bmp = BitmapFactory.decodeStream(is, null, options);					
			}
		} catch( OutOfMemoryError err ) {
			
		} catch (Exception e) {
			
		}
		finally {
			CommonUtil.closeQuietly(is);
		}
		
		return bmp;
	}
	
	
	public Bitmap getThumbnail()
	{
		String pathInLocal = path;
		
		// system resource
		if( !pathInLocal.startsWith("/") )
			return super.getThumbnail();
		
		File thumbFile = new File(pathInLocal + "/thumb.png");
		if( !thumbFile.exists() )
			return loadScaled();

		return super.getThumbnail();
	}
}
