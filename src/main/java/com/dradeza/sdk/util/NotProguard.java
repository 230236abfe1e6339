package com.dradeza.sdk.util;

/**
 * Marks a type or member that shrinking must keep under its name.
 */
public @interface NotProguard {
}
