package com.dradeza.sdk.bean;

import com.dradeza.sdk.util.NotProguard;

/**
 * The ad that a native ad listener is told about.
 */
@NotProguard
public class AdInfo {
}
