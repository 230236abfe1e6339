/*
 * Carries one display setting for the app wall, the button colour, through a plain getter and
 * setter.
 */
package com.bralavo.ad.appwall.api;

/**
 * Display settings for the app wall. buttonColor holds a colour resource id; 0 keeps the layout's
 * button background.
 */
public class AppwallConfig {
    int buttonColor;

    public int getButtonColor() {
        return buttonColor;
    }

    public void setButtonColor(int buttonColor) {
        this.buttonColor = buttonColor;
    }
}
