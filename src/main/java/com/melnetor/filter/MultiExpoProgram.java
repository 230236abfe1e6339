/*
 * Filter program that sends the multi-exposure shader the frame rotation as a quarter-turn count
 * (90, 180, 270 map to 1, 2, 3; anything else to 0) together with an aspect ratio.
 */
package com.melnetor.filter;

public class MultiExpoProgram extends FilterProgram {

    private int rotation = 0;

    public MultiExpoProgram(FilterItem filter) {
        super(filter);
    }

    public void setRotationAndAspect(int rotation, float aspect) {
        int rotate = 0;
        switch (rotation) {
            case 90:
                rotate = 1;
                break;

            case 180:
                rotate = 2;
                break;

            case 270:
                rotate = 3;
                break;
        }
        setUniform1i("rotate", rotate);
        setUniform1f("aspect", aspect);
    }
}
