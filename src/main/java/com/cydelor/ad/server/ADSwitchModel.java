/*
 * Holds one channel switch entry as returned by listSlotChannels; isOpenSwitch reports the channel
 * as enabled only when isOpen is exactly 1.
 */
package com.cydelor.ad.server;

import java.io.Serializable;

public class ADSwitchModel implements Serializable {
    public static final long serialVersionUID = 1L;
    public int channelId = -1;
    public String name = "";
    public int isOpen = 0;

    @Override
    public String toString() {
        String open = isOpen == 0 ? "open" : "close";
        return "channelId : " + channelId + " name : " + name + " isOpen : " + open;
    }

    public boolean isOpenSwitch() {
        return isOpen == 1;
    }
}
