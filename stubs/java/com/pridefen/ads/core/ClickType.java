// Stand-in for the Cloudmobi SDK: the kind of ad asked for (NOSENSE: several lists of ads).
package com.pridefen.ads.core;

public enum ClickType {
    NOSENSE, BANNER, NATIVE
}
