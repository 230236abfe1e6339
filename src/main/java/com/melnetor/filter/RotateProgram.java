/*
 * Overrides setRotation to send the rotation as a quarter-turn count uniform (90→1, 180→2, 270→3,
 * anything else 0) instead of forwarding it to a particle program.
 */
package com.melnetor.filter;

public class RotateProgram extends FilterProgram {

    public RotateProgram(FilterItem filter) {
        super(filter);
    }

    @Override
    public void setRotation(int rotation) {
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
    }
}
