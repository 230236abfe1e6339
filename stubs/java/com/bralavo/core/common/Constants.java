// Stand-in for the app-wall and banner ad SDK's core: its shared constants.
package com.bralavo.core.common;

public class Constants {
    /** A display switch that is off; 1 is on. */
    public static final int SWITCH_OFF = 0;
}
