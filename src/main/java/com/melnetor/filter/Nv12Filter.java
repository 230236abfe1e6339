/*
 * Uploads a frame made of a full-size Y plane and a half-size plane of interleaved chroma byte
 * pairs as two GL textures, and binds them to the YUV program before each draw.
 */
package com.melnetor.filter;

import android.opengl.GLES20;

import com.melnetor.gles.GlTexture;

public class Nv12Filter extends FilterProgram {
	private GlTexture yTexture = null;
	private GlTexture vuTexture = null;
	
	public Nv12Filter(){
		super(FilterFactory.getYuvFilter());
		yTexture = new GlTexture();
		vuTexture = new GlTexture();
	}
	
	public void uploadFrame(byte[] frame, int width, int height){
		// chroma plane follows the Y plane, whose rows are padded to a multiple of 4
		int offset = ((width + 3) / 4 * 4) * height;
		yTexture.loadData(frame, 0, width, height, GLES20.GL_LUMINANCE);
		vuTexture.loadData(frame, offset, width/2, height/2, GLES20.GL_LUMINANCE_ALPHA);
		
	}
	
	@Override
	public void draw(){
		setUniformTexture("sTexY", yTexture);
		setUniformTexture("sTexVU", vuTexture);
		super.draw();
	}
	
	@Override
	public void recycle(){
		yTexture.release();
		vuTexture.release();
		super.recycle();
	}
}
