/*
 * Builds the list of stamp packs once per process, until clear is called: the bundled emoji pack
 * first, then qualifying stamp_ directories under the app's private files folder.
 */
package com.cydelor.stamp;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StampManager {
	private static List<StampPack> cache = null;
	
	
	public static List<StampPack> getPacks(Context context) {
		String dir = context.getFilesDir().getAbsolutePath() + "/.CandySelfie/";
		
		// The cached list is returned as is, whatever context is passed.
		if( null != cache )
			return cache;
		
		cache = new ArrayList<StampPack>();
		cache.add(new StampPack(context, "stamps/emojis"));

		File dirFile = new File(dir);
		if( !dirFile.exists() )
			return cache;
		
		File[] files = dirFile.listFiles();
		for( File file : files ) 
		{
			String name = file.getName();
			if( !name.startsWith("stamp_") )
				continue;
			
			try {
				StampPack pack = new StampPack(context, file.getAbsolutePath());

				// only packs with more than five stamps are kept
				if (pack.getStamps().size() > 5)
					cache.add(pack);
			} catch (Exception e) {
			}
		}
		
		return cache;
	}
	
	
	public static void clear() 
	{
		// The next getPacks call scans the directory again.
		cache = null;
	}
	
}
