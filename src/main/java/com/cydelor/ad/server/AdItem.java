/*
 * Describes one ad slot as returned by listAdSlots. It holds the slot id, the display timing
 * fields, an enabled flag and an ordered list of AdInfo entries. Each entry names an ad channel by
 * its type and gives an advertiseKey for that channel.
 */
package com.cydelor.ad.server;

import com.cydelor.ad.AdItemCache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AdItem implements Serializable {
    public static final long serialVersionUID = 1L;
    public int slotId;
    /**
     * Starts as an empty list, so toString works on an item whose list was never filled.
     */
    public List<AdInfo> adInfoList = new ArrayList<>();
    public int showPeriod;
    public int waitTime;
    public boolean enable;

    @Override
    public String toString() {
        return String.format(
            "{slotId : %d ,adInfoList : %s , showPeriod : %d , waitTime : %d , enable %s }",
            slotId,
            adInfoList.toString(),
            showPeriod,
            waitTime,
            enable
        );
    }


    public static class AdInfo implements Serializable {
        public static final long serialVersionUID = 1L;

        public int type = -1;
        public String advertiseKey = null;
        public int cache;
        public int unitTime;
        public int unitNum;
        public int isSync;

        public AdInfo(int type, String key) {
            this.type = type;
            this.advertiseKey = key;
        }

        public boolean isSync() {
            // The server sends an integer flag: only 1 means synchronous, and 0 or any other value
            // gives false.
            return isSync == 1;
        }

        @Override
        public String toString() {
            // The channel name for type is looked up through AdItemCache.getChannelName.
            String name = AdItemCache.getChannelName(type);
            return String.format(
                Locale.US, "{channelId %d: %s, id: %s, cache:%d, unitTime: %d , "
                    + "unitNum:%d, isSync:%s}",
                type,
                name,
                advertiseKey, cache, unitTime, unitNum, isSync
            );
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (obj == this) {
                return true;
            }
            if (obj instanceof AdInfo) {
                AdInfo item = (AdInfo) obj;
                // cache, unitTime, unitNum and isSync take no part in equality, e.g. two entries
                // with type 2 and key "k" are equal whatever their cache values.
                return type == item.type && advertiseKey.equals(item.advertiseKey);
            }

            return false;
        }
    }

}
