/*
 * GLES 2 program that draws one texture on a quad with a pass-through shader, adjusting only the
 * texture coordinates. setInputTexture binds the sampler and records the texture size; draw then
 * rebuilds the quad coordinates from that size, the aspect field and the cropToFill flag, clears
 * to transparent black, draws a four-vertex triangle strip and calls setVetextAttribs.
 */
package com.melnetor.filter;

import android.opengl.GLES20;

import com.melnetor.gles.GlFilter;
import com.melnetor.gles.GlTexture;
import com.melnetor.gles.ShaderUtil;
import com.melnetor.util.CommonUtil;

/**
 * program for rendering preview only
 */
public class GlPreviewProgram extends GlFilter {
	final static String vertext = 
			"attribute vec4 aPosition;" +
	        "attribute vec2 aTextureCoord;" +
	        "varying vec2 vTextureCoord;" +

	        "void main() {" +
	        "    gl_Position = aPosition;" +
	        "    vTextureCoord = aTextureCoord;" +
	        "}";

	final static String fragment = 
			"precision mediump float;" +
			"varying vec2 vTextureCoord;" +
	        "uniform sampler2D texture;" +
			"\tvoid main() {" +
	        "    vec4 color = texture2D(texture, vTextureCoord);" +
			"  gl_FragColor = color;" +
	        "}";
	
	public GlPreviewProgram(  ){		
		super( vertext, fragment);		
	}
	
	public void setInputTexture( GlTexture textId ){
		this.setUniformTexture( "texture", textId);
		// A null texture still goes to the uniform, but the recorded size stays from the previous
		// texture.
		if(textId!=null) {
			textureWidth = textId.getWidth();
			textureHeight = textId.getHeight();
		}
	}
	
	/**
	 * Fixed at 0.75; updateVertices derives its fit inset from it.
	 */
	private float aspect = 0.75f;
	private int textureWidth = 0;
	private int textureHeight = 0;
		
	boolean cropToFill = false;
	public void setAspectRatio(float aspect) {
		cropToFill = CommonUtil.isScreenAspect( aspect);
	}
	
	private void updateVertices(){
		// Until a texture size is known the attribute pointers are left as they were.
		if(textureWidth == 0 || textureHeight == 0) return;
		float vetexts[] = new float[8];
		System.arraycopy(VERTEXT_COOD, 0,vetexts,0,VERTEXT_COOD.length);
		float textures[] = new float[8];
		System.arraycopy(TEXTURE_COOD, 0,textures,0,TEXTURE_COOD.length);
		
		// The fit branch insets by (1 - 0.75) / 2 = 0.125 on both ends of one axis, so the middle
		// 75% of the texture fills the quad: odd indices, the second coordinate of each vertex,
		// for landscape textures, even indices for portrait ones.
		if( !cropToFill) {
			// fit or align
			if (textureWidth > textureHeight) {
				float off = (1.f - aspect)/2;
				textures[1] += off;
				textures[3] += off;
				textures[5] -= off;
				textures[7] -= off;
			}else {
				float off = (1.f - aspect)/2;
				textures[0] += off;
				textures[2] -= off;
				textures[4] += off;
				textures[6] -= off;
			}
		}else {
			// crop to fill
			float asp = CommonUtil.getScreenAspect( null);
			// Crop-to-fill uses the opposite axes with an inset from the screen aspect. Example: a
			// screen aspect of 0.5625 gives (1 - 0.5625 / 0.75) / 2 = 0.125.
			float off = (1.f- asp/aspect)/2;
			if (textureWidth > textureHeight) {
				textures[0] += off;
				textures[2] -= off;
				textures[4] += off;
				textures[6] -= off;
			} else {
				textures[1] += off;
				textures[3] += off;
				textures[5] -= off;
				textures[7] -= off;
			}
		}
		setVetextAttribPointer( "aPosition", vetexts);
		setVetextAttribPointer( "aTextureCoord", textures);
	}

	@Override
	public void draw() {
		updateVertices();

		GLES20.glUseProgram( mProgram );
		ShaderUtil.checkGlError("Program.draw1");
		
        // clear surface
        GLES20.glClearColor(0.f, 0.f, 0.f, 0);
        // Clearing with alpha 0 leaves any area the quad does not cover transparent.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		ShaderUtil.checkGlError("Program.draw2");

		// Four vertices as a triangle strip form the two triangles of the quad.
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		ShaderUtil.checkGlError("Program.draw");


        // cleanup
		setVetextAttribs();
	}

}
