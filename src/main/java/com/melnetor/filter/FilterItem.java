/*
 * Describes one filter material, either backed by a directory handled by MaterialBase or built in
 * from two shader strings with no directory. getType lazily reads an integer "type" from type.json
 * in that directory and caches it, falling back to 0 when the file is absent or its JSON has no
 * readable type. Equality compares dirPath only, and toString yields the directory path or the
 * parent path joined with the file name.
 */
package com.melnetor.filter;

import android.content.Context;

import com.melnetor.assets.MaterialBase;
import com.melnetor.util.CommonUtil;

import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class FilterItem extends MaterialBase {
	
	public FilterItem( Context context, String directory){
		super( context, directory);	// directory to create
	}
	
	/** 
	 * A built-in filter of the two shaders, without a folder.
	 */
	protected FilterItem(Context context, String vertexShader, String fragmentShader ){
		super( context, null);
		this.vertexShader = vertexShader;
		this.fragmentShader = fragmentShader;
	}
	
	/**
	 * -1 marks the type as not yet read; getType replaces it on its first call.
	 */
	private int type = -1;
	
	@Override
	protected synchronized void load(){
		super.load();
	}
	
	public int getType(){
		if( type==-1){
			// Set to 0 before reading, so a missing file or a read error still leaves a cached
			// value and the file is not read again.
			type = 0;
            InputStream is = openStream( dirPath + "/type.json");
            if (is != null) {
                InputStreamReader reader = new InputStreamReader(is);
                try {
                    StringBuilder sb = new StringBuilder();
                    char[] buffer = new char[512];
                    int l;
                    while ((l = reader.read(buffer)) > 0) {
                        sb.append(buffer, 0, l);
                    }
                    try {
                        type = (new JSONObject(sb.toString())).getInt( "type");
                    } catch (JSONException e) {
                    	type = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                	CommonUtil.closeQuietly( reader);
                }
            }
		}
		// Type 1 is reported as 0 once FilterFactory.loaded is set, and the cached field is
		// overwritten, so it stays 0 afterwards.
		if( type == 1 && FilterFactory.loaded) {
			type = 0;
		}
		return type;
	}
	
	@Override
	public String toString(){
		return parentPath == null ? dirPath : parentPath + "/" + fileName;
	}
	
	@Override
	public boolean equals( Object rhs){
		if( this == rhs) return true;
		if( rhs == null || ! (rhs instanceof FilterItem)) return false;
		return dirPath.equals(((FilterItem)rhs).dirPath);
	}
}
