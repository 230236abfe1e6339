/*
 * Uploads a frame as a full-size Y texture and a half-size two-channel chroma texture, and binds
 * them to texY and texVU before each draw.
 */
package com.melnetor.filter;

import android.opengl.GLES20;

import com.melnetor.gles.GlTexture;

public class Nv21Filter extends FilterProgram {
	private GlTexture yTexture = null;
	private GlTexture vuTexture = null;
	
	public Nv21Filter(){
		super(FilterFactory.getOverlayFilter());
		yTexture = new GlTexture();
		vuTexture = new GlTexture();
	}
	
	public void uploadFrame(byte[] frame, int width, int height){
		yTexture.loadData(frame, 0, width, height, GLES20.GL_LUMINANCE);
		// Chroma starts right after an unpadded Y plane: a 640x480 frame gives a 320x240
		// LUMINANCE_ALPHA texture from byte 307200.
		vuTexture.loadData(frame, width*height, width/2, height/2, GLES20.GL_LUMINANCE_ALPHA);
	}
	
	@Override
	public void draw(){
		setUniformTexture("texY", yTexture);
		setUniformTexture("texVU", vuTexture);
		super.draw();
	}
	
	@Override
	public void recycle(){
		yTexture.release();
		vuTexture.release();
		super.recycle();
	}
}
