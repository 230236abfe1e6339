/*
 * Draws a source texture with a bitmap watermark composited over it in the fragment shader. The
 * source comes in through setSourceTexture and the bitmap through setWatermark, while setMatrix
 * maps each output texture coordinate into watermark coordinates. draw binds the watermark texture
 * only once one has been set.
 */
package com.melnetor.filter;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.melnetor.gles.GlFilter;
import com.melnetor.gles.GlTexture;

public class WatermarkFilter extends GlFilter {
	private float[] matrixValues = new float[9];
	private GlTexture watermarkTexture = null;
	
	public WatermarkFilter(){
		// The blend is a premultiplied "over": a watermark texel (0.5, 0, 0, 0.5) over opaque blue
		// (0, 0, 1, 1) gives (0.5, 0, 0.5, 1).
		super(""
		+"attribute vec4 aPosition;"
		+"attribute vec2 aTextureCoord;"
		+"varying vec2 vTextureCoord;"
		+"void main() {"
		+"    gl_Position = aPosition;"
		+"    vTextureCoord = aTextureCoord;"
		+"}"
		,
		"precision mediump float;"
		+"varying vec2 vTextureCoord;"
		+"uniform sampler2D texture;"
		+"\tuniform sampler2D warterMark; "
		+"uniform mat3 matWaterMark;"
		+"void main() {"
		+"   vec2 markCood = (vec3(vTextureCoord, 1.0)*matWaterMark).xy;"
		+"   vec4 markColor = texture2D(warterMark, markCood);"
		+"   vec4 color = texture2D(texture, vTextureCoord);"
		+"   color = markColor + color*(1.0-markColor.a);"
		+"   gl_FragColor = color;"
		+"}"

		);
	}
	
	public void setSourceTexture(GlTexture texture){
		setUniformTexture("texture", texture);
	}
	
	public void setWatermark(Bitmap bmp){
		// Created lazily and reused for later bitmaps; recycle nulls it so the next call creates a
		// new texture.
		if( watermarkTexture == null ){
			watermarkTexture = new GlTexture();
		}
		watermarkTexture.load(bmp);
	}
	
	public void setMatrix(Matrix matrix){
		matrix.getValues(matrixValues);
		setUniformMatrix3fv("matWaterMark", matrixValues);
	}
	
	@Override
	public void draw() {
		if( watermarkTexture != null ){
			setUniformTexture("warterMark", watermarkTexture);
		}
		super.draw();
	}

	@Override
	public void recycle() {
		super.recycle();
		if( watermarkTexture != null ){
			watermarkTexture.release();
			watermarkTexture = null;
		}
	}
}
