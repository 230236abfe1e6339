// Stand-in for the myTarget SDK: the ad type (an obfuscated name) that its native ad callbacks
// hand back.
package com.my.target.core.facades;

public interface b {
}
