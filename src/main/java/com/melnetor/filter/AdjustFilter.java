/*
 * Wraps the adjust shader program from FilterFactory and exposes setters that write its
 * brightness, blur and vignette float uniforms.
 */
package com.melnetor.filter;

/**Adjust inc. brightness... 
 */
public class AdjustFilter extends FilterProgram {
	
	public AdjustFilter(){
		super(FilterFactory.getAdjustFilter());
	}
	
	public void setBrightness( float value){
		setUniform1f("bright", value);
				
	}

	public void setBlur( float value) {
		setUniform1f("blur", value);
	}

	public void setVignette(float value) {
		setUniform1f("vignette", value);
	}
}
