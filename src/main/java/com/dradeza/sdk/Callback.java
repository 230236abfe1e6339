/*
 * Init result: onSuccess, or onError with a message string.
 */
package com.dradeza.sdk;

import com.dradeza.sdk.util.NotProguard;

/**
 * 初始化回调
 *
 */
@NotProguard
public interface Callback {

    void onSuccess();

    void onError(String msg);
}
